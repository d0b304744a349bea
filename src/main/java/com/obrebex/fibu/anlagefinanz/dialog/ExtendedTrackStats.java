/*
 * Extends TrackStats with one integer, extraValue, that is carried through copying, XML writing
 * and XML reading alongside the inherited settings. write emits the parent's header lines plus one
 * line for extraValue, then reuses the inherited writeBody, so the processor children keep the
 * order that TrackStats.read expects. read takes extraValue first and then hands the element to
 * either the legacy reader or the parent reader.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;

public class ExtendedTrackStats extends TrackStats
{

  public ExtendedTrackStats(AppContext owner)
  {
    super(owner);
  }

  public TrackStats copy()
  {
    // execute at the end rebuilds the copy's rows and table model from the copied settings,
    // replacing the default rows its constructor computed.
    ExtendedTrackStats stats = new ExtendedTrackStats(owner);
    stats.extraValue = this.extraValue;
    stats.setTitle(title);
    stats.setComment(comment);
    stats.setProgramRef(programRef);
    stats.noteStats = noteStats.copy();
    stats.mode = mode;
    stats.timeStats = timeStats.copy();

    stats.lengthStats = lengthStats.copy();
    stats.pitchMode = pitchMode;

    stats.valueStats = valueStats.copy();
    stats.groupStats = groupStats.copy();
    stats.slotStats = slotStats.copy();
    stats.execute();
    return stats;
  }

  public void write(PrintWriter pw)
  {
    pw.println(decode(""));
    pw.println(decode(""));
    pw.println(decode("") + extraValue + "");
    pw.println(decode("") + XmlElement.escape(title) + "");
    pw.println(decode("") + XmlElement.escape(comment) + "");
    pw.println(decode("")
        + XmlElement.escape(programRef.getName()) + "");
    pw.println(decode("") + mode + "");
    pw.println(decode("") + pitchMode  + "");
    pw.println("");
    writeBody(pw);
    pw.println(decode(""));
  }

  public void read(XmlElement item)
  {
    // extraValue is read before the layout check, so it is set on the legacy path too, and it
    // defaults to 0 when absent.
    extraValue = item.getInt(decode(""), 0);
    if (item.getInt(decode(""), 0) == 0)
    {
      readLegacy(item);
      return;
    }
    super.read(item);
  }

  public int extraValue;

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
          key = 22;
          break;
        case 1:
          key = 80;
          break;
        case 2:
          key = 108;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 51;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    while (i < chars.length);
    return new String(chars);
  }
}
