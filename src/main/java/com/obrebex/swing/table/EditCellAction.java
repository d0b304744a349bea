package com.obrebex.swing.table;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * Action that starts editing the <code>JTable</code>'s currently selected
 * cell, if the table has focus and that cell is editable.
 */
public class EditCellAction extends AbstractAction {

	private JTable table;

	public EditCellAction(JTable table) {
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (table.hasFocus()) {
			int row = table.getSelectedRow();
			int col = table.getSelectedColumn();
			if (row == -1 || col == -1)
				return;
			if (!table.isCellEditable(row, col))
				return;
			table.editCellAt(row, col);
		}
	}
}
