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

public class StepTableModel extends DefaultTableModel
implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource {

	private AppContext project;
	private String label;
	private String footer = null;
	// the kind of each of the 23 rows of the financial plan, as its renderer shows them
	// (-1 separator, 0 heading, 1 inflow less outflow, 2 and 3 the total column)
	private final int[] cellTypes = {
		3, -1, 0, 1, 1, 1, 1, 2, -1, 0, 1, 1, 2, -1, 0, 1, 1, 1, 1, 2, -1, 2, 3
	};
	private final int[] cellFlags = { 
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	static Class columnClass;

	public StepTableModel (AppContext project,String label) {
		super();
		this.project = project;
		this.label = label;
		footer = project.data.midiConfig.formatString(label);
		project.engineState.add(this);
	}
	public Class getColumnClass (int i) {
		// the class name is stored encoded and resolved only once
		if (columnClass == null) columnClass = String.class;
		return columnClass;
	}

	public String getColumnName (int col) {
		if (col == 0) return "";
		if (col == 1) return "";
		return project.data.tempo.shortTitles[col-2];
	}
	public boolean isCellEditable (int row,int col)
	{
		return false;
	}

	
	public int getRowCount () {
		if (project == null) return 0;
		int i = project.data.effects.bankStore.getRowCount()+1;
		return i - 2 + (footer == null ? 0 : 1); 
	}
	public int getColumnCount () {
		return 2 + project.data.effects.bankStore.getColumnCount() / 3;
	}
	

	public Object getValueAt (int row,int col) {
		if (row == 0) return getColumnName(col);
		if (row == (getRowCount()-1) && footer != null) return footer;
		
		row--;
		row = row+2;

		if (col == 1) return project.data.effects.bankStore.getRows()[row].lookup(label);
		if (col == 0) {
			if (cellFlags[row] == 0) return "";
			if (cellFlags[row] == 2) return "";
			if (cellFlags[row] == 1) return "";
			if (cellFlags[row] == -1) return "";
		}
		col -= 2;
		switch (cellTypes[row]) {
			case 3:
			case 2:
				{
					String xV = project.data.effects.bankStore.getValueAt(row,col*3+2).toString();
					if (xV.equals("")) xV = project.data.midiConfig.formatValue(0.0);
					return xV;
				}
			case 1:
				{
					Object o1 = project.data.effects.bankStore.getValueAt(row,col*3);
					Object o2 = project.data.effects.bankStore.getValueAt(row,col*3+1);
					String s1 = o1.toString();
					String s2 = o2.toString();
					try {
						double d1 = s1.equals("") ? 0 : project.data.midiConfig.parseValue(s1);
						double d2 = s2.equals("") ? 0 : project.data.midiConfig.parseValue(s2);
						double d = d1-d2;
						if (cellFlags[row] == -1) d *= -1;
						return(project.data.midiConfig.formatValue(d));
					}
					catch (Exception x) {
						return(project.data.midiConfig.formatValue(0.0));
					}
				}
			case 0:
			case -1:
				return("");
			
		}
		return("");
	}
	
	// metrics
	public int getRowKind (int i) {
		if (i == 0) return -2;
		if (i == (getRowCount()-1) && footer != null) return -1;
		i--;
		i = i+2;
		switch (cellTypes[i]) {
			case -1:
				return 3;
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 4;
			case 3:
				return 0;
			
		}
		return 0;
	}
	public int getLeadingColumns () { return 3; } 
	public int getRowSpan (int i) {
		if (i == 0) return 1;
		if (i == (getRowCount()-1) && footer != null) return -1;
		i--;
		i = i+2;
		if (cellTypes[i] != 0 && cellTypes[i] != -1) return 0;
		return 1;
	}
	public int getIndent (int i) {
		if (i == 0) return 0;
		if (i == (getRowCount())-1 && footer != null) return 0;
		i--;
		i = i+2;
		if (cellTypes[i] == 1) return 1;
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
			                    c > 1 ? 1 : 0,
			                    0,
			                    c > 1 ? 1 : 0,
			                    c == 0 ? 0 : 1,
			                    Color.black,
			                    BorderFactory.createEmptyBorder(2,2,2,2),
			                    "");
		}
		if (r == (getRowCount()-1)
		     && footer != null) {
			CellStyle st = new CellStyle(Color.black,Color.white,4);
			st.selectable = false;
			st.font = Fonts.smallFont;
			st.spans = true;
			st.spanStart = 0;
			st.spanCount = -1;
			return st;
		}
		r--;

		r = r+2;
		CellStyle st = new CellStyle();
		st.selectable = false;
		st.cellBorder = BorderFactory.createEmptyBorder(1,3,1,3);
		st.horizontalAlignment =
		  (c == 0 ? 0 : (c == 1
		              ? 2 : 4));
		st.setForeground(Color.black);

		switch (cellTypes[r]) {
			case -1:
				st.setBackground(Color.white);
				st.font = Fonts.smallFont;
				break;
			case 0:
				if (c != 0) st.borderBottom = 1;
				st.setBackground(Color.white);
				st.font = Fonts.smallBoldFont;
				break;
			case 1:
				if (c != 0) {
					st.borderBottom = 1;
					st.borderRight = 1;
				}
				st.setBackground(Color.white);
				st.font = Fonts.smallFont;
				break;
			case 2:
				if (c != 0) {
					st.borderTop = 1;
					st.borderBottom = 1;
					st.borderRight = 1;
				}
				st.setBackground(Color.white);
				st.font = Fonts.smallBoldFont;
				break;
			default:
				if (c != 0) {
					st.setBackground(new Color(0xD9D9D9));
					st.borderTop = 1;
					st.borderBottom = 1;
					st.borderRight = 1;
				} else st.setBackground(Color.white);
				st.font = Fonts.smallBoldFont;
				break;
		}
		return st;
	}

	/** interface ShiftTarget **/
	public int[] getValues () { return null; }
	public int getCount () { return 9500 ; }
	public void setValue (int i,Object obj)
	{
		footer = project.data.midiConfig.formatString(label);
		fireTableStructureChanged();
	}

	/** interface CellStyleSource **/
	public int[] getColumnIndices () {
		int i,cw[];

		cw = new int[getColumnCount()];
		cw[0] = 2;
		cw[1] = 30;
		for (i = 2; i < cw.length; i++) {
			{
				cw[i] = 12;
			}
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
        ((i % 5) == 0) ? '\u000E' :
        ((i % 5) == 1) ? '\\' :
        ((i % 5) == 2) ? '3' :
        ((i % 5) == 3) ? '2' :
        /* default */    '^'
    ));
    i++;
  } while (i < length);
  return new String(chars);
}
}
