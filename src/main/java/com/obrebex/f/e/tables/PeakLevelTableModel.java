/*
 * Backs a four-row Swing table in which each column after the label column shows one cell of the
 * current tempo row, using leftAmount from engineStore's first() and second(). The rows show each
 * amount, their difference, and the second as a percentage of the first, with column 0 holding
 * localized row names. Calling refresh tells listening tables to re-read every value.
 */
package com.obrebex.f.e.tables;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.PercentSuffixVerifier;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class PeakLevelTableModel extends AbstractTableModel {

	private ResourceBundle bundle;
	private AppContext context;

	public PeakLevelTableModel(AppContext context) {
		this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		
		this.context = context;
	}

	public int getRowCount() {
		return 4;
	}

	public int getColumnCount() {
		// The leading column holds row names and the rest follow cellsPerRow, e.g. 4 cells give 5
		// columns.
		return 1 +
			context.data.tempo.cellsPerRow;
	}

	public String getColumnName(int col) {
		if (col == 0) return "";
		// Uses the label set chosen by the context's position, so headers change when the position
		// does.
		return context.data.tempo.cellLabels[context.getPosition()][col - 1];
	}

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
		// From here col indexes cells, with table column 1 becoming cell 0.
		col--;

		switch (row) {
		case 0:
			return context.data.midiConfig.formatValue(context.data.effects.engineStore.first().leftAmount(col));
		case 1:
			return context.data.midiConfig.formatValue(context.data.effects.engineStore.second().leftAmount(col));
		// Both amounts are read once for rows 2 and 3; row 2 returns second minus first, e.g. 3
		// and 5 give 2.
		case 2:
		case 3:
			double first = context.data.effects.engineStore.first().leftAmount(col);
			double second = context.data.effects.engineStore.second().leftAmount(col);

			double diff = second - first;

			if (row == 2) {
				return context.data.midiConfig.formatValue(diff);
			}

			PercentSuffixVerifier f = new PercentSuffixVerifier();

			// Scales the ratio to percent, e.g. first 5 and second 3 give 60.
			return f.format(second * 100 / first);
		}
		// Any row other than 0 to 3 yields null.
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
				key = 120;
				break;
			case 1:
				key = 84;
				break;
			case 2:
				key = 39;
				break;
			case 3:
				key = 121;
				break;
			default:
				key = 74;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
