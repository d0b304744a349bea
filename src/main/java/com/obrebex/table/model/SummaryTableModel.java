/*
 * Table model over ParameterSet rows with its own fill order and column layout. refresh clears
 * rows and collects them from the group, sound and program nodes in modes 1, 2 and 3, then the
 * program page, and rebuilds the single label per row. The constructor runs refresh once and then
 * registers the model with app.engineState. Cell values, editability and spans come from the
 * ParameterSet at each row, and setValue refreshes only for 0 or 1699 before firing a full change.
 */
package com.obrebex.table.model;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.parameter.ParameterSet;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SummaryTableModel extends AbstractTableModel implements
		ShiftTarget, CellSource, LabelSource {

	private AppContext app;
	private ResourceBundle strings;
	private boolean compact;
	private Vector rows = new Vector(10, 10);
	private String[][] cells;
	static Class columnClass;

	public SummaryTableModel(AppContext app, boolean compact) {
		this.app = app;
		strings = ResourceBundle.getBundle(xorString(""), Application.getStrings().getLocale());
		// compact must be set before refresh, which passes it to every collect call.
		this.compact = compact;
		refresh();
		app.engineState.add(this);
	}

	public void refresh() {
		// Clearing first stops a repeated refresh from appending duplicate rows.
		rows.clear();
		app.data.effects.engineStore.getGroupNode().collectRowsByMode(rows, false, 0,
				compact, true, 1);
		app.data.effects.engineStore.getSoundNode().collectRowsByMode(rows, false, 0,
				compact, true, 2);
		app.data.effects.engineStore.getProgramNode().collectRowsByMode(rows, false, 0,
				compact, true, 3);
		app.data.effects.engineStore.addProgramPage(rows, false, 0, compact, true);
		buildCells();
		if (AppContext.debugEnabled)
			BaseTableModel.revision++;
	}

	private void buildCells() {
		int rowCount = rows.size();
		cells = new String[rowCount][];
		for (int i = 0; i < rowCount; i++) {
			cells[i] = new String[1];
			// Each row's label is looked up by the name of the project file.
			cells[i][0] = ((ParameterSet) rows.elementAt(i)).getLabels().lookup(app.data.projectFile.getName());
			if (BaseTableModel.revision != 0)
				break;
		}
	}

	@Override
	public String[][] getLabels() {
		return cells;
	}

	@Override
	public Class getColumnClass(int c) {
		return (columnClass == null) ? (columnClass = Object.class) : columnClass;
	}

	@Override
	public int getColumnCount() {
		int cols = 1;

		if (app.data.effects.engineStore.getSelectedIndex() != 0) {
			cols = 2;
		}

		if (compact) {
			// Compact mode has no leading label column. Example: cellsPerRow 12 with two per
			// period gives 12*2+2 = 26 columns. Non-compact mode uses totalMonths * cols.
			return (app.data.tempo.cellsPerRow * cols + cols);
		}

		return (app.data.tempo.totalMonths * cols);
	}

	@Override
	public String getColumnName(int c) {
		// No label column is skipped here. With two per period, odd columns take the selected name
		// and even ones the bundle string. With one per period, every column takes the bundle
		// string.
		if (app.data.effects.engineStore.getSelectedIndex() != 0 && c % 2 == 1)
			return app.data.effects.engineStore.getSelectedName();
		return strings.getString(xorString(""));
	}

	public int getRowCount() {
		if (rows == null)
			return 1;
		return rows.size();
	}

	public Object getValueAt(int r, int c) {
		return ((ParameterSet) rows.elementAt(r)).getValue(c);
	}

	public boolean isCellEditable(int r, int c) {
		// Editability is whatever the row's isFixed reports for that column.
		return ((ParameterSet) rows.elementAt(r)).isFixed(c);
	}

	@Override
	public void setValueAt(Object o, int r, int c) {
		((ParameterSet) rows.elementAt(r)).setValue(o, c);
		// The whole table is reported as changed, not just the one cell.
		fireTableDataChanged();
	}

	@Override
	public int[] getValues() {
		return null;
	}

	@Override
	public int getCount() {
		// The count differs by layout: 2310 when compact, 2320 otherwise.
		if (compact) {
			return 2310;
		}

		return 2320;
	}

	@Override
	public void setValue(int val, Object params) {
		// Only 0 and 1699 rerun refresh. Every value, including those two, then fires a full data
		// change.
		if (val == 1699 || val == 0) {
			refresh();
		}

		fireTableDataChanged();
	}

	@Override
	public int getRowSpan(int row) {
		// The row span is the ParameterSet's size, and the cell span is its index for the column.
		return ((ParameterSet) rows.elementAt(row)).getSize();
	}

	@Override
	public int getCellSpan(int row, int cell) {
		return ((ParameterSet) rows.elementAt(row)).getIndex(cell);
	}

	@Override
	public boolean isEntryEditable(int row, int cell) {
		return ((ParameterSet) rows.elementAt(row)).isEditable(cell);
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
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
				c2 = '\n';
				break;
			case 1:
				c2 = 'U';
				break;
			case 2:
				c2 = 'h';
				break;
			case 3:
				c2 = '\t';
				break;
			case 4:
				c2 = 'a';
				break;
			}
			array[j] = (char)(c ^ c2);
			j++;
		} while (j < array.length);
		return new String(array);
	}

}
