/*
 * Shows a read-only table of parameter sets, one row each, with a header row of short titles and
 * one value column per month from tempo.totalMonths. reloadEntries gathers the sets into the
 * entries vector from the engine store's group node, program node and group page, in that order.
 * The constructor runs reloadEntries before registering with engineState, and setValue reruns it
 * and fires a structure change. Each set's getSize value serves as its row kind and picks its span
 * and cell style. A footer row holding footerText is appended when that field is non-null.
 */
package com.obrebex.ui.tables;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.parameter.ParameterSet;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;
import com.obrebex.table4.BaseTableModel;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ParameterTableModel extends DefaultTableModel implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource {
	
	private AppContext owner;
	private String title;
	/**
	 * Starts as null and is not assigned anywhere in this class, so the footer row appears only
	 * after something else sets it.
	 */
	protected String footerText = null;
	/**
	 * Holds ParameterSet objects, and every reader casts each element to that type; the initial
	 * capacity is 10 and it grows by 10.
	 */
	private Vector entries = new Vector(10, 10);
	static Class columnClass;

	public ParameterTableModel(AppContext owner, String title) {
		this.owner = owner;
		this.title = title;
		reloadEntries();
		owner.engineState.add(this);
	}

	private void reloadEntries() {

		// Clearing first keeps a reload from appending a second copy of the previous rows.
		entries.clear();

		// Group rows come first, then program rows, then the group page; table row i + 1 shows
		// element i.
		owner.data.effects.engineStore.getGroupNode().collectSummaryRows(entries, true, 0, false, false, false);
		owner.data.effects.engineStore.getProgramNode().collectSummaryRows(entries, true, 0, false, false, false);
		owner.data.effects.engineStore.addGroupPage(entries, false, false, false);
	}

	@Override
	public String getColumnName(int x ) {
		if(x == 0) {
			return "";
		}

		// Column x takes shortTitles[x - 1], so column 1 shows the first short title.
		return owner.data.tempo.shortTitles[x-1];

	}

	@Override
	public boolean isCellEditable(int x, int y) {
		return false;
	}

	@Override
	public Object getValueAt(int y, int x) {

		if(y == 0) {
			return getColumnName(x);
		}

		if((y == (getRowCount() -1)) && footerText != null) {
			return footerText;
		}

		y--;

		// Table row y maps to entries element y - 1, and column x maps to value index x - 1. For
		// example, row 3, column 2 reads getValue(1) of element 2.
		ParameterSet entry = (ParameterSet) entries.elementAt(y);

		if(x == 0) {
			return entry.getLabels().lookup(title);
		}

		x--;

		return entry.getValue(x);

	}

	public int getRowCount() {

		// DefaultTableModel's constructor calls this method before the entries field initialiser
		// runs, so entries is still null then and 0 is returned.
		if(entries == null) {
			return 0;
		}

		int count = entries.size() + 1;

		if(footerText != null) {
			count++;
		}

		return count;

	}

	public int getColumnCount() {
		// One label column plus one per month, so 12 months give 13 columns.
		return 1 + owner.data.tempo.totalMonths;
	}

	public Class getColumnClass(int column) {
		return columnClass == null?(columnClass = String.class):columnClass;
	}

	// -2 for the header row, -1 for the footer row
	public int getRowKind(int row) {
		if(row == 0) {
			return -2;
		} else if(row == this.getRowCount() - 1 && footerText != null) {
			return -1;
		} else {
			--row;
			ParameterSet entry = (ParameterSet)entries.elementAt(row);
			// A set's getSize result is its row kind; getCellStyle styles kinds 0 to 4.
			return entry.getSize();
		}
	}

	public int getLeadingColumns() {
		return 0;
	}

	public int getRowSpan(int row) {
		// Row 0 returns 1 and the first data row returns 0; later rows return 1 only when their
		// kind is 0.
		if(row == 0) {
			return 1;
		} else if(row == 1) {
			return 0;
		} else {
			switch(this.getRowKind(row)) {
			case 0:
				return 1;
			case 1:
			default:
				return 0;
			}
		}
	}

	public int getIndent(int row) {
		return 0;
	}

	public int getRowHeight2(int row) {
		return 0;
	}

	public CellStyle getCellStyle(int row, int column) {
		int level = BaseTableModel.checkLevel;
		int alignment;
		Color foreground;
		if(row == 0) {
			foreground = Color.black;
			Color background = Color.white;
			Font font = Fonts.smallBoldFont;
			if(column == 0) {
				alignment = 2;
			} else {
				alignment = 4;
			}

			int topWidth;
			// In the header, column 0 has no top or bottom line, while every column has a right
			// line of width 1.
			if(column == 0) {
				topWidth = 0;
			} else {
				topWidth = 1;
			}

			byte leftWidth = 0;
			int bottomWidth;
			if(column == 0) {
				bottomWidth = 0;
			} else {
				bottomWidth = 1;
			}

			byte rightWidth = 1;
			Color lineColor = Color.black;
			Border padding = BorderFactory.createEmptyBorder(2, 2, 2, 2);
			return new CellStyle(foreground, background, false, font, alignment, topWidth, leftWidth, bottomWidth, rightWidth, lineColor, padding, "");
		} else if(row == this.getRowCount() - 1 && footerText != null) {
			foreground = Color.black;
			Color background = Color.white;
			CellStyle footer = new CellStyle(foreground, background, 4);
			footer.selectable = false;
			footer.font = Fonts.smallFont;
			footer.spans = true;
			footer.spanStart = 0;
			footer.spanCount = -1;
			return footer;
		} else {
			--row;
			CellStyle style = new CellStyle();
			style.selectable = false;
			style.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
			if(column == 0) {
				alignment = 2;
			} else {
				alignment = 4;
			}

			style.horizontalAlignment = alignment;
			style.setForeground(Color.black);
			// With checkLevel 0, kind 0 is plain small text, kind 1 adds a right line, and kind 2
			// adds a top line in bold. Kind 3 uses a top line of width 2. Kind 4 uses top and
			// bottom lines of width 2, with the border colour set to grey (0x999999).
			switch(((ParameterSet)entries.elementAt(row)).getSize()) {
			case 0:
				style.font = Fonts.smallFont;
				if(level == 0) {
					break;
				}
			case 1:
				style.borderRight = 1;
				style.font = Fonts.smallFont;
				if(level == 0) {
					break;
				}
			case 2:
				style.borderTop = 1;
				style.borderRight = 1;
				style.font = Fonts.smallBoldFont;
				if(level == 0) {
					break;
				}
			case 3:
				style.borderTop = 2;
				style.borderRight = 1;
				style.font = Fonts.smallBoldFont;
				if(level == 0) {
					break;
				}
			case 4:
				style.borderTop = 2;
				style.borderBottom = 2;
				style.borderRight = 1;
				style.font = Fonts.smallBoldFont;
				style.borderColor = new Color(10066329);
			}

			return style;
		}
	}

	public int[] getValues() {
		return null;
	}

	public int getCount() {
		return 9500;
	}

	public void setValue(int id, Object value) {
		// Both arguments are ignored; the entries are regathered and views are told the structure
		// changed, since the row count may differ.
		reloadEntries();
		this.fireTableStructureChanged();
	}

	public int[] getColumnIndices() {
		int level = BaseTableModel.checkLevel;
		// With checkLevel 0, the label column gets 5 and each month column gets 2, giving {5, 2,
		// 2, 2} for 3 months.
		int[] values = new int[this.getColumnCount()];
		values[0] = 5;

		for(int i = 1; i < values.length; ++i) {
			if(level != 0) {
				break;
			}
			values[i] = 2;
		}

		return values;
	}

	public int getRowCount2() {
		return 1;
	}

	public TableModel getTableModel() {
		return this;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
		}
	}

	// XOR-decodes the text with a repeating five-value key
	private static String xorString(String text) {
		// Keys cycle by index modulo 5 through 100, 41, 116, 77 and 73; an empty string skips the
		// loop.
		char[] chars = text.toCharArray();
		int length = chars.length;
		int i = 0;
		if (i < length) do {
			int key;
			switch(i % 5) {
			case 0:
				key = 100;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 77;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while(i < length);

		return new String(chars);
	}
}
