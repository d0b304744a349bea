/*
 * A label renderer that centres column 0 and right-aligns the rest, with text and colours coming
 * from DefaultTableCellRenderer.
 */
package com.obrebex.grid.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ValueCellRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		if (component instanceof JLabel) {
			// With TreeTableModel.DEBUG false, the centred alignment (0) is kept; otherwise the
			// right alignment (4) below overrides it.
			if (column == 0) {
				((JLabel) component).setHorizontalAlignment(0);
				if (!TreeTableModel.DEBUG) {
					return component;
				}
			}

			((JLabel) component).setHorizontalAlignment(4);
		}

		return component;
	}
}
