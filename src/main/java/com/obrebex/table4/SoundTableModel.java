/*
 * Presents two data sources as a read-only two-column table, with labels in column 0 and values in
 * column 1. Row 0 is a header, followed by the mainSettings rows, one blank spacer row, the
 * sampleStore rows and, when present, a footer built from the label. getRowKind and getCellStyle
 * read each source's row style code and turn it into a row kind with the same rules, so rows are
 * sized and painted alike. setValue rebuilds the footer and tells listeners that the table
 * structure changed.
 */
package com.obrebex.table4;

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

public class SoundTableModel
extends DefaultTableModel
implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource {

	private AppContext project;
	private String label;
	/**
	 * Null means no footer row. It is set in the constructor and rebuilt in setValue, and every
	 * row-index check tests it.
	 */
	private String footer = null;
	/**
	 * Static, so one cached value is shared by every instance.
	 */
	static Class columnClass;

	public SoundTableModel (AppContext project,String label) {
		super();
		this.project = project;
		this.label = label;
		footer = project.data.midiConfig.formatString(label);
		// Registration comes after the footer is built, so the model is complete before the engine
		// state holds it.
		project.engineState.add(this);
	}
	public Class getColumnClass (int col) {
		// the class name is stored encoded and resolved only once
		if (columnClass == null) columnClass = String.class;
		return columnClass;
	}

	public String getColumnName (int col) {
		if (col == 0) return "";
		return "";
	}

	public boolean isCellEditable (int row,int col)
	{
		return false;
	}

	public Object getValueAt (int row,int col)
	{
		// The header and footer rows are handled before the decrement, because neither maps to a
		// source row.
		if (row == 0) return getColumnName(col);
		if (row == (getRowCount()-1) && footer != null) return footer;
		row--;
		if (col == 0) {
			if (row < project.data.effects.mainSettings.getRowCount()) return project.data.effects.mainSettings.getColumnInfos()[row].lookup(label);
			// Index m, the count of mainSettings rows, is the blank spacer between the two
			// sources.
			if (row == project.data.effects.mainSettings.getRowCount() ) return "";
			// With m = 3, body row 4 skips the three settings rows and the spacer and reads
			// sampleStore row 0.
			return project.data.effects.sampleStore.getColumnInfos()[row-1-project.data.effects.mainSettings.getRowCount()].lookup(label);
		}
		else {
			if (row < project.data.effects.mainSettings.getRowCount()) return project.data.effects.mainSettings.getValueAt(row, -1);
			if (row == project.data.effects.mainSettings.getRowCount() ) return "";
			return project.data.effects.sampleStore.getValueAt(row-1-project.data.effects.mainSettings.getRowCount(), -1);
		}
	}

	public int getRowCount () {
		// Returns zero rows until the constructor has assigned project, because every other count
		// needs it.
		if (project == null) return 0;
		int i = project.data.effects.mainSettings.getRowCount()+project.data.effects.sampleStore.getRowCount();
		// The 2 covers the header and spacer rows. With 3 settings rows, 4 sample rows and a
		// footer, this gives 10 rows, numbered 0 to 9.
		return 2+i+(footer == null ? 0 : 1); 
	}

	public int getColumnCount () {
		return 2; 
	}

