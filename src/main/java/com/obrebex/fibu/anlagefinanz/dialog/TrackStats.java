/*
 * Holds the settings of one statistics track (title, comment, program reference, two mode switches
 * and six processors) and turns them into a table of CalendarCell rows. computeRows asks the tempo
 * data for a cell array, attaches an empty NoteValues to each cell, may prepend cells that reach
 * back to the earliest note event, and lets the note processor plus the processors chosen by mode
 * and pitchMode fill them. The constructor and execute both run this, and execute also hands the
 * new array to the NoteStatsTableModel. write and read store the settings as XML with the
 * processors as ordered children, and readLegacy maps an older flat attribute layout onto the same
 * fields.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.node.ParamNode;
import com.obrebex.engine.AppContext;
import com.obrebex.calendar.CalendarCell;
import com.obrebex.sequencer.humanize.DecayProcessor;
import com.obrebex.sequencer.humanize.GateProcessor;
import com.obrebex.sequencer.humanize.LevelProcessor;
import com.obrebex.sequencer.humanize.RampProcessor;
import com.obrebex.sequencer.humanize.SequenceProcessor;
import com.obrebex.sequencer.humanize.ShuffleProcessor;
import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.timing.NoteDivision;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Vector;

public class TrackStats implements Task
{

  protected AppContext owner;

  protected String title = "";
  protected String comment = "";
  protected ParamNode programRef;
  protected RampProcessor noteStats = new RampProcessor();

  /**
   * mode selects whether computeRows runs timeStats (MODE_NONE) or lengthStats (MODE_SINGLE); any
   * other value runs neither.
   */
  public final static int MODE_NONE = 0;
  public final static int MODE_SINGLE = 1;
  protected int mode = MODE_NONE;

  protected ShuffleProcessor valueStats = new ShuffleProcessor();
  protected GateProcessor timeStats = new GateProcessor();
  protected DecayProcessor lengthStats = new DecayProcessor();
  protected SequenceProcessor groupStats = new SequenceProcessor();
  protected LevelProcessor slotStats = new LevelProcessor();
  /**
   * Replaced on every computeRows, and the accessor methods below index into it by cell ordinal,
   * so they reflect the last run.
   */
  protected CalendarCell[] rows;
  protected NoteStatsTableModel tableModel;
  /**
   * pitchMode selects valueStats, groupStats or slotStats in computeRows; a value outside these
   * three runs none of them.
   */
  public final static int PITCH_NONE = 0;
  public final static int PITCH_LOW = 1;
  public final static int PITCH_HIGH = 2;
  protected int pitchMode = PITCH_NONE;

  public TrackStats(AppContext owner)
  {
    this.owner = owner;
    // The program reference starts as a fixed lookup in the sequence store until read or
    // setProgramRef replaces it.
    this.setProgramRef(owner.data.effects.sequenceStore.findNode(decode("")));
    // Rows must exist before the table model is made, because the model keeps the array it is
    // given.
    this.computeRows();
    this.tableModel = new NoteStatsTableModel(owner, rows);
  }

  public TrackStats copy()
  {
    // The new instance computes default rows in its constructor, and the copied settings only
    // reach the rows through execute at the end.
    TrackStats stats = new TrackStats(owner);
    stats.setTitle(title);
    stats.setComment(comment);
    stats.setProgramRef(programRef);
    // Each processor is replaced by the result of its own copy(), while title, comment and program
    // reference are assigned as the same references.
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
    pw.println(decode("") + XmlElement.escape(title) +
        "");
    pw.println(decode("") + XmlElement.escape(comment) +
        "");
    // programRef must be non-null here, since its name is written.
    pw.println(decode("")
        + XmlElement.escape(programRef.getName()) + "");
    pw.println(decode("") + mode  + "");
    pw.println(decode("") + pitchMode  + "");
    pw.println("");
    // writeBody fixes the child order noteStats, timeStats, lengthStats, valueStats, groupStats,
    // slotStats, which read relies on by position.
    writeBody(pw);
    pw.println(decode(""));
  }

  /**
   * Shared with subclasses that write their own header, so the six children come out in the same
   * order whichever header precedes them.
   */
  protected void writeBody(PrintWriter pw)
  {
    this.noteStats.write(pw);
    this.timeStats.write(pw);
    this.lengthStats.write(pw);
    this.valueStats.write(pw);
    this.groupStats.write(pw);
    this.slotStats.write(pw);

  }

  /**
   * Only loads fields: rows and the table model keep their old contents until execute is called.
   */
  public void read(XmlElement item)
  {
    // An integer attribute that is absent or 0 marks the older layout and sends the element to
    // readLegacy instead.
    if (item.getInt(decode(""), 0) == 0)
    {
      readLegacy(item);
      return;
    }
    title = item.getAttribute(decode(""));
    comment = item.getAttribute(decode(""));
    this.programRef =
    owner.data.effects.sequenceStore.findNode(item.getAttribute(decode(
          ""), decode("")));
    mode = item.getInt(decode(""), 0);
    this.pitchMode = item.getInt(decode(""), 0);
    // Children are taken by position, so the element needs at least six children in writeBody's
    // order; fewer makes the Vector throw an index exception.
    Vector<XmlElement> children = item.getChildren();
    this.noteStats.load(children.get(0));
    this.timeStats.load(children.get(1));
    this.lengthStats.load(children.get(2));
    this.valueStats.load(children.get(3));
    this.groupStats.load(children.get(4));
    this.slotStats.load(children.get(5));

  }

  protected void readLegacy(XmlElement root)
  {
    boolean b = AutomationModel.interrupted;

    // The same legacy value becomes both title and comment.
    title =
    root.getAttribute(decode(""), decode(""));
    comment = title;

    boolean hasTrackRef =
      root.getBoolean(decode(""), decode(""),
          decode(""), false);

    if (hasTrackRef)
    {
      setProgramRef(owner.data.effects.sequenceStore.findNode(decode("")));
      if (b)
      {
        AppContext.debugEnabled = !AppContext.debugEnabled;
        setProgramRef(owner.data.effects.sequenceStore.findNode(decode("")));
      }
    }
    else
    {
      setProgramRef(owner.data.effects.sequenceStore.findNode(decode("")));
    }
    int pitch = root.getInt(decode(""), 0);
    // Position defaults to 2000 when absent, and the event built from these values is appended to
    // the note processor's existing events rather than replacing them.
    int position = root.getInt(decode(""), 2000);
    double velocity = root.getDouble(decode(""), 0);
    ScheduledEvent noteStart =
    new ScheduledEvent(PitchClass.of(pitch), position, velocity);
    noteStats.getEvents().add(noteStart);
    int divisionIndex = root.getInt(decode(""), 0);

    // divisionIndex picks one of four NoteDivision ordinals, for example 2 gives
    // NoteDivision.values()[4]; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException, and
    // the chosen division goes to three processors.
    int[] frameRates = {0, 2, 4, 5};

    NoteDivision noteDiv =
      NoteDivision.values()[frameRates[divisionIndex]];
    this.timeStats.setRate(noteDiv);
    this.valueStats.setRate(noteDiv);
    this.groupStats.setRate(noteDiv);
    valueStats.setAmount(root.getDouble(decode(""), 0));

    boolean includeTime =
      root.getBoolean(decode(""),
          decode(""), decode(""), false);
    // pitch and position are overwritten by a second pair of attributes, while velocity keeps the
    // value read for the first event.
    pitch = root.getInt(decode(""), 0);
    position = root.getInt(decode(""), 2000);
    int tolerance = root.getInt(decode(""), 0);
    double timeVelocity = root.getDouble(decode(""), 0);
    boolean includeLength =
      root.getBoolean(decode(""),
          decode(""),
          decode(""), false);

    // With time included, the gate processor takes offset, steps and the enabled flag, and it gets
    // a target and level only when length is also included; without time, mode becomes MODE_SINGLE
    // and a length event is added instead.
    if (includeTime)
    {
      this.timeStats.setOffset(timeVelocity);
      this.timeStats.setSteps(tolerance);
      this.timeStats.setEnabled(includeLength);
      if (includeLength)
      {
        this.timeStats.setTarget(PitchClass.of(pitch));
        this.timeStats.setLevel(position);
        if (b)
        {
          mode = 1;

          ScheduledEvent noteEvent =
          new ScheduledEvent(PitchClass.of(pitch), position, velocity);
          lengthStats.getEvents().add(noteEvent);
        }
      }
    }
    else
    {
      mode = 1;

      ScheduledEvent noteEvent =
      new ScheduledEvent(PitchClass.of(pitch), position, velocity);
      lengthStats.getEvents().add(noteEvent);
    }
  }

  /**
   * Call after any setting change: it recomputes rows and pushes them into the table model, which
   * notifies its tables.
   */
  public void execute()
  {
    computeRows();
    tableModel.setRows(rows);
  }

  private void computeRows()
  {
    boolean b = AutomationModel.interrupted;
    // Each call gets a cell array from the tempo data, and unless the AutomationModel.interrupted
    // flag is set, every cell is given a new NoteValues.
    rows = owner.data.tempo.buildCells();
    int ei = 0;
    while (ei < rows.length && !b)
    {
      rows[ei].setData(new NoteValues());
      ei++;
    }
    CalendarCell[] expandedRows = b && rows.length > 0 ? rows : expandRows();
    // The note processor runs on every call, before the processors chosen by the two switches; all
    // of them work on the possibly expanded array, while the rows field keeps the unexpanded one,
    // so prepended cells never reach the table.
    this.noteStats.process(expandedRows);

    switch (mode)
    {
      case TrackStats.MODE_SINGLE:
        this.lengthStats.process(expandedRows);
        break;
      case TrackStats.MODE_NONE:
        this.timeStats.process(expandedRows);
        if (b) this.lengthStats.process(expandedRows);
        break;
    }
    switch (pitchMode)
    {
      case TrackStats.PITCH_NONE:
        this.valueStats.process(expandedRows);
        if (b)
        {
          this.groupStats.process(expandedRows);
          this.slotStats.process(expandedRows);
        }
        break;
      case TrackStats.PITCH_LOW:
        this.groupStats.process(expandedRows);
        if (b) this.slotStats.process(expandedRows);
        break;
      case TrackStats.PITCH_HIGH:
        this.slotStats.process(expandedRows);
        break;
    }
  }

  // prepends empty cells from the start event up to the first existing cell
  private CalendarCell[] expandRows()
  {
    boolean b = AutomationModel.interrupted;
    CalendarCell[] expandedRows = rows;
    ScheduledEvent noteStart = this.noteStats.minimum();
    // Without any note event there is nothing to reach back to, and the rows come back unchanged;
    // when an event exists, rows must hold at least one cell.
    if (noteStart == null) return rows;

    int noteTrack = noteStart.getTrack().getIndex();
    int noteIndex = noteStart.getIndex();

    if (rows[0].isBefore(noteTrack, noteIndex))
    {
      // Example: event track 10 and index 3, first cell day 4 and weekday 2 gives 12 - 10 + 12 *
      // (4 - 3 - 1) + 2 = 4 prepended cells, for tracks 10, 11, 0 and 1; on the same day the count
      // is just weekday minus track.
      int offset =
      (noteIndex < rows[0].getDayNumber() ? 12 - noteTrack + 12 *
        (rows[0].getDayNumber() - noteIndex - 1) + rows[0].getWeekday()
        : rows[0].getWeekday() - noteTrack);
      if (b) offset = rows[0].getWeekday() - noteTrack;
      expandedRows = new CalendarCell[offset + rows.length];
      int track = noteTrack;
      int day = noteIndex;
      int i = 0;
      while (i < offset)
      {
        // The first argument runs from -offset up to -1, the track advances each step and wraps to
        // 0 at 12, and the day then goes up by one.
        expandedRows[i] = new CalendarCell(-(offset - i), -1, -1, track, day);
        expandedRows[i].setData(new NoteValues());

        ++track;
        if (b) return expandedRows;
        if (track >= 12)
        {
          track = 0;
          ++day;
        }
        i++;
        if (b) break;
      }
      // The existing cells follow the prepended ones unchanged.
      System.arraycopy(rows, 0, expandedRows, offset, rows.length);
    }
    return expandedRows;
  }

  public int getMode()
  {
    return mode;
  }

  public void setMode(int t)
  {
    this.mode = t;
  }

  public int getPitchMode()
  {
    return pitchMode;
  }

  public void setPitchMode(int pitchMode)
  {
    this.pitchMode = pitchMode;
  }

  public RampProcessor getNoteStats()
  {
    return noteStats;
  }

  public GateProcessor getTimeStats()
  {
    return timeStats;
  }

  public DecayProcessor getLengthStats()
  {
    return lengthStats;
  }

  public LevelProcessor getSlotStats()
  {
    return slotStats;
  }

  public ShuffleProcessor getValueStats()
  {
    return valueStats;
  }

  public SequenceProcessor getGroupStats()
  {
    return groupStats;
  }

  public NoteStatsTableModel getTableModel()
  {
    return tableModel;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public ParamNode getProgramRef()
  {
    return programRef;
  }

  public void setProgramRef(ParamNode programRef)
  {
    this.programRef = programRef;
  }

  public double noteValueAt(int line, int column)
  {
    // The tempo data maps the pair to a cell ordinal with column passed first, and that cell's
    // velocity is returned.
    int rowIndex = owner.data.tempo.getCellOrdinal(column, line);
    return ((NoteValues) rows[rowIndex].getData()).getVelocity();
  }

  public double countAt(int line, int column)
  {
    int rowIndex = owner.data.tempo.getCellOrdinal(column, line);
    return ((NoteValues) rows[rowIndex].getData()).getCount();
  }

  public double sumLengthColumn(int column)
  {
    boolean b = AutomationModel.interrupted;
    double sum = 0.0;
    // The row count comes from weekdayIndexes for this column, and the loop sums velocity, not
    // note length, passing the loop index first to getCellOrdinal.
    int length = owner.data.tempo.weekdayIndexes[column].length;

    for (int i = 0; i < length; ++i)
    {
      int rowIndex = owner.data.tempo.getCellOrdinal(i, column);
      sum += ((NoteValues) rows[rowIndex].getData()).getVelocity();
      if (b)
      {
        break;
      }
    }

    return sum;
  }

  public double timeAt(int line, int column)
  {
    int rowIndex = owner.data.tempo.getCellOrdinal(column, line);
    return ((NoteValues) rows[rowIndex].getData()).getTime();
  }

  public double sumCountColumn(int column)
  {
    // Same pattern as sumLengthColumn, but summing each cell's count.
    boolean b = AutomationModel.interrupted;
    double sum = 0.0;
    int length = owner.data.tempo.weekdayIndexes[column].length;

    for (int i = 0; i < length; ++i)
    {
      int rowIndex = owner.data.tempo.getCellOrdinal(i, column);
      sum += ((NoteValues) rows[rowIndex].getData()).getCount();
      if (b)
      {
        break;
      }
    }

    return sum;
  }

  public double lengthAt(int line, int column)
  {
    int rowIndex = owner.data.tempo.getCellOrdinal(column, line);
    return ((NoteValues) rows[rowIndex].getData()).getNoteLength();
  }

  public double sumTimeColumn(int column)
  {
    // Same pattern as sumLengthColumn, but summing each cell's time.
    boolean b = AutomationModel.interrupted;
    double sum = 0.0;
    int length = owner.data.tempo.weekdayIndexes[column].length;

    for (int i = 0; i < length; ++i)
    {
      int rowIndex = owner.data.tempo.getCellOrdinal(i, column);
      sum += ((NoteValues) rows[rowIndex].getData()).getTime();
      if (b)
      {
        break;
      }
    }

    return sum;
  }

  public double lastLengthInColumn(int column)
  {
    // Uses the column's final position, its length minus one, and returns that cell's note length.
    int i = owner.data.tempo.weekdayIndexes[column].length - 1;

    int rowIndex = owner.data.tempo.getCellOrdinal(i, column);

    double result = ((NoteValues) rows[rowIndex].getData()).getNoteLength();

    return result;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    int i = 0;
    if (i < chars.length) do
    {
      int key;
      // The key repeats every five characters and XOR is its own inverse, so applying the method
      // twice restores the input.
      switch (i % 5)
      {
        case 0:
          key = 50;
          break;
        case 1:
          key = 45;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 58;
          break;
        default:
          key = 26;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    while (i < chars.length);
    return new String(chars);
  }
}
