/*
 * Presents a Vector of Row objects as a read-only five-column table of name, type label, size
 * label, formatted value and label. The model keeps the caller's Vector rather than copying it, so
 * later changes to that Vector appear on the next query, and the caller must fire the table
 * events. The type and size codes returned by each Row are turned into localized text through
 * fixed lookup arrays.
 */
package com.obrebex.mixer.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class RowTableModel extends AbstractTableModel {

    private ResourceBundle bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
    private AppContext data;
    private Vector rows;
    /**
     * Five names, matching the count returned by getColumnCount.
     */
    String[] columnNames = new String[]{this.bundle.getString(decrypt("")), this.bundle.getString(decrypt("")), this.bundle.getString(decrypt("")), this.bundle.getString(decrypt("")), this.bundle.getString(decrypt(""))};
    /**
     * Entry 0 is blank, so type 0 shows as empty text; getType must return 0 to 3 or the lookup
     * throws.
     */
    private String[] types = new String[]{"", this.bundle.getString(decrypt("")), this.bundle.getString(decrypt("")), this.bundle.getString(decrypt(""))};
    /**
     * Only three entries, so getSize must return 0 to 2.
     */
    private String[] sizes = new String[]{this.bundle.getString(decrypt("")), this.bundle.getString(decrypt("")), this.bundle.getString(decrypt(""))};

    public RowTableModel(AppContext data, Vector rows) {
        this.data = data;
        this.rows = rows;
    }

    static Class columnClass;
    /**
     * Caches String.class in a static field and returns it for every column.
     */
    public Class getColumnClass(int column) {
        if (columnClass==null) {
            columnClass = String.class;
            return columnClass;
        }
        else
        {
            return columnClass;
        }
    }

    public int getColumnCount() {
        return 5;
    }

    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    public int getRowCount() {
        // A null Vector yields an empty table instead of throwing.
        return this.rows == null?0:this.rows.size();
    }

    public Object getValueAt(int rowIndex, int column) {
        // Each element is cast to Row, so anything else in the Vector throws ClassCastException
        // here.
        Row row = (Row)this.rows.elementAt(rowIndex);
        switch(column) {
            case 0:
                return row.getName();
            case 1:
                return this.types[row.getType()];
            case 2:
                return this.sizes[row.getSize()];
            case 3:
                // Uses the same midiConfig formatting as other tables so values display
                // consistently.
                return this.data.data.midiConfig.formatValue(row.getValue());
            case 4:
                return row.getLabel();
            default:
                return "";
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    // Decodes an obfuscated string constant with a five-value XOR key.
    private static String decrypt(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        if (index < chars.length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
