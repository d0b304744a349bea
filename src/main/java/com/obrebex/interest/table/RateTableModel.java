/*
 * Exposes a caller-owned Vector of RateEntry rows as three columns: the Period, the rate as
 * formatted text, and a per-row AbstractAction that deletes that row. Every add, delete, clear or
 * cell edit mutates the Vector in place, fires a table event and then calls listener.execute so
 * the owner can react. The column classes Period, String and AbstractAction let the panel pick
 * editors and renderers by class. setValueAt and keepAllowedChars read Period.counter and take
 * other branches when it is non-zero. The constructor increments that counter while
 * AppContext.debugEnabled is set.
 */
package com.obrebex.interest.table;

import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.Task;
import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.swing.SwingUtils;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

class RateTableModel extends AbstractTableModel
{

    /**
     * The column classes are cached lazily in static fields, so every model returns the same Class
     * objects. The counter is copied locally, incremented only when debugEnabled is true, and then
     * written back to Period.counter.
     */
    public RateTableModel(AppContext settings, Task listener, String columnNames[], Vector rows){int counter=Period.counter;formatter = new PercentSuffixVerifier(false);columnClasses  = (new Class[] {
                    periodClass != null ? periodClass : (periodClass = Period.class), numberClass != null ? numberClass : (numberClass = String.class), valueClass != null ? valueClass : (valueClass = AbstractAction.class)
                });this.settings = settings;this.listener = listener;this.columnNames = columnNames;this.rows = rows;if(AppContext.debugEnabled){counter++;Period.counter = counter;}}
    
    private void removeRow(int index)
    {
        // Nothing changes unless the user confirms; a declined dialog leaves the rows alone and
        // does not call the listener.
        if(!SwingUtils.confirm((JFrame)null, xorText("")))
            return;
        rows.remove(index);
        // A structure change rather than a row deletion event, so the JTable rebuilds everything;
        // the listener runs afterwards.
        fireTableStructureChanged();
        listener.execute();
    }

    public void addRow()
    {
        // New rows start at Period(-1) with rate 0.0 and are appended at the end.
        RateEntry entry = new RateEntry(new Period(-1), 0.0D);
        rows.addElement(entry);
        fireTableStructureChanged();
        listener.execute();
    }

    public void clearRows()
    {
        if(!SwingUtils.confirm((JFrame)null, xorText("")))
            return;
        rows.clear();
        fireTableStructureChanged();
        listener.execute();
    }

    public int getRowCount()
    {
        // A null Vector shows as an empty table instead of throwing.
        if(rows == null)
            return 0;
        else
            return rows.size();
    }

    public int getColumnCount()
    {
        // The count is fixed at three, so columnNames must hold at least three entries.
        return 3;
    }

    public String getColumnName(int columnIndex)
    {
        return columnNames[columnIndex];
    }

    public Class getColumnClass(int index)
    {
        return columnClasses[index];
    }

    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        // The action column must be editable as well, so that its editor receives clicks.
        return true;
    }

    public Object getValueAt(final int row, int col)
    {
       final RateEntry entry = (RateEntry)rows.get(row);
       switch(col)
        {
        case 0: // '\0'
            return entry.getPeriod();

        case 1: // '\001'
            return formatter.format(entry.getRate());

        case 2: // '\002'
                // A fresh action is built on each call and captures the row index. A click removes
                // whatever row sits at that index when it is clicked.
                AbstractAction action = new AbstractAction() {

                        public void actionPerformed(ActionEvent ae)
            {
                            removeRowOf(RateTableModel.this, row);
            }

                    };
             action.putValue(xorText(""), xorText(""));
             return action;
        }
            return null;
    }

    public void setValueAt(Object value, int row, int col)
    {
        int counter=Period.counter;
        // Edits to the action column are ignored.
        if(col == 2)
            return;
        RateEntry entry = (RateEntry)rows.get(row);
        // The row is looked up before the null check, so an out-of-range index throws even when
        // the value is null.
        if(value == null)
            return;
        switch(col)
        {
        case 0: // '\0'
            // A Period chosen from the combo box is stored directly, and with counter zero the
            // edit ends here. With a non-zero counter, control falls through and also parses the
            // Period's toString.
            if(value instanceof Period)
            {
                entry.load((Period)value);
                if(counter == 0)
                {
                    fireTableDataChanged();
                    listener.execute();
                    return;
                }
            }
            // Typed text is reduced to the allowed characters and parsed as an int. If the result
            // is not an integer, parseInt throws NumberFormatException out of setValueAt.
            String s = keepAllowedChars(value.toString());
            periodSet:
            {
                // Empty filtered text stores Period(0). With counter zero, the labeled break skips
                // the parse; otherwise the parse of the empty text still runs.
                if(s.equals(""))
                {
                    entry.load(new Period(0));
                    if(counter == 0)
                        break periodSet;
                }
                entry.load(new Period(Integer.parseInt(s)));
            }
            // With a non-zero counter, the break leaves the switch and runs the rate parsing below
            // on the same value.
            if(counter != 0)
                break;
            fireTableDataChanged();
            listener.execute();
            return;

        case 1: // '\001'
            // A rate edit leaves the switch and is parsed after it.
            break;

        // Only column indexes above 2 get here, because column 2 returned earlier.
        default:
            fireTableDataChanged();
            listener.execute();
            return;
        }
        try
        {
            // Any parse failure sets the rate to 0.0, so invalid text clears the rate rather than
            // keeping the old one.
            entry.setRate(formatter.parse(value.toString().trim()));
        }
        catch(Exception ignore)
        {
            entry.setRate(0.0D);
        }
        fireTableDataChanged();
        listener.execute();
    }

    /**
     * Keeps, in their original order, only the characters of txt that also appear in the filter
     * string. With a non-zero counter and non-empty txt, it returns the filter itself on the first
     * character. An empty txt always gives an empty result.
     */
    private String keepAllowedChars(String txt)
    {
        int counter=Period.counter;
        String filter=xorText("");
        StringBuffer filtered=new StringBuffer(txt.length());
        for(int i=0;i<txt.length();i++)
        {
            char test=txt.charAt(i);
            if(counter!=0)
                return filter;
            if(filter.indexOf(test)!=-1)
                filtered.append(test);
        }
        return filtered.toString();
    }

    private static String xorText(String s)
    {
        char[] chars = s.toCharArray();
        int index = 0;
        // Each character is XORed with a key byte chosen by its position.
        if (index < chars.length) do
        {
            int key;
            switch(index % 5)
            {
            case 0:
                key = 0x24;
                break;
            case 1:
                key = 0x73;
                break;
            case 2:
                key = 0x16;
                break;
            case 3:
                key = 0x65;
                break;
            default:
                key = 0x12;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        } while(index < chars.length);
        return new String(chars);
    }

    
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the
            // original exception as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * A static bridge that lets the anonymous delete action reach the private removeRow.
     */
    static void removeRowOf(RateTableModel model, int row)
    {
        model.removeRow(row);
    }

    /**
     * Lazily filled caches for the column classes returned by getColumnClass.
     */
    static Class periodClass = null;
    static Class numberClass = null;
    static Class valueClass = null;
    private AppContext settings;
    private Task listener;
    /**
     * Shared with the caller and changed in place by the add, remove and clear methods.
     */
    private Vector rows;
    private String columnNames[];
    private Class columnClasses[];
    private PercentSuffixVerifier formatter;
}
