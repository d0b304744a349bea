/*
 * Draws every cell with one shared JLabel and ignores the value, selection, focus and position
 * passed in.
 */
package com.obrebex.ui.common;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LabelCellRenderer implements TableCellRenderer {
    /**
     * The label is protected so subclasses can set its text or look before it is returned.
     */
    protected JLabel label = new JLabel( "" );

    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
        return this.label;
    }
}
