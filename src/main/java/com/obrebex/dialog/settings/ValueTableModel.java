/*
 * Presents a caller's parallel value and enabled arrays as a single-row table. Column 0 holds a
 * fixed label, and each later column maps to one tempo title and one array slot. Cells show values
 * formatted through midiConfig. Edits parse the text back into the same arrays the caller passed
 * in, so the caller sees every change. A disabled slot reads as an empty cell.
 */
package com.obrebex.dialog.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;

import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

class ValueTableModel extends DefaultTableModel {

	/**
	 * Labels come from a resource bundle loaded in the application's current locale, with keys
	 * passed through decode.
	 */
	protected ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
	private AppContext context;
	private String[] columnNames;
	private double[] values;
	private boolean[] enabled;

	public ValueTableModel(AppContext context, double[] values, boolean[] enabled) {
		super();
		this.context = context;
		this.columnNames = context.data.tempo.longTitles;
		this.values = values;
		this.enabled = enabled;
	}

	/**
	 * Adds one column for the label column, so four tempo titles give five columns. Null titles
	 * give no columns at all.
	 */
	public int getColumnCount() {
		if (columnNames != null)
			return columnNames.length + 1;
		else
			return 0;

	}

	static Class columnClass;

	/**
	 * Every column reports String. The class is cached lazily in a static field that all instances
	 * share.
	 */
	public Class getColumnClass(int columnIndex) {
		if (columnClass == null) {
			columnClass = String.class;
		}
		return columnClass;
	}

	public String getColumnName(int column) {
		if (column == 0)
			return bundle.getString(decode(""));
		else
			return columnNames[column - 1];
	}

	public boolean isCellEditable(int row, int column) {
		if (column == 0)
			return false;
		else
			return true;
	}

	public Object getValueAt(int row, int column) {
		if (column == 0) {
			return bundle.getString(decode(""));
		}
		else {
			// Shifts past the label column, so table column 3 reads values[2] and enabled[2].
			column--;
			if (!enabled[column]) {
				return "";
			}
			else {
				return context.data.midiConfig.formatValue(values[column]);
			}
		}

	}

	public void setValueAt(Object value, int row, int column) {
		column--;
		// Null or blank input disables the slot and resets its value to 0.0.
		if (value == null || value.toString().trim().equals(""))
		{
			enabled[column] = false;
			values[column] = 0.0;
			if(!SettingsDialog.swapped) return;
		}

			// The slot is marked enabled before parsing, so a failed parse leaves it enabled and
			// keeps its previous number.
			enabled[column] = true;
			try {
				values[column] = context.data.midiConfig.parseValue(value.toString());
			} catch (Exception e) {
				// unparsable input keeps the previous value
			}
	}

	public int getRowCount() {
		return 1;
	}


    static Class loadClass (String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            // Rethrows a missing class as NoClassDefFoundError, keeping the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError ().initCause (exception);
        }
    }

    /**
     * XORs each character with a key picked by its index modulo 5. Running the output through
     * again restores the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length != 1;

        while (true) {
            if (checkEnd && index >= length) {
                return new String(chars);
            }
            int key;
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 28;
            }

            chars[index] = (char) (chars[index] ^ key);
            index++;
            checkEnd = true;
        }
    }
}
