/*
 * Renders table cells with the stock Swing default renderer and then right-aligns the result;
 * TreeTablePanel installs it as the String-column renderer of each of its tree tables.
 */
package com.obrebex.ui.tabs2;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RightAlignedCellRenderer extends DefaultTableCellRenderer {

    private final TreeTablePanel outer;

    RightAlignedCellRenderer(TreeTablePanel outerFrame) {
        outer = outerFrame;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The type check guards the cast; the default renderer is itself a JLabel, so the
        // alignment is applied.
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return c;
    }

}
