/*
 * Builds a Swing table model whose first column holds row labels and whose other columns hold one
 * formatted value per period of host.data.tempo, plus an optional footer row that spans the full
 * width. buildRows fills three parallel vectors: cell strings, row kinds and row levels. It reads
 * them from the current level page, from the primary and secondary nodes, and from nodes looked up
 * by name. The row getters index all three vectors by the same row number. The constructor
 * registers the model with host.engineState, and setValue refreshes the footer, rebuilds every row
 * and fires a structure change. getCellStyle maps each row kind to a font, a border set and a
 * background.
 */
package com.obrebex.ui.table3;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.levels.Levels;
import com.obrebex.node.ParamNode;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DetailTableModel extends AbstractTableModel implements ShiftTarget, CellStyleSource, RowFlags {
	//==Class Fields==
	static Class columnClass;

	//==Instance Fields==
	private AppContext host;
	/**
	 * Selects the locale for resource strings through LocaleProfile.indexOf, and also the
	 * localized node labels and the footer text.
	 */
	private String key;
	/**
	 * Parallel to rowTypes and rowLevels: element n of each vector describes table row n, so all
	 * three must always be appended together. Each element here is a String[] of columnCount
	 * entries, with slot 0 holding the label.
	 */
	protected Vector rows;
	/**
	 * Row kind from 0 to 5; it drives getCellStyle, getIndent and getRowHeight2. The footer is not
	 * stored here, and getRowType reports it as -1.
	 */
	protected Vector rowTypes;
	/**
	 * When non-null, the footer becomes one extra last row after the vectors, and getRowCount,
	 * getValueAt, getRowType, getRowSpan and getCellStyle each handle that row separately.
	 */
	protected String footer = null;
	/**
	 * Value returned by getRowSpan: 1 for header and section rows, 0 for data rows, 2 for blank
	 * spacer rows.
	 */
	protected Vector rowLevels;
	/**
	 * Holds -1 until buildRows runs, then the number of periods plus one label column.
	 */
	int columnCount = -1;

	public DetailTableModel(AppContext host, String key) {
		this.host = host;
		this.key = key;
		this.footer = host.data.midiConfig.formatString(key);
		this.buildRows();
		host.engineState.add(this);
	}

	protected void buildRows() {
		ResourceBundle res = ResourceBundle.getBundle(decode(""), LocaleProfile.locales[LocaleProfile.indexOf(key)]);
		// The vectors are recreated, so a second call replaces the earlier rows instead of
		// appending to them.
		rows = new Vector(15, 15);
		rowTypes = new Vector(15, 15);
		rowLevels = new Vector(15, 15);
    
		int numberOfColumns = host.data.tempo.totalMonths;
		// For example, 12 periods give 13 columns: column 0 is the label and period i sits in
		// column i + 1.
		columnCount = numberOfColumns + 1;
    
		String[] row;

		ParamNode group = host.data.effects.sequenceStore.findNode(decode(""));

		double[] parts = new double[numberOfColumns];
		parts[0] = group.values[0] - group.getOffset();
		for (int i = 1; i < numberOfColumns; i++) {
			parts[i] = group.values[i] - group.values[i - 1];
		}
    
		// Header row (kind 3, level 1) that shows the short title of each period above its value
		// column.
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.tempo.shortTitles[i];
		}
		rows.add(row);
		rowTypes.add(new Integer(3));
		rowLevels.add(new Integer(1));

		Levels levels = host.data.effects.engineStore.getCurrentPage();

		// These three data rows come from the current level page: the left value, left minus
		// right, and the left amount, one per period.
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.midiConfig.formatValue(levels.leftValue(i));
		}
		rows.add(row);
		rowTypes.add(new Integer(1));
		rowLevels.add(new Integer(0));

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.midiConfig.formatValue(levels.leftValue(i) - levels.rightValue(i));
		}
		rows.add(row);
		rowTypes.add(new Integer(1));
		rowLevels.add(new Integer(0));

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.midiConfig.formatValue(host.data.effects.engineStore.getCurrentPage().leftAmount(i));
		}
		rows.add(row);
		rowTypes.add(new Integer(1));
		rowLevels.add(new Integer(0));
    
		// Spacer row: the array is never filled, so getValueAt returns null for each of its cells.
		row = new String[numberOfColumns + 1];
		rows.add(row);
		rowTypes.add(new Integer(0));
		rowLevels.add(new Integer(2));

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.tempo.shortTitles[i];
		}
		rows.add(row);
		rowTypes.add(new Integer(3));
		rowLevels.add(new Integer(1));
    
		// Section label row that fills only its first cell; its value cells stay null.
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		rows.add(row);
		rowTypes.add(new Integer(0));
		rowLevels.add(new Integer(1));

		ParamNode left = host.data.effects.sequenceStore.getPrimary();

		// Adds one kind-1 row per child of the primary node, labelled with the child's localized
		// name and showing its per-period values; a node without children adds no rows here.
		for (int j = 0; j < left.getChildCount(); j++) {
			ParamNode sub = (ParamNode)left.getChildAt(j);

			row = new String[numberOfColumns + 1];
			row[0] = ((ParamNode)left.getChildAt(j)).localize(key);
			for (int i = 0; i < numberOfColumns; i++) {
				row[i + 1] = host.data.midiConfig.formatValue(sub.values[i]);
			}
			rows.add(row);
			rowTypes.add(new Integer(1));
			rowLevels.add(new Integer(0));
		}
    
		// Kind-2 total row built from the primary node's own values; getCellStyle gives it a top
		// border of 2 and getRowHeight2 returns 2 for it.
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.midiConfig.formatValue(left.values[i]);
		}
		rows.add(row);
		rowTypes.add(new Integer(2));
		rowLevels.add(new Integer(0));

		row = new String[numberOfColumns + 1];
		rows.add(row);
		rowTypes.add(new Integer(0));
		rowLevels.add(new Integer(2));
    
		// Kind-5 section label, which getCellStyle styles with no borders.
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		rows.add(row);
		rowTypes.add(new Integer(5));
		rowLevels.add(new Integer(1));

		ParamNode right = host.data.effects.sequenceStore.getSecondary();

		for (int j = 0; j < right.getChildCount(); j++) {
			ParamNode sub = (ParamNode)right.getChildAt(j);

			row = new String[numberOfColumns + 1];
			row[0] = ((ParamNode)right.getChildAt(j)).localize(key);
			for (int i = 0; i < numberOfColumns; i++) {
				row[i + 1] = host.data.midiConfig.formatValue(sub.values[i]);
			}
			rows.add(row);
			rowTypes.add(new Integer(1));
			rowLevels.add(new Integer(0));
		}

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.midiConfig.formatValue(right.values[i]);
		}
		rows.add(row);
		rowTypes.add(new Integer(2));
		rowLevels.add(new Integer(0));

		row = new String[numberOfColumns + 1];
		rows.add(row);
		rowTypes.add(new Integer(0));
		rowLevels.add(new Integer(2));
    
		// Closing header, followed by the kind-4 summary row, which is drawn bold with a bottom
		// border.
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.tempo.shortTitles[i];
		}
		rows.add(row);
		rowTypes.add(new Integer(3));
		rowLevels.add(new Integer(1));
    
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
    
		ParamNode all = host.data.effects.sequenceStore.findNode(decode(""));

		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.midiConfig.formatValue(all.values[i]);
		}
		rows.add(row);
		rowTypes.add(new Integer(4));
		rowLevels.add(new Integer(0));
	}

	public int getRowCount() {
		// For example, 20 stored rows plus a footer give 21 rows, and index 20 is the footer.
		return rows.size() + ((footer == null) ? 0 : 1);
	}

	public Class getColumnClass(int columnIndex) {
		return (columnClass == null)
			? columnClass = String.class
			: columnClass;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if ((footer != null) && (rowIndex == getRowCount() - 1)) {
			return footer;
		}
		return ((String[])rows.elementAt(rowIndex))[columnIndex];
	}

	public int getRowType(int rowIndex) {
		if ((footer != null) && (rowIndex == getRowCount() - 1)) {
			return -1;
		}
		return (Integer)rowTypes.elementAt(rowIndex);
	}

	public int getMaxRowType() {
		return 5;
	}

	public int getRowSpan(int rowIndex) {
		if ((footer != null) && (rowIndex == getRowCount() - 1)) {
			return 0;
		}
		return (Integer)rowLevels.elementAt(rowIndex);
	}

	public int getIndent(int rowIndex) {
		// Kind-0 rows, meaning the spacers and the first section label, report -1; the footer's
		// kind is -1, so it falls to 0.
		if (getRowType(rowIndex) == 0) {
			return -1;
		} else {
			return 0;
		}
	}

	public int getRowHeight2(int rowIndex) {
		if (getRowType(rowIndex) == 1) {
			return 1;
		} else if (getRowType(rowIndex) == 2) {
			return 2;
		} else if (getRowType(rowIndex) == 3) {
			return 1;
		} else {
			return 0;
		}
	}

	public int[] getValues() {
		return null;
	}

	public int getCount() {
		return 9500;
	}

	/**
	 * Both arguments are ignored and the footer and every row are regenerated from host data. A
	 * structure change is fired rather than a data change because columnCount can differ after the
	 * rebuild.
	 */
	public void setValue(int cellPartType, Object event) {
		footer = host.data.midiConfig.formatString(key);
		this.buildRows();
		fireTableStructureChanged();
	}

	public CellStyle getCellStyle(int rowIndex, int columnIndex) {
		if ((rowIndex == getRowCount() - 1) && (footer != null)) {
			// The footer is drawn bold on white and spans from column 0 with spanCount -1.
			CellStyle ta = new CellStyle(Color.black, Color.white, 4);
			ta.selectable = false;
			ta.font = Fonts.smallBoldFont;
			ta.spans = true;
			ta.spanStart = 0;
			ta.spanCount = -1;
			return ta;
		}
		CellStyle ta = new CellStyle();
		ta.selectable = false;
		ta.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
		// The label column gets alignment code 2 and the period columns get code 4.
		ta.horizontalAlignment = (columnIndex == 0) ? 2 : 4;
		ta.setForeground(Color.black);
		// The footer case has already returned, so rowIndex lies within the vectors here; a kind
		// outside 0 to 5 keeps only the defaults set above.
		switch (((Integer)rowTypes.elementAt(rowIndex)).intValue()) {
			case 0:
				ta.font = Fonts.smallBoldFont;
				ta.borderTop = 1;
				ta.setBackground(Color.white);
				break;
      
			case 1:
				ta.font = Fonts.smallFont;
				ta.borderTop = 1;
				ta.borderRight = 1;
				ta.setBackground(Color.white);
				break;
      
			case 2:
				ta.font = Fonts.smallFont;
				ta.borderTop = 2;
				ta.borderRight = 1;
				ta.setBackground(Color.white);
				break;
      
			case 3:
				ta.font = Fonts.smallFont;
				ta.borderTop = 1;
				ta.borderRight = 1;
				ta.setBackground(new Color(0xd9d9d9));
				break;
      
			case 4:
				ta.font = Fonts.smallBoldFont;
				ta.borderTop = 1;
				ta.borderBottom = 1;
				ta.borderRight = 1;
				ta.setBackground(Color.white);
				break;
      
			case 5:
				ta.font = Fonts.smallFont;
				ta.setBackground(Color.white);
		}
		return ta;
	}

	public int[] getColumnIndices() {
		int[] widths = new int[getColumnCount()];
		// The label column is 300 wide and each period column 150; the array length follows
		// getColumnCount, so it is only meaningful after buildRows has run.
		widths[0] = 300;
		for (int i = 1; i < widths.length; i++) {
			widths[i] = 150;
		}
		return widths;
	}

	public TableModel getTableModel() {
		return this;
	}

	public int getRowCount2() {
		return 2;
	}

	/**
	 * Wraps a ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause.
	 */
	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Undoes the XOR masking of the class's embedded strings
	private static String decode(String s) {
		// Works on a copy of the characters, and the mask cycles by position modulo 5, so
		// characters 0 and 5 share a mask. An empty input skips the guarded loop and returns an
		// empty string.
		char[] chars = s.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 102;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 10;
					break;
				default:
					mask = 7;
					break;
			}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
