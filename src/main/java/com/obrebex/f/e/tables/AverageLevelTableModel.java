/*
 * Feeds a Swing table that compares, for each cell of the current tempo row, leftValue from the
 * engine store's first() and second() entries. Column 0 carries four localized row labels, and
 * each later column maps to one cell. The rows give first, second, their difference, and second as
 * a percent of first. Callers invoke refresh after the data changes so attached tables reload.
 */
package com.obrebex.f.e.tables;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.PercentSuffixVerifier;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class AverageLevelTableModel extends AbstractTableModel {

	private ResourceBundle bundle;
	private AppContext context;
	public static boolean visible = false;
	public AverageLevelTableModel(AppContext context) {
		this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		this.context = context;
	}

	@Override
	public int getRowCount() {
		return 4;
	}

	@Override
	public int getColumnCount() {
		// One label column plus one column per cell in a row, so 8 cells per row give 9 columns.
		return 1 + context.data.tempo.cellsPerRow;
	}

	@Override
	public String getColumnName(int col) {
		if (col == 0) return "";
		// Header labels follow the context's current position, offset by one to skip the label
		// column.
		return context.data.tempo.cellLabels[context.getPosition()][col - 1];
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			switch (row) {
			case 0:
				return bundle.getString(decode(""));
			case 1:
				return bundle.getString(decode(""));
			case 2:
				return bundle.getString(decode(""));
			case 3:
				return bundle.getString(decode(""));
			}
		}
		// Drops the label column so that table column 1 reads cell 0.
		col--;

		switch (row) {
		case 0:
			return context.data.midiConfig.formatValue(context.data.effects.engineStore.first().leftValue(col));
		case 1:
			return context.data.midiConfig.formatValue(context.data.effects.engineStore.second().leftValue(col));
		case 2:
		// Rows 2 and 3 share the fetch of both values and differ only in how they combine them.
		case 3:
			double first = context.data.effects.engineStore.first().leftValue(col);
			double second = context.data.effects.engineStore.second().leftValue(col);

			double diff = second - first;

			if (row == 2) {
				return context.data.midiConfig.formatValue(diff);
			}

			PercentSuffixVerifier f = new PercentSuffixVerifier();

			// Second relative to first as a percentage, e.g. first 4 and second 5 give 125.
			return f.format(second * 100 / first);
		}
		// Rows outside 0 to 3 fall through to null.
		return null;
	}

	public void refresh() {
		fireTableDataChanged();
	}

	// XORs each character with a repeating five-value key
	private static String decode(String input) {
		char[] chars = input.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			char key;
			switch (i % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 79;
				break;
			case 2:
				key = 84;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 5;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
