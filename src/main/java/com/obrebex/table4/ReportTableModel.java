/*
 * Shows a read-only report that stacks the mainSettings rows and the sampleStore rows, separated
 * by one blank row, under a header row and above an optional summary row. getValueAt and
 * getRowKind map each table row to one of these segments; getCellStyle uses getRowKind to choose
 * font, background and borders, and getColumnIndices gives relative column widths. The constructor
 * computes the summary and registers the model with engineState; setValue recomputes the summary
 * and fires a structure change, while all other data is read live from the two stores.
 */
package com.obrebex.table4;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ReportTableModel
	extends DefaultTableModel
	implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource
{
	private AppContext project;
	private String key;
	private String summary = null;

	public ReportTableModel(AppContext project, String key) {
		this.project = project;
		this.key = key;
		// A null summary means no trailing summary row; getRowCount, getValueAt, getRowKind and
		// getCellStyle all test for it.
		summary = project.data.midiConfig.formatString(key);
		project.engineState.add(this);
	}

	public Class getColumnClass(int col) {
		return columnClass == null ? (columnClass = String.class) : columnClass;
	}

	public String getColumnName(int col)
	{
		if (col == 0)
			return "";
		// Names are taken from mainSettings with the same index, without the shift getValueAt
		// applies in the label column.
		return project.data.effects.mainSettings.getColumnName(col);
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public Object getValueAt(int row, int col)
	{
		if (row == 0)
			return getColumnName(col);

		if (row == getRowCount() - 1 && summary != null)
			return summary;

		// Layout example: 4 mainSettings rows, 3 sampleStore rows and a summary give 10 rows;
		// table row 0 is the header, 1 to 4 are main rows 0 to 3, 5 is blank, 6 to 8 are sample
		// rows 0 to 2 and 9 is the summary. After this decrement table row 6 becomes 5, and 5 - (4
		// + 1) gives sample row 0.
		row--;

		if (col == 0) {
			if (row < project.data.effects.mainSettings.getRowCount())
				return project.data.effects.mainSettings.getColumnInfos()[row].lookup(key);
			else if (row == project.data.effects.mainSettings.getRowCount())
				return "";
			else
				return project.data.effects.sampleStore.getColumnInfos()[row - (project.data.effects.mainSettings.getRowCount() + 1)].lookup(key);
		}
		else {
			// Value columns pass the table column index unchanged to both stores, so sampleStore
			// is read with mainSettings' column layout.
			if (row < project.data.effects.mainSettings.getRowCount())
				return project.data.effects.mainSettings.getValueAt(row, col);
			else if (row == project.data.effects.mainSettings.getRowCount())
				return "";
			else
				return project.data.effects.sampleStore.getValueAt(row - (project.data.effects.mainSettings.getRowCount() + 1), col);
		}
	}

	public int getRowCount()
	{
		// The fixed 2 counts the header row and the blank separator row.
		return project == null ? 0 :
				project.data.effects.mainSettings.getRowCount()
				+ project.data.effects.sampleStore.getRowCount()
				+ 2
				+ (summary != null ? 1 : 0);
	}

	public int getColumnCount()
	{
		// The column count comes from mainSettings alone, and it includes the label column.
		return project.data.effects.mainSettings.getColumnCount();
	}

	/**
	 * Returns -2 for the header, -1 for the summary, and otherwise a kind from 0 to 3 derived from
	 * the source row's style code; getCellStyle and getRowHeight2 depend on these values.
	 */
	public int getRowKind(int row)
	{
		int force = BaseTableModel.checkLevel;
		if (row == 0)
			return -2;
		else if (row == getRowCount() - 1 && summary != null)
			return -1;
		else {
			int parameterSize;
			row--;
			// When checkLevel is 0, a main row leaves the block right after reading its
			// mainSettings style; the blank separator row gets -10, and later rows read their
			// style from sampleStore.
			lookup: {
				if (row < project.data.effects.mainSettings.getRowCount()) {
					parameterSize = project.data.effects.mainSettings.getRowStyle(row);
					if (force == 0)
						break lookup;
				}
				if (row == project.data.effects.mainSettings.getRowCount()) {
					parameterSize = -10;
					if (force != 0)
						parameterSize = project.data.effects.sampleStore.getRowStyle(row - (project.data.effects.mainSettings.getRowCount() + 1));
				}
				else
					parameterSize = project.data.effects.sampleStore.getRowStyle(row - (project.data.effects.mainSettings.getRowCount() + 1));
			}

			// A style code ending in 2 is treated like the separator: 12 becomes -10. Java's %
			// keeps the sign, so -12 % 10 is -2 and is not caught here.
			if (parameterSize % 10 == 2)
				parameterSize = -10;

			// Integer division truncates toward zero, so -10 gives kind 0, anything from -9 to 9
			// gives kind 3, 10 to 19 kind 2 and every other value kind 1; for example 15 gives
			// kind 2 and 25 gives kind 1.
			switch (parameterSize / 10) {
			case -1:
				return 0;
			case 0:
				return 3;
			case 1:
				return 2;
			default:
				return 1;
			}
		}
	}

	public int getLeadingColumns()
	{
		return 0;
	}

	public int getRowSpan(int row)
	{
		return 0;
	}

	public int getIndent(int row)
	{
		return 0;
	}

	public int getRowHeight2(int row)
	{
		// Only kind 1 rows report 1 here; all others report 0.
		return getRowKind(row) == 1 ? 1 : 0;
	}


	public CellStyle getCellStyle(int row, int col)
	{
		int force = BaseTableModel.checkLevel;
		if (row == 0) {
			// Header cells use bold small text, left aligned in the label column and right aligned
			// elsewhere, since 2 and 4 are SwingConstants.LEFT and RIGHT.
			return new CellStyle(
				Color.black, Color.white,
				false, Fonts.smallBoldFont,
				col == 0 ? 2 : 4,
				col == 0 ? 0 : 1,
				0,
				col == 0 ? 0 : 1,
				1,
				Color.black,
				BorderFactory.createEmptyBorder(2, 2, 2, 2),
				""
			);
		}
		else if (row == getRowCount() - 1 && summary != null) {
			// The summary row is styled as one spanning, non-selectable cell in small text.
			CellStyle style = new CellStyle(Color.black, Color.white, 4);
			style.selectable = false;
			style.font = Fonts.smallFont;
			style.spans = true;
			style.spanStart = 0;
			style.spanCount = -1;
			return style;
		}
		else {
			// getRowKind takes the table row index, so it is called before the decrement below.
			int rowKind = getRowKind(row);
			if (force != 0)
				rowKind = 1;
			row--;

			CellStyle style = new CellStyle();
			style.selectable = false;
			style.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
			style.horizontalAlignment = col == 0 ? 2 : 4;
			style.setForeground(Color.black);

			// With checkLevel 0 each kind gets only its own settings: 0 plain white, 1 white with
			// top and right borders, 2 light gray band with top, bottom and right borders, 3 bold
			// on a darker gray; when checkLevel is nonzero the kind is forced to 1 and the cases
			// run on through 3.
			switch (rowKind) {
			case 0:
				style.font = Fonts.smallFont;
				style.setBackground(Color.white);
				if (force == 0)
					break;
			case 1:
				style.font = Fonts.smallFont;
				style.setBackground(Color.white);
				// From column 2 on, even-numbered columns are drawn in dark gray: columns 2, 4 and
				// 6 but not 1 or 3.
				if (col > 1 && col % 2 == 0)
					style.setForeground(Color.darkGray);
				style.borderTop = 1;
				style.borderRight = 1;
				if (force == 0)
					break;
			case 2:
				style.font = Fonts.smallFont;
				style.setBackground(new Color(0xEEEEEE));
				style.borderTop = 1;
				style.borderBottom = 1;
				style.borderRight = 1;
				if (force == 0)
					break;
			case 3:
				style.font = Fonts.smallBoldFont;
				style.setBackground(new Color(0xD9D9D9));
				style.borderTop = 1;
				style.borderBottom = 1;
				style.borderRight = 1;
				break;
			default:
				break;
			}

			return style;
		}
	}

	public int[] getValues()
	{
		return null;
	}

	public int getCount()
	{
		return 9500;
	}

	public void setValue(int val, Object param)
	{
		// Only the summary needs rebuilding, because rows and values are read from the stores on
		// each call.
		summary = project.data.midiConfig.formatString(this.key);
		fireTableStructureChanged();
	}

	/**
	 * Relative widths: 8 for the label column, then 3 and 2 for each pair of columns after it;
	 * with 5 columns the result is 8, 3, 2, 3, 2, and the loop checks i + 1 so it writes a pair
	 * only when both columns exist.
	 */
	public int[] getColumnIndices()
	{
		int force = BaseTableModel.checkLevel;
		int[] weights = new int[getColumnCount()];
		weights[0] = 8;
		for (int i = 1; i + 1 < weights.length; i += 2) {
			weights[i] = 3;
			if (force != 0)
				break;
			weights[i + 1] = 2;
			if (force != 0)
				break;
		}
		return weights;
	}

	public int getRowCount2()
	{
		return 1;
	}

	public TableModel getTableModel()
	{
		return this;
	}

	static Class loadClass(String s)
	{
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
	private static String DEOBFUSCATE(String s)
	{
		char[] ac = s.toCharArray();
		int i = 0;
		if (i < ac.length) do {
			char c = ac[i];
			char c1;
			switch (i % 5) {
			case 0:
				c1 = '0';
				break;

			case 1:
				c1 = '\037';
				break;

			case 2:
				c1 = '\021';
				break;

			case 3:
				c1 = '\023';
				break;

			default:
				c1 = '7';
				break;
			}
			ac[i] = (char) (c ^ c1);
			i++;
		}
		while (i < ac.length);
		return new String(ac);
	}
}
