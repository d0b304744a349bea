/*
 * Read-only Swing table model that shows a Vector of TrackStats objects as one row each, with four
 * columns whose headers come from a resource bundle in the application's locale. Each cell is
 * computed on request from the element at that row: its title, its program reference, the note
 * processor's total weight formatted through the MIDI configuration, and the track and index of
 * the note processor's minimum event.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class ItemTableModel extends AbstractTableModel
{

  private ResourceBundle bundle =
  ResourceBundle.getBundle(decode(""),
      Application.getStrings().getLocale());

  /**
   * Headers are looked up once per instance during construction, and a missing key makes the
   * constructor fail with the bundle's MissingResourceException.
   */
  String[] columnNames =
  {
    bundle.getString(decode("")),
    bundle.getString(decode("")),
    bundle.getString(decode("")),
    bundle.getString(decode(""))
  };

  private Vector items;
  private AppContext owner;
  static Class columnClass;

  public ItemTableModel(AppContext owner, Vector items)
  {
    this.owner = owner;
    this.items = items;
  }

  public Class getColumnClass(int col)
  {

    // The class is cached in a static field on the first call, and Object is returned for every
    // column.
    return columnClass == null? (columnClass =
      Object.class) : columnClass;
  }

  
  public int getColumnCount()
  {
    // Fixed at four to match the length of columnNames and the cases in getValueAt.
    return 4;
  }

  
  public String getColumnName(int col)
  {
    return columnNames[col];
  }

  
  public int getRowCount()
  {
    // A null vector counts as an empty table.
    if (items == null)
      return 0;
    return items.size();
  }

  
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // Every element must be a TrackStats, or the cast fails.
    TrackStats track = (TrackStats) items.elementAt(rowIndex);
    switch (columnIndex)
    {
      case 0:
        return track.getTitle();
      case 1:
        return track.getProgramRef();
      case 2:
        return owner.data.midiConfig.formatValue(track.getNoteStats().totalWeight());
      case 3:
        ScheduledEvent noteStartEvent = track.getNoteStats().minimum();
        // The cell is blank when the note processor has no minimum event.
        return noteStartEvent == null? "":
          noteStartEvent.getTrack() + " " + noteStartEvent.getIndex();
      default:
        return "";
    }
  }

  
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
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
          key = 64;
          break;
        case 1:
          key = 97;
          break;
        case 2:
          key = 115;
          break;
        case 3:
          key = 58;
          break;
        default:
          key = 89;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    while (i < chars.length);
    return new String(chars);
  }
}
