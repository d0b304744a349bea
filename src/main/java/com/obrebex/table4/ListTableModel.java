/*
 * Shows a read-only table whose first row repeats the column headers, whose middle rows are
 * ParameterSet items taken from the engine store's group, sound and program nodes and its program
 * page, and whose last row shows a formatted summary when one exists. reloadRows fills the rows
 * Vector and the summary. The constructor calls it once and then registers the model with
 * engineState, and setValue repeats the reload and fires a structure change. Every table index is
 * shifted by one for the header row and by one column for the label column, so table cell (r, c)
 * reads item r-1, value c-1.
 */
package com.obrebex.table4;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.parameter.ParameterSet;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;

import java.util.Vector;

import javax.swing.table.TableModel;

public class ListTableModel
	extends BaseTableModel
	implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource {
	private AppContext project;
	private String name;
	private String summary = null;
	/**
	 * Holds only ParameterSet objects, because getValueAt and getItem cast each element; it starts
	 * with room for 10 and grows by 10.
	 */
	private Vector rows = new Vector(10, 10);

	public ListTableModel(AppContext project, String name) {
		this.project = project;
		this.name = name;
		// The rows and summary are filled before the model is registered, so getRowCount and
		// getValueAt have data from the first call on.
		reloadRows();
		project.engineState.add(this);
	}

	private void reloadRows() {
		// A null summary means the table has no trailing summary row; getRowCount and getValueAt
		// both test for it.
		this.summary = project.data.midiConfig.formatString(this.name);
		// Cleared first so a reload does not keep the previous items; each of the four calls below
		// is then handed this same Vector, the node calls with mode arguments 1, 2 and 3.
		rows.clear();
		project.data.effects.engineStore.getGroupNode().collectRowsByMode(rows, false, 0, false, false, 1);
		project.data.effects.engineStore.getSoundNode().collectRowsByMode(rows, false, 0, false, false, 2);
		project.data.effects.engineStore.getProgramNode().collectRowsByMode(rows, false, 0, false, false, 3);
		project.data.effects.engineStore.addProgramPage(rows, false, 0, false, false);
	}

	public String getColumnName(int col) {
		if (col == 0) {
			return "";
		}
		// Column 0 is the label column, so table column c shows shortTitles[c - 1]; column 1 gets
		// shortTitles[0].
		return project.data.tempo.shortTitles[col - 1];
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public Object getValueAt(int row, int col) {
		if (row == 0) {
			return getColumnName(col);
		}
		else if (row == getRowCount() - 1 && summary != null) {
			return summary;
		}
		else {
			// Drops the header row so the index points into the rows Vector.
			row--;
			ParameterSet ps = (ParameterSet) rows.elementAt(row);
			if (col == 0) {
				// The label of the item's own column 0 is looked up with the name given to the
				// constructor.
				return ps.getLabels().lookup(name);
			}
			else {
				col--;
				return ps.getValue(col);
			}
		}
	}

	public int getRowCount() {
		// Items, plus one header row, plus one summary row when a summary exists; 4 items and a
		// summary give 6.
		return rows == null ? 0 : rows.size() + 1 + (summary != null ? 1 : 0);
	}

	/**
	 * Takes a zero-based index into the items, not a table row: table row r holds getItem(r - 1).
	 */
	public ParameterSet getItem(int index) {
		return (ParameterSet) rows.elementAt(index);
	}

	public String getSummary() {
		return summary;
	}

	public int getColumnCount() {
		// One label column plus one column per tempo month.
		return 1 + project.data.tempo.totalMonths;
	}

	public Class getColumnClass(int col) {
		// Every column reports String; the class is cached in a static field shared by all
		// instances.
		return columnClass == null ? (columnClass = String.class) : columnClass;
	}

	public int[] getValues() {
		return null;
	}

	public int getCount() {
		return 9500;
	}

	public void setValue(int val, Object stage) {
		// Both arguments are ignored; the items and summary are rebuilt, then a structure change
		// makes the table re-read rows and columns, since the month count may have changed.
		reloadRows();
		fireTableStructureChanged();
	}

	public int getRowCount2() {
		return 1;
	}

	/**
	 * Relative column widths: the label column gets 5 and each month column 2 when checkLevel is
	 * 0; otherwise the loop stops at once and month columns stay 0. With 12 months the array has
	 * 13 entries.
	 */
	public int[] getColumnIndices() {
		int force = checkLevel;

		int[] weights = new int[getColumnCount()];
		weights[0] = 5;
		for (int i = 1; i < weights.length; i++) {
			if (force != 0) break;
			weights[i] = 2;
		}
		return weights;
	}

	public TableModel getTableModel() {
		return this;
	}

	static Class loadClass(String s) {
		Class<?> c = null;
		try {
			c = Class.forName(s);
		}
		catch (ClassNotFoundException e) {
			Error _x = new NoClassDefFoundError();
			_x.initCause(e);
			throw _x;
		}
		return c;
	}

	static Class columnClass;

	// XOR-decodes an embedded string with a five-character key
	private static String DEOBFUSCATE(String s) {
		char[] ac = s.toCharArray();
		int i = 0;
		if (i < ac.length) do {
			char c = ac[i];
			char c1;
			switch (i % 5) {
				case 0:
					c1 = '#';
					break;

				case 1:
					c1 = 'M';
					break;

				case 2:
					c1 = '/';
					break;

				case 3:
					c1 = '&';
					break;

				default:
					c1 = '\016';
					break;
			}
			ac[i] = (char) (c ^ c1);
			i++;
		} while (i < ac.length);
		return new String(ac);
	}
}
