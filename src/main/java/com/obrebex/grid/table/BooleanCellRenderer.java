/*
 * Renders table cells. Boolean values get a new centred JCheckBox, coloured from UIManager keys
 * according to selection and focus. Every other value goes through the default label renderer,
 * which is then aligned (left in column 0, right elsewhere) and recoloured for read-only, selected
 * or focused state. All UIManager keys are strings passed through the local decode helper.
 */
package com.obrebex.grid.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class BooleanCellRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// When TreeTableModel.DEBUG is false, each branch below returns as soon as it has set its
		// colours. When it is true, execution falls through and later steps overwrite earlier
		// ones.
		boolean flag = TreeTableModel.DEBUG;
		if (value instanceof Boolean) {
			// A new checkbox is created on every call, so colours or borders set for one cell are
			// never carried into another.
			JCheckBox checkBox = new JCheckBox();
			checkBox.setSelected(((Boolean) value).booleanValue());
			// 0 is SwingConstants.CENTER.
			checkBox.setHorizontalAlignment(0);
			if (isSelected) {
				if (hasFocus) {
					// A selected cell with focus takes its foreground, background and border from
					// UIManager.
					checkBox.setForeground(UIManager.getColor(decode("")));
					checkBox.setBackground(UIManager.getColor(decode("")));
					checkBox.setBorder(UIManager.getBorder(decode("")));
					if (!flag) {
						return checkBox;
					}
				}

				// A selected cell without focus takes a different pair of UIManager colours and
				// keeps the checkbox's default border.
				checkBox.setForeground(UIManager.getColor(decode("")));
				checkBox.setBackground(UIManager.getColor(decode("")));
				if (!flag) {
					return checkBox;
				}
			}

			// Unselected cells use the table's own colours.
			checkBox.setBackground(table.getBackground());
			checkBox.setForeground(table.getForeground());
			return checkBox;
		}

		// Non-Boolean values use DefaultTableCellRenderer, which returns this renderer itself as
		// the JLabel. Because one label serves every cell, each path below must set the foreground
		// explicitly.
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		if (component instanceof JLabel) {
			// 2 is SwingConstants.LEFT and 4 is RIGHT. With DEBUG set, column 0 ends up
			// right-aligned like the others.
			if (column == 0) {
				((JLabel) component).setHorizontalAlignment(2);
				if (flag) {
					((JLabel) component).setHorizontalAlignment(4);
				}
			} else {
				((JLabel) component).setHorizontalAlignment(4);
			}

			// read-only value columns are greyed out
			if (column > 2 && !table.isCellEditable(row, column)) {
				// Grey applies only past column 2 and only when the table reports the cell as not
				// editable. With DEBUG false it returns here, so selection colours never replace
				// the grey.
				component.setForeground(Color.gray);
				if (!flag) {
					return component;
				}
			}

			// As in the checkbox branch, focused and unfocused selected cells read different
			// UIManager colour keys.
			if (isSelected) {
				if (hasFocus) {
					component.setForeground(UIManager
							.getColor(decode("")));
					if (!flag) {
						return component;
					}
				}

				component.setForeground(UIManager.getColor(decode("")));
				if (!flag) {
					return component;
				}
			}

			// Resets the foreground for unselected cells, since the shared label still holds
			// whatever colour the previous cell set.
			component.setForeground(table.getForeground());
		}

		return component;
	}

	// XOR-descrambles an embedded string
	private static String decode(String value) {
		// XORs each character with one of five fixed keys, chosen by the character's index modulo
		// 5. The key sequence therefore repeats every five characters, and applying the same
		// routine twice restores the input.
		char[] chars = value.toCharArray();
		int index = 0;

		if (index < chars.length) do {
			int key;
			switch (index % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 14;
				break;
			}

			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);

		return new String(chars);
	}
}
