package com.obrebex.fibu.anlagefinanz.dialog;

/**
 * Holds four per-cell totals shown by NoteStatsTableModel, all starting at zero: note length is
 * replaced on each set, while velocity, count and time accumulate through their add methods.
 */
public class NoteValues
{
  private double noteLength = 0;
  private double velocity = 0;
  private double count = 0;
  private double time = 0;

  public double getNoteLength()
  {
    return noteLength;
  }

  public void setNoteLength(double noteLength)
  {
    this.noteLength = noteLength;
    // A negative length is still stored, and the check only prints a message to standard output.
    if (noteLength < 0)
      System.out.println(decode(""));
  }

  public double getVelocity()
  {
    return velocity;
  }

  public void addVelocity(double velocity)
  {
    // Adds rather than replaces, so several contributions to one cell sum up, and a negative
    // argument lowers the total.
    this.velocity += velocity;
  }

  public double getCount()
  {
    return count;
  }

  public void addCount(double count)
  {
    this.count += count;
  }

  public double getTime()
  {
    return time;
  }

  public void addTime(double time)
  {
    this.time += time;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    int i = 0;
    if (i < chars.length) do
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 81;
          break;
        case 1:
          key = 76;
          break;
        case 2:
          key = 7;
          break;
        case 3:
          key = 11;
          break;
        default:
          key = 12;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    while (i < chars.length);
    return new String(chars);
  }
}
