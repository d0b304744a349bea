/*
 * Makes table cells render their text centered by reusing the default renderer's label and
 * changing only its horizontal alignment.
 */
package com.obrebex.ui.tuning;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CenteredCellRenderer extends DefaultTableCellRenderer {

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The cast holds because DefaultTableCellRenderer is itself a JLabel and returns itself from
    // this call.
    final JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    component.setHorizontalAlignment(SwingConstants.CENTER);
    return component;
  }
}
