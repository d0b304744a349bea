/*
 * Draws an Action-valued table cell as a JButton whose label and state come from that Action; it
 * only draws, and the matching editor handles the clicks.
 */
package com.obrebex.sequencer.table;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ActionCellRenderer implements TableCellRenderer {

	/**
	 * A fresh JButton is built on every paint call, and the selection and focus flags are ignored,
	 * so selected cells look the same as others.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Action action = (Action) value;
		return new JButton(action);
	}
}
