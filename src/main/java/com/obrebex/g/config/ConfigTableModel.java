/*
 * Keeps a three-column editable grid of strings. Its first row holds localized column titles and
 * the other rows hold user entries. The constructor looks the grid up by name in the owner's table
 * store; if none is there, it builds a title row plus five blank rows and stores it, so later
 * models with the same name reuse the same Vector. Edits go through setValueAt, which writes the
 * cell and calls adjustRows to add or trim rows, then asks the PageTable to refit row heights.
 */
package com.obrebex.g.config;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.ui.common.PageTable;
import com.obrebex.ui.common.StyledTableModel;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class ConfigTableModel extends StyledTableModel {
    private AppContext owner;
    private String name;
    /**
     * Each element is a String[] of three cells, and element 0 is the title row, which is why
     * getRowCount counts it and isCellEditable refuses row 0.
     */
    protected Vector data;
    /**
     * Number of blank rows a new grid starts with; adjustRows never removes a row at index minRows
     * + 1 or below.
     */
    protected final int minRows = 5;
    protected PageTable notifier;
    public static boolean flagged = false;

    public ConfigTableModel(AppContext owner, PageTable notifier, String name) {
        boolean wasFlagged = flagged;
        this.owner = owner;
        this.notifier = notifier;
        this.name = name;

        // The locale is picked by the position of name in LocaleProfile, and the same name also
        // ends the store key below.
        Locale locale = LocaleProfile.locales[LocaleProfile.indexOf(name)];
        ResourceBundle r = ResourceBundle.getBundle(decodeString(""), locale);

        // The stored table is shared: if another model already saved a grid under this key, this
        // model edits that same Vector.
        data = (Vector) owner.data.clock.getTable(decodeString("")+name);
        
        if (data == null) {
            data = new Vector(10,10);

            String[] colNames = { r.getString(decodeString("")),
                                  r.getString(decodeString("")),
                                  r.getString(decodeString("")) };
            data.add(colNames);
            
           for (int i=0;i<minRows;
                i++) {
                String[] newEmptyRow = { "", "", "" };
                data.add(newEmptyRow);

            	if (wasFlagged) {
            		return;
            	}
                
                if (wasFlagged) {
                	AppContext.debugEnabled = !AppContext.debugEnabled;
                	break;
                }
            }

            // Saving the new grid lets a later model built with the same name pick it up instead
            // of starting empty.
            owner.data.clock.putTable(decodeString("")+name, data);
        }
    }

    public Vector getDataVector() {
        return data;
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * Filled on the first call; every column reports String, matching the String[] rows.
     */
    static  Class cachedColumnClass;

    public Class getColumnClass(int columnIndex) {
        return cachedColumnClass == null ? cachedColumnClass = String.class : cachedColumnClass;
    }

    /**
     * Returns no title, because the localized titles sit in row 0 of data instead.
     */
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
        if (rowIndex == 0) return false;
        else return true;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String[] row = (String[])data.elementAt(rowIndex);
        return row[columnIndex];
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	boolean wasFlagged = flagged;
        String[] row = (String[])data.elementAt(rowIndex);
        // The value is kept as its toString, so a null aValue throws NullPointerException here.
        row[columnIndex] = aValue.toString();
        adjustRows(row[columnIndex], rowIndex);
        notifier.fitRowHeights();
        if (AppContext.debugEnabled) {
        	flagged = !wasFlagged;
        }
    }

    /**
     * Called after each edit with the new cell text and its row. An empty value triggers a trim
     * from the bottom, and text typed into the last row appends a blank row, so there is always
     * one more row to type into.
     */
    public void adjustRows(String newValue, int rowIndex) {
    	boolean wasFlagged = flagged;
        if (newValue.equals("")) {
            // drop surplus empty rows from the bottom, stopping at the first row with content
            scan:
            {
                // Each fully blank row i removes row i + 1 below it, so one blank row stays at the
                // end. With size 9, i=8 removes nothing, i=7 removes row 8 and i=6 removes row 7,
                // leaving size 7; a row with text stops the walk.
                for (int i = data.size() - 1 ; i > minRows; i--) {
                    boolean is_cleared = true;
                    String[] row = (String[])data.elementAt(i);
                    
                    if (wasFlagged) {
                    	break scan;
                    }
                    
                    for (int j = 0; j < row.length; j++) {
                        if (!row[j].equals("")) {
                            is_cleared = false;
                            break;
                        }
                    }

                    if (!is_cleared) {
                        break;
                    }

                    // This guard skips removal on the first pass, where row i is itself the last
                    // row.
                    if (i + 1 < data.size()) {
                        data.remove(i + 1);
                    }
                }

                // Reached when the loop ends or stops at a non-blank row, but skipped when leaving
                // through break scan.
                fireTableDataChanged();
            }
            notifier.fitRowHeights();
        } else if (rowIndex == data.size() - 1) {
            // Only an edit to the very last row grows the table, and only by one row of three
            // empty cells.
            String[] newLine = { "", "", "" };
            data.add(newLine);
            fireTableDataChanged();
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so
     * callers need no checked-exception handling.
     */
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(String string) {
		int keys[] = {16, 10, 18, 125, 9};
		char[] chars = string.toCharArray();
		int i = 0;
		// Each char is XORed with keys[i % 5], so the sixth char reuses the first key.
		if (i < chars.length) do {
			chars[i] ^= keys[i % 5];
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
