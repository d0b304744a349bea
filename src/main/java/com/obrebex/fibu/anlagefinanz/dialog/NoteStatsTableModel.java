/*
 * Read-only Swing table model over an array of CalendarCell rows, each carrying a NoteValues
 * object as its data. The first column shows the cell's own text, and the other four show note
 * length, velocity, count and time formatted through the MIDI configuration. TrackStats.execute
 * swaps in a freshly computed array through setRows, which tells attached tables to rebuild.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.engine.AppContext;
import com.obrebex.calendar.CalendarCell;

import javax.swing.table.AbstractTableModel;

class NoteStatsTableModel extends AbstractTableModel
{

  private AppContext owner;

  private String[] columnNames =
  {
    decode(""),decode(""),decode(""),
    decode(""),decode("")
  };
  private CalendarCell[] rows;
  static Class columnClass;

  public NoteStatsTableModel(AppContext owner, CalendarCell[] rows)
  {
    this.owner = owner;
    this.rows = rows;
  }

  
  public void setRows(CalendarCell[] rows)
  {
    this.rows = rows;
    // A structure change, not just a data change, makes listening tables re-read column count,
    // names and classes as well as every row, since the new array may differ in length.
    this.fireTableStructureChanged();
  }


  
  public String getColumnName(int col)
  {
    return columnNames[col];
  }
  
  
  
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }
  
  
  
  public Class getColumnClass(int column)
  {
    // Cached in a static field on the first call, and every column reports String.
    return columnClass == null?
    (columnClass = String.class):columnClass;
  }

  
  public int getRowCount()
  {
    // A null array counts as zero rows.
    if (rows != null)
    {
      return rows.length;
    }
    else
    {
      return 0;
    }
  }

  
  public int getColumnCount()
  {
    return 5;
  }

  
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // The cast requires each cell's data to be a NoteValues, and columns 1 to 4 dereference it.
    NoteValues values = (NoteValues) rows[rowIndex].getData();

    switch (columnIndex)
    {
      case 0:
        return rows[rowIndex].toString();
      case 1:
        // A value of exactly zero is shown as a blank cell, so zero and untouched cells look the
        // same; the next three columns follow the same rule.
        return values.getNoteLength() == 0? "":
        owner.data.midiConfig.formatValue(values.getNoteLength());
      case 2:
        return values.getVelocity() == 0? "":
        owner.data.midiConfig.formatValue(values.getVelocity());
      case 3:
        return values.getCount() == 0? "":
        owner.data.midiConfig.formatValue(values.getCount());
      case 4:
        return values.getTime() == 0? "":
        owner.data.midiConfig.formatValue(values.getTime());
      default:
        return null;
    }
  }

  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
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
          key = 96;
          break;
        case 1:
          key = 89;
          break;
        case 2:
          key = 97;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 83;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    while (i < chars.length);
    return new String(chars);
  }
}
