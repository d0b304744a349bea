/*
 * Base for table models whose rows are ParameterSet objects. Subclasses fill rows in rebuild, and
 * this class answers cell values, editability, spans and row labels by asking the ParameterSet at
 * each row. The constructor stores the context, loads the localized bundle and calls rebuild, and
 * only then registers the model with app.engineState. Column count and names are read fresh from
 * the engine store's selected index and the tempo settings on every call.
 */
package com.obrebex.table.model;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.parameter.ParameterSet;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class BaseTableModel extends AbstractTableModel implements
		CellSource, LabelSource, ShiftTarget {

	protected AppContext app;
	protected ResourceBundle strings;
	/**
	 * When true, the layout follows cellsPerRow with a leading label column. When false, it
	 * follows totalMonths.
	 */
	protected boolean grouped;
	/**
	 * Subclasses fill this in rebuild, and every accessor casts its elements to ParameterSet.
	 */
	protected Vector rows = new Vector(10, 10);
	/**
	 * Holds one single-entry label array per row, rebuilt by buildCells and handed out by
	 * getLabels.
	 */
	private String[][] cells;
	static Class columnClass;
	public static int revision;

	public BaseTableModel(AppContext app, boolean compact) {
		this.app = app;
		this.grouped = compact;
		strings = ResourceBundle.getBundle(xorString(""), Application.getStrings().getLocale());
		// rebuild runs inside this constructor, so a subclass override executes before that
		// subclass's own field initialisers and constructor body. It may rely only on app, strings
		// and grouped, which are set above.
		rebuild();
		app.engineState.add(this);
	}

	public void refresh() {
		fireTableDataChanged();
	}

	protected void buildCells() {
		int rowCount = rows.size();
		cells = new String[rowCount][];
		for (int i = 0; i < rowCount; i++) {
			cells[i] = new String[1];
			// Each row's label is looked up by the name of the project file.
			cells[i][0] = ((ParameterSet) rows.elementAt(i)).getLabels().lookup(app.data.projectFile.getName());
			if (revision != 0) break;
		}
	}

	@Override
	public String[][] getLabels() {
		return cells;
	}

	public Class getColumnClass(int col) {
		return (columnClass == null) ? (columnClass = Object.class) : columnClass;
	}

	public int getColumnCount() {
		int colCount = 1;
		if (app.data.effects.engineStore.getSelectedIndex() != 0)
			colCount = 2;
		// A nonzero selected index gives two columns per period. Example: grouped, with
		// cellsPerRow 12 and two per period, gives 12*2+1+2 = 27 columns; ungrouped, with
		// totalMonths 12, gives 24.
		return (grouped) ? (app.data.tempo.cellsPerRow * colCount + 1 + colCount) : (app.data.tempo.totalMonths * colCount);
	}

	public String getColumnName(int col) {
		// In grouped mode column 0 is the label column with its own heading, and the index shifts
		// down by one so the pairing below matches ungrouped mode.
		if (grouped) {
			if (col == 0)
				return strings.getString(xorString(""));
			col--;
		}
		boolean tc = (app.data.effects.engineStore.getSelectedIndex() != 0);
		// With two columns per period, odd columns take the selected name and even columns the
		// bundle string. With one column per period, every column takes the selected name.
		// Example: grouped, two per period, col 2 becomes 1 and gets the selected name.
		if ((tc && col % 2 == 1) || !tc)
			return app.data.effects.engineStore.getSelectedName();
		return strings.getString(xorString(""));
	}

	@Override
	public int getRowCount() {
		if (rows == null)
			return 1;
		return rows.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		return ((ParameterSet) rows.elementAt(row)).getValue(col);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Editability is whatever the row's isFixed reports for that column.
		return ((ParameterSet) rows.elementAt(row)).isFixed(col);
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		((ParameterSet) rows.elementAt(row)).setValue(value, col);
		// The whole table is reported as changed, not just the one cell.
		fireTableDataChanged();
	}

	@Override
	public int getRowSpan(int row) {
		// The row span is the ParameterSet's size, and the cell span is its index for the column.
		return ((ParameterSet) rows.elementAt(row)).getSize();
	}

	@Override
	public int getCellSpan(int row, int col) {
		return ((ParameterSet) rows.elementAt(row)).getIndex(col);
	}

	@Override
	public boolean isEntryEditable(int row, int col) {
		return ((ParameterSet) rows.elementAt(row)).isEditable(col);
	}

	abstract public void rebuild();

	@Override
	public int[] getValues() {
		return null;
	}

	@Override
	public int getCount() {
		return 1700;
	}

	@Override
	public void setValue(int val, Object params) {
		// Only 0 and 1699 rebuild the rows. Every value, including those two, then fires a full
		// data change.
		if (val == 1699 || val == 0) {
			rebuild();
		}
		fireTableDataChanged();
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
		}
	}

	// Decodes an obfuscated string literal by XOR with a five-character key
	private static String xorString(String string) {
		// Each character is XORed with one of five keys chosen by its index mod 5. An empty string
		// skips the loop and returns empty.
		char[] array = string.toCharArray();
		int j = 0;
		if (j < array.length) do {
			char c = array[j];
			char c2 = '0';
			switch (j % 5) {
			case 0:
				c2 = '\u0016';
				break;
			case 1:
				c2 = '\r';
				break;
			case 2:
				c2 = 'r';
				break;
			case 3:
				c2 = 'L';
				break;
			case 4:
				c2 = 'c';
				break;
			}
			array[j] = (char)(c ^ c2);
			j++;
		} while (j < array.length);
		return new String(array);
	}

}
