/*
 * Wraps the layerStore StatsTableModel in a read-only table that adds a header row on top and a
 * label column on the left. Each wrapped row's type from getRowType drives getRowKind, which
 * getRowSpan and getIndent build on, and getCellStyle reads the same type to pick font and
 * borders. The constructor takes the store once and registers the model with engineState, and
 * setValue only fires a structure change, since every cell is read from the wrapped model when
 * asked.
 */
package com.obrebex.table4;

import com.obrebex.table2.StatsTableModel;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class SummaryTableModel
extends DefaultTableModel
implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource {

	private AppContext project;
	private String label;

	/**
	 * The wrapped model: table cell (r, c) outside the header row and label column shows its cell
	 * (r - 1, c - 1).
	 */
	protected StatsTableModel summary = null;
	static Class columnClass;

	public SummaryTableModel (AppContext project,String label) {
		super();
		this.project = project;
		this.label = label;
        summary = project.data.effects.layerStore;
		project.engineState.add(this);
	}
	public Class getColumnClass (int i) {
		// the class name is stored encoded and resolved only once
		if (columnClass == null) columnClass = String.class;
		return columnClass;
	}

	public String getColumnName (int col) {
		if (col == 0) return "";
		// Column c of the table is column c - 1 of the wrapped model.
		return summary.getColumnName(col-1);
	}

	public boolean isCellEditable (int i,int i2)
	{
		return false;
	}

	public Object getValueAt (int row,int col) {
		if (row == 0) return getColumnName(col);
		row--;
		if (col == 0) {
			// The row's column entry supplies the label, looked up with the label given to the
			// constructor.
			return summary.getColumns()[row].lookup(label);
		}
		return summary.getValueAt(row,col-1);
	}

	public int getRowCount () {
		if (summary == null) return 0;
		// One extra row for the header; without a wrapped model the table is empty.
		return summary.getRowCount()+1;
	}

	public int getColumnCount () {
		return 1+summary.getColumnCount(); 
	}

	// metrics
	public int getRowKind (int i) {
		// Row type 0 maps to kind 1, type 2 to kind 0 and every other type to kind 2; the header
		// row is -2.
		if (i == 0) return -2;
		i--;
		switch (summary.getRowType(i,0)) {
			case 0:
				return 1;
			case 2:
				return 0;
		}
		return 2;
	}
	public int getLeadingColumns () {
		return 0;
	}
	public int getRowSpan (int i) {
		// The header row reports 1; otherwise kind 0 gives 2, kind 1 gives 1 and kind 2 gives 0.
		if (i == 0) return 1;
		switch (getRowKind(i)) {
			case 0:
				return 2;
			case 1:
				return 1;
		}
		return 0;
	}
	public int getIndent (int i) {
		// Only kind 2 rows, whose type is neither 0 nor 2, are indented by one level.
		if (getRowKind(i) == 2 ) return 1;
		return 0;
	}
	public int getRowHeight2 (int i) {
		return 0;
	}
	public CellStyle getCellStyle (int r,int c) {
		if (r == 0) {
			return new CellStyle(
			                    Color.black,Color.white,
			                    false,
			                    Fonts.smallBoldFont,
			                    c == 0 ? 2 : 4,
			                    c == 0 ? 0 : 1,
			                    0,
			                    c == 0 ? 0 : 1,
			                    1,
			                    Color.black,
			                    BorderFactory.createEmptyBorder(2,2,2,2),
			                    "");
		}
        // From here on r indexes the wrapped model, so the header case above must run first.
        r--;
		CellStyle st = new CellStyle();
		st.selectable = false;
		st.cellBorder = BorderFactory.createEmptyBorder(1,3,1,3);
		st.horizontalAlignment = (c == 0 ? 2 : 4);
		st.setForeground(Color.black);
		st.setBackground(Color.white);

		// Type 0 rows get bold text and a bottom border, type 2 rows plain text without borders,
		// and all other types plain text with bottom and right borders.
		switch (summary.getRowType(r,0)) {
			case 0:
				st.borderBottom = 1;
				st.font = Fonts.smallBoldFont;
				break;
			case 2:
                st.font = Fonts.smallFont;
                break;
            default:
                st.borderBottom = 1;
                st.borderRight = 1;
                st.font = Fonts.smallFont;
		}
		return st;
	}

	/** interface ShiftTarget **/
	public int[] getValues () { return null; }
	public int getCount () { return 9500 ; }
	public void setValue (int i,Object obj) {
		// No data is cached here, so a structure change is enough for the table to read current
		// rows and columns.
		fireTableStructureChanged();
	}

	/** interface CellStyleSource **/
	public int[] getColumnIndices () {
		int i,cw[];

		// Relative widths: 5 for the label column and 2 for every wrapped column; 4 wrapped
		// columns give 5, 2, 2, 2, 2.
		cw = new int[getColumnCount()];
		cw[0] = 5;
		for (i = 1; i < cw.length; i+=1) {
			cw[i] = 2;
		}
		return cw;
	}
	public int getRowCount2 () {
		return 1;
	}
	public TableModel getTableModel () { return this; }

	static Class class$(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

private static String xorChars(String s) {
  char[] chars = s.toCharArray();
  int length = chars.length;
  int i = 0;
  if (i < length) do {
    chars[i] = (char)(chars[i] ^ (char)(
        ((i % 5) == 0) ? 'O' :
        ((i % 5) == 1) ? 'x' :
        ((i % 5) == 2) ? 'E' :
        ((i % 5) == 3) ? ';' :
        /* default */    '^'
    ));
    i++;
  } while (i < length);
  return new String(chars);
}
}
