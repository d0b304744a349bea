/*
 * Table cell renderer that right-aligns the label made by the default renderer. While
 * AppContext.debugEnabled is set, it also increments CreditInfoDialog.counter once for every cell
 * it renders.
 */
package com.obrebex.finplan.loan.ui;

import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.KreditDialog;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RightAlignedCellRenderer extends DefaultTableCellRenderer {
    private final KreditDialog dialog;

    RightAlignedCellRenderer(KreditDialog dialog) {
        this.dialog = dialog;
    }

    public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The count is read before super renders, so the stored value is that snapshot plus one; a
        // counter of 4 becomes 5 for this cell.
        int count = CreditInfoDialog.counter;
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Only JLabel results are realigned, and other component types are returned unchanged.
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);
        }
        if (AppContext.debugEnabled) {
            CreditInfoDialog.counter = count + 1;
        }
        return c;
    }
}
