/*
 * Shows a second, five-column view over the same rows as a WideTableModel, reading and writing the
 * upper cells of each ten-cell row. It takes the wide model's Vector directly and registers as
 * that model's listener, so any change there fires a structure change here and refits row heights.
 * Edits write into the shared row and then let the wide model add or trim rows.
 */
package com.obrebex.g.tables;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.common.PageTable;
import com.obrebex.ui.common.StyledTableModel;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ListenerTableModel extends StyledTableModel implements TableModelListener {
    private AppContext owner;
    private String name;
    protected Vector data;
    protected PageTable notifier;
    protected WideTableModel table;

    public ListenerTableModel(AppContext owner, PageTable notifier, WideTableModel table, String name) {
        this.owner = owner;
        this.notifier = notifier;
        this.name = name;
        this.table = table;

        table.addTableModelListener(this);
        
        // This is the same Vector object the wide model holds, so rows it adds or removes appear
        // here without reloading.
        data = table.getDataVector();
    }

    public int getColumnCount() {
        return 5;
    }

    static Class cachedColumnClass;

    public Class getColumnClass(int columnIndex) {
        return cachedColumnClass == null ? cachedColumnClass = String.class : cachedColumnClass;
    }

    public String getColumnName(int columnIndex) {
        return "";
    }

    public int getRowCount() {
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    public boolean isCellEditable (int rowIndex, int columnIndex)  {
	// Column 0 mirrors the wide model's first cell and row 0 holds titles, so neither can be
	// edited here.
	if ((rowIndex == 0) || (columnIndex == 0)) return false;
        return true;
    }

    // column 0 shows the shared first cell, the others map to the upper half of the wide row
    public Object getValueAt(int rowIndex, int columnIndex) {
        String[] row = (String[])data.elementAt(rowIndex);
        // For example, column 2 reads row[7] and column 4 reads row[9].
        return columnIndex == 0 ? row[0] : row[columnIndex + 5];
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	int savedCounter = WideTableModel.counter;
        String[] row = (String[])data.elementAt(rowIndex);
        // Uses the same offset as getValueAt: editing column 3 writes row[8], and only columns
        // from 1 up are editable.
        row[5 + columnIndex] = aValue.toString();
        // Row growth and trimming are left to the wide model, so both views keep a single row
        // list.
        table.adjustRows(row[5 + columnIndex], rowIndex);
        notifier.fitRowHeights();
        if (AppContext.debugEnabled) {
        	WideTableModel.counter = (savedCounter + 1);
        }
    }

    public void tableChanged(TableModelEvent tableModelEvent) {
        // A structure change makes the table reread its columns as well as its rows.
        fireTableStructureChanged();
        notifier.fitRowHeights();
    }

    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(String string) {
		int keys[] = {118, 92, 16, 102, 33};
		char[] chars = string.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			// The key index wraps every five chars.
			chars[i] ^= keys[i % 5];
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
