/*
 * Supplies shared row layout and styling for tables in which row 0 is a header, the last row is a
 * summary whenever getSummary returns non-null, and each row r in between shows item r - 1.
 * Subclasses provide the row count, the items and the summary. Each item's getSize value serves as
 * its row kind and selects its borders and font.
 */
package com.obrebex.table4;

import com.obrebex.engine.parameter.ParameterSet;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.ui.common.Fonts;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableModel;

public abstract class BaseTableModel
	extends DefaultTableModel {

	public static int checkLevel;

	public abstract int getRowCount();
	public abstract ParameterSet getItem(int index);
	public abstract String getSummary();

	/**
	 * With a summary, a table of n items has n + 2 rows, and row n + 1 returns -1 without calling
	 * getItem.
	 */
	public int getRowKind(int row) {
		if (row == 0) {
			return -2;
		}
		else if (row == getRowCount() - 1 && getSummary() != null) {
			return -1;
		}
		else {
			row--;
			ParameterSet ps = getItem(row);
			return ps.getSize();
		}
	}

	public int getLeadingColumns() {
		return 0;
	}

	/**
	 * Row 1 gets 0 before getRowKind is consulted. Later rows get 1 only when their item's size is
	 * 0, and the summary row, kind -1, gets 0.
	 */
	public int getRowSpan(int row) {
		if (row == 0) {
			return 1;
		}
		else if (row == 1) {
			return 0;
		}
		else {
			switch (getRowKind(row)) {
			case 0:
				return 1;
			}
			return 0;
		}
	}

	public int getIndent(int row) {
		return 0;
	}

	public int getRowHeight2(int row) {
		return 0;
	}

	public CellStyle getCellStyle(int row, int col) {
		int force = checkLevel;

		if (row == 0) {
			return new CellStyle(Color.black, Color.white, false, Fonts.smallBoldFont, col == 0 ? 2 : 4, col == 0 ? 0 : 1, 0, col == 0 ? 0 : 1, 1, Color.black, BorderFactory.createEmptyBorder(2, 2, 2, 2), "");
		}

		else if (row == getRowCount() - 1 && getSummary() != null) {
			CellStyle style = new CellStyle(Color.black, Color.white, 4);
			style.selectable = false;
			style.font = Fonts.smallFont;
			style.spans = true;
			style.spanStart = 0;
			style.spanCount = -1;
			return style;
		}

		else {
			// Shift to the item index, as getRowKind does.
			row--;

			CellStyle style = new CellStyle();
			style.selectable = false;
			style.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
			style.horizontalAlignment = col == 0 ? 2 : 4;
			style.setForeground(Color.black);

			ParameterSet ps = getItem(row);
			// Sizes 1 to 4 add progressively heavier borders: right, then top, then a thicker top,
			// then a thicker top and bottom drawn in gray. Any other size keeps the plain style.
			switch (ps.getSize()) {
			case 0:
				style.font = Fonts.smallFont;
				if (force == 0) break;

			case 1:
				style.borderRight = 1;
				style.font = Fonts.smallFont;
				if (force == 0) break;

			case 2:
				style.borderTop = 1;
				style.borderRight = 1;
				style.font = Fonts.smallBoldFont;
				if (force == 0) break;

			case 3:
				style.borderTop = 2;
				style.borderRight = 1;
				style.font = Fonts.smallBoldFont;
				if (force == 0) break;

			case 4:
				style.borderTop = 2;
				style.borderBottom = 2;
				style.borderRight = 1;
				style.font = Fonts.smallBoldFont;
				style.borderColor = new Color(0x999999);
				break;

			default:
				break;
			}
			return style;
		}
	}
}
