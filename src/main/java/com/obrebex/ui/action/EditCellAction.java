/*
 * Starts editing the table's selected cell when fired, but only while the table has focus and that
 * cell accepts edits.
 */
package com.obrebex.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
* Action that puts a table cell in edit mode.
*/
public class EditCellAction extends AbstractAction {

    public static int editCount = 0;
    private JTable table;

    public EditCellAction(JTable table) {
        this.table = table;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (table.hasFocus()) {
            int row = table.getSelectedRow();
            int column = table.getSelectedColumn();
            // Either index is -1 when nothing is selected, so no edit starts then.
            if (row != -1 && column != -1 && table.isCellEditable(row,column)) {
                table.editCellAt(row, column);
            }
        }
    }

}