	// metrics
	public int getRowKind (int i) {
		if (i == 0) return -2;
		if (i == (getRowCount()-1) && footer != null) return -1;
		i--;
		int row = -1;
		if (i < project.data.effects.mainSettings.getRowCount()) {
			row = project.data.effects.mainSettings.getRowStyle(i);
		}
		else if (i != project.data.effects.mainSettings.getRowCount()) {
			row = project.data.effects.sampleStore.getRowStyle(i-1-project.data.effects.mainSettings.getRowCount());
		}
		else {
			row = -10;
		}
		// Any style code ending in 2 is treated like the spacer, so it takes kind 0.
		if ((row%10) == 2) row = -10;
		// Integer division truncates toward zero, so codes -9 to 9 give 0 and kind 3, codes 10 to
		// 19 give kind 2, and -10 gives kind 0.
		switch (row/10) {
			case 0:
				return 3;
			case 1:
				return 2;
			case -1:
				return 0;
			default:
				return 1;
		}
	}
	public int getLeadingColumns () {
		return 0;
	}
	public int getRowSpan (int row) {
		return 0;
	}
	public int getIndent (int i) {
		return 0;
	}
	public int getRowHeight2 (int i) {
		// Only kind 1 rows report 1 here. Every other row reports 0.
		return getRowKind(i) == 1 ? 1 : 0;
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
		// The footer spans the whole row: spanStart 0 with spanCount -1.
		if (r == (getRowCount()-1) && footer != null) {
			CellStyle st = new CellStyle(Color.black,Color.white,4);
			st.selectable = false;
			st.font = Fonts.smallFont;
			st.spans = true;
			st.spanStart = 0;
			st.spanCount = -1;
			return st;
		}
		r--;
		CellStyle st = new CellStyle();
		st.selectable = false;
		st.cellBorder = BorderFactory.createEmptyBorder(1,3,1,3);
		// 2 and 4 equal SwingConstants LEFT and RIGHT, so labels sit left and values sit right.
		st.horizontalAlignment = (c == 0 ? 2 : 4);
		st.setForeground(Color.black);
		int row = -1;
		if (r < project.data.effects.mainSettings.getRowCount()) {
			row = project.data.effects.mainSettings.getRowStyle(r);
		}
		else if (r != project.data.effects.mainSettings.getRowCount()) {
			row = project.data.effects.sampleStore.getRowStyle(r-1-project.data.effects.mainSettings.getRowCount());
		}
		else {
			row = -10;
		}
		
		// Repeats the getRowKind mapping so the style always agrees with the reported row kind.
		if ((row%10) == 2) row = -10;
		int rowkind = row/10;
		switch (rowkind) {
			case -1:
				rowkind = 0;
				break;
			case 0:
				rowkind = 3;
				break;
			case 1:
				rowkind = 2;
				break;
			default:
				rowkind = 1;
		}

		switch (rowkind) {
			case 0:
				st.font = Fonts.smallFont;
				st.setBackground(Color.white);
				break;
			case 1:
				st.font = Fonts.smallFont;
				st.setBackground(Color.white);
				if (c > 1 && (c%2) == 0) st.setForeground(Color.darkGray);
				st.borderTop = 1;
				st.borderRight = 1;
				break;
			case 2:
				st.font = Fonts.smallFont;
				st.setBackground(new Color(0xEEEEEE));
				st.borderTop = 1;
				st.borderBottom = 1;
				st.borderRight = 1;
				break;
			case 3:
				st.font = Fonts.smallBoldFont;
				st.setBackground(new Color(0xD9D9D9));
				st.borderTop = 1;
				st.borderBottom = 1;
				st.borderRight = 1;
				break;
		}
		return st;
	}

	/** interface ShiftTarget **/
	public int[] getValues () { return null; }
	public int getCount () { return 9500 ; }
	/**
	 * Both arguments are ignored. A structure change, not a data change, is fired, so views
	 * rebuild their columns as well as their cells.
	 */
	public void setValue (int i,Object obj) {
		footer = project.data.midiConfig.formatString(label);
		fireTableStructureChanged();
	}

	/** interface CellStyleSource **/
	public int[] getColumnIndices ()
	{
		int i,cw[];

		cw = new int[getColumnCount()];
		cw[0] = 8;
		// With two columns the loop condition fails at once, so the result is {8, 0}.
		for (i = 1; (i+1) < cw.length; i+=2) {
			cw[i] = 3;
			cw[i+1] = 2;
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
        ((i % 5) == 0) ? 'w' :
        ((i % 5) == 1) ? '+' :
        ((i % 5) == 2) ? '7' :
        ((i % 5) == 3) ? 'g' :
        /* default */    'Y'
    ));
    i++;
  } while (i < length);
  return new String(chars);
}
}
