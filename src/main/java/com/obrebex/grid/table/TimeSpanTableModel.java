/*
 * Backs a Swing table with a single row, taken from one ParamNode, whose columns are the node's
 * title, its active flag, and one value cell per month. Edits parse the text into the node's
 * values and mark that month as entered. While the node is active, only the first month can be
 * edited and its value is copied to every month. On ShiftTarget calls the model reloads its
 * resource bundle and notifies listeners.
 */
package com.obrebex.grid.table;

import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.engine.AppContext;
import com.obrebex.node.ParamNode;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class TimeSpanTableModel extends AbstractTableModel implements
		ShiftTarget {

	private ResourceBundle bundle;
	private AppContext program;
	private ParamNode row;
	/**
	 * Returned unchanged by getValues.
	 */
	protected int[] limits = { 499, 799 };
	static Class columnClass;

	public TimeSpanTableModel(AppContext program) {
		bundle = ResourceBundle.getBundle(decode(""), program.locale.getLocale());
		this.program = program;
		row = program.data.effects.sequenceStore.findNode(decode(""));
		program.engineState.add(this);
	}

	/**
	 * Only index 0 maps to a node, which matches the single row reported by getRowCount.
	 */
	private ParamNode rowFor(int index) {
		switch (index) {
		case 0:
			return row;
		default:
			return null;
		}
	}

	public Class getColumnClass(int columnIndex) {
		return (columnClass == null ? (columnClass = Object.class)
				: columnClass);
	}

	public int getColumnCount() {
		// Two fixed columns come first, then one column per month, so column c shows month c - 2.
		return 2 + program.data.tempo.totalMonths;
	}

	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return bundle.getString(decode(""));
		} else if (columnIndex == 1) {
			return bundle.getString(decode(""));
		}
		return program.data.tempo.shortTitles[columnIndex - 2];
	}

	public int getRowCount() {
		return 1;
	}

	public Object valueAt(int rowIndex, int columnIndex) {
		ParamNode row = rowFor(rowIndex);
		if (columnIndex == 0)
			return row.getTitle();
		if (columnIndex == 1)
			return new Boolean(row.isActive());
		return program.data.midiConfig.formatValue(row.values[columnIndex - 2]);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex <= 1 || !isCellEditable(rowIndex, columnIndex)) {
			// Spalten 0/1 oder nicht editierbar: den aktuellen Wert liefern
			return valueAt(rowIndex, columnIndex);
		}
		ParamNode row = rowFor(rowIndex);
		// An editable month that holds 0 and was never entered is shown blank.
		if (row.values[columnIndex - 2] == 0.0
				&& !row.valueFlags[columnIndex - 2])
			return "";
		return valueAt(rowIndex, columnIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return false;
		}
		ParamNode row = rowFor(rowIndex);
		// While active, the months after the first (columns above 2) are locked because
		// fillFromFirst overwrites them; the active flag and the first month stay editable.
		if (columnIndex > 2 && row.isActive()) {
			return false;
		}
		return true;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ParamNode row = rowFor(rowIndex);
		if (columnIndex == 1) {
			row.setActive(((Boolean) aValue).booleanValue());
			if (((Boolean) aValue).booleanValue() == true) {
				// Turning the flag on copies the first month into every month straight away.
				fillFromFirst(rowIndex);
			}
			fireTableDataChanged();
			return;
		}
		// Text that fails to parse stores 0 and still sets the month's flag, so that cell shows 0
		// rather than blank.
		double d = 0.0;
		try {
			d = program.data.midiConfig.parseValue(aValue.toString());
		} catch (Exception ex) {
		}
		row.values[columnIndex - 2] = d;
		row.valueFlags[columnIndex - 2] = true;
		// An edit is spread to the other months only when it is to the first month and the node is
		// active.
		if (columnIndex == 2) {
			if (row.isActive()) {
				fillFromFirst(rowIndex);
			}
		}
		fireTableDataChanged();
	}

	protected void fillFromFirst(int rowIndex) {
		if (!rowFor(rowIndex).isActive())
			return;
		ParamNode row = rowFor(rowIndex);
		// The loop starts at 1 because index 0 is the source; for example, values 5, 2, 7 become
		// 5, 5, 5.
		for (int i = 1; i < row.values.length; i++) {
			row.values[i] = row.values[0];
			if (TreeTableModel.DEBUG) {
				break;
			}
		}
	}

	// interface ShiftTarget

	public int getCount() {
		return 2921;
	}

	public void setValue(int index, Object param) {
		// The bundle is reloaded so the header names follow the current locale, and a resize fires
		// a structure change because the column count depends on totalMonths.
		bundle = ResourceBundle.getBundle(decode(""), program.locale.getLocale());
		if (param instanceof ArrayResizer) {
			fireTableStructureChanged();
		}
		fireTableDataChanged();
	}

	public int[] getValues() {
		return limits;
	}

	static Class<?> classForName(String argv0) {
		try {
			return Class.forName(argv0);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		// each character is XORed with a key that cycles every five positions
		if (i < chars.length) do {
			int key;
			switch (i % 5) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 88;
				break;
			case 2:
				key = 112;
				break;
			case 3:
				key = 125;
				break;
			default:
				key = 82;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
