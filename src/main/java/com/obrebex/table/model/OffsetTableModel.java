/*
 * Presents a window of another table model's columns. View column c maps to source column c +
 * columnOffset for columnCount columns, and rows pass through unchanged. Reads and writes go to
 * the source model, and span and editability queries go to a separate CellSource with the same
 * column shift. Any change in the source is re-fired as a full data change until detach removes
 * the listener.
 */
package com.obrebex.table.model;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 *  Shows a range of columns of another table model, starting at a column offset.
 */
public
class OffsetTableModel extends DefaultTableModel
  implements CellSource,
             TableModelListener
{
  private TableModel model;

  private CellSource styles;

  private int columnOffset;

  private int columnCount;

  public
  OffsetTableModel(TableModel model, CellSource styles, int offset, int count)
  {
    this.model = model;
    this.styles = styles;
    this.columnOffset = offset;
    this.columnCount = count;

    // The view only repaints after an edit through this listener, because setValueAt forwards the
    // write and fires nothing itself.
    model.addTableModelListener(this);
  }

  public
  void detach()
  {
    model.removeTableModelListener(this);
  }

  public
  void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    // Example: with offset 3, view column 0 writes source column 3.
    model.setValueAt(aValue, rowIndex, columnIndex + columnOffset);
  }

  public
  Object getValueAt(int rowIndex, int columnIndex)
  {
    return(model.getValueAt(rowIndex, columnIndex + columnOffset));
  }

  public
  boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return(model.isCellEditable(rowIndex, columnIndex + columnOffset));
  }

  public
  int getRowCount()
  {
    // getRowCount can run from the DefaultTableModel superclass constructor before model is
    // assigned, which is why the null guard is needed.
    if(model != null)
      {
	return(model.getRowCount());
      }
    else
      {
	return(0);
      }
  }

  public
  int getColumnCount()
  {
    return(columnCount);
  }

  public
  String getColumnName(int column)
  {
    if(model != null)
      {
	return(model.getColumnName(column + columnOffset));
      }
    else
      {
	return("");
      }
  }

  static Class cachedClass;

  public
  Class getColumnClass(int column)
  {
    if(model != null)
      {
	return(model.getColumnClass(column + columnOffset));
      }
    else if(cachedClass == null)
      {
	cachedClass = Object.class;
      }

    return(cachedClass);
  }


  /**
   *  Every change of the underlying model is passed on as a data change.
   */

  public
  void tableChanged(TableModelEvent e)
  {
    fireTableDataChanged();
  }

  public
  int getRowSpan(int row)
  {
    // The row span takes no offset because only columns are shifted.
    return(styles.getRowSpan(row));
  }

  public
  int getCellSpan(int row, int col)
  {
    return(styles.getCellSpan(row, col + columnOffset));
  }

  public
  boolean isEntryEditable(int row, int col)
  {
    return(styles.isEntryEditable(row, col + columnOffset));
  }

  static
  Class loadClass(String s)
  {
    try
    {
      try
      {
        return Class.forName(s);
      }
      catch(ClassNotFoundException notFound)
      {
        // A ClassNotFoundException becomes a NoClassDefFoundError. The outer catch rethrows
        // whatever arrives without wrapping it again.
        throw new NoClassDefFoundError().initCause(notFound);
      }
    }
    catch(Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  private static
  String xorString(String s)
  {
    // Each character is XORed with one of five keys chosen by its index mod 5. An empty string
    // skips the loop and returns empty.
    char[] chars = s.toCharArray();
    int length = chars.length;
    int index = 0;

    // every character is xored with a five-step key
    if (index < length) do
      {
	int key;
	switch(index % 5)
	  {
	  case 0:
	    key = 123;
	    break;
	  case 1:
	    key = 7;
	    break;
	  case 2:
	    key = 10;
	    break;
	  case 3:
	    key = 124;
	    break;
	  default:
	    key = 16;
	    break;
	  }
	chars[index] = (char)(chars[index] ^ key);
	index++;
      }
    while(index < length);

    return(new String(chars));
  }

  /**
   * The unchecked cast to T lets any Throwable escape without a throws clause. The
   * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
   * branch end.
   */
  private static<T extends Throwable>RuntimeException rethrow(Throwable x)throws T{throw(T)x;
    }

}
