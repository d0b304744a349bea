/*
 * Renders each table cell as a newly built, centered, opaque JLabel. The label's colors, font and
 * border come from UIManager entries looked up under keys produced by the private decode helper.
 * When the table's model is a ColumnNameProvider and SwingUtils.tooltipFlag is zero, the label
 * shows the column's name as its tooltip; in every other case the tooltip is cleared.
 */
package com.obrebex.swing;

import com.obrebex.swing.table.ColumnNameProvider;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

class LabelCellRenderer implements TableCellRenderer {
    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {
        // A null cell value shows as an empty label instead of failing on toString.
        JLabel label = new JLabel(value != null ? value.toString() : "");
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setBackground(UIManager.getColor(decode("")));
        label.setForeground(UIManager.getColor(decode("")));
        label.setFont(UIManager.getFont(decode("")));
        label.setBorder(UIManager.getBorder(decode("")));
        
        // The model, not the table, supplies the tooltip text, so the column index passed in goes
        // to the provider unchanged.
        if (table.getModel() instanceof ColumnNameProvider) {
            label.setToolTipText(((ColumnNameProvider) table.getModel()).getColumnName(column));
            
            // A nonzero tooltipFlag falls through and overwrites the tooltip just set, so this one
            // static flag turns column tooltips off for every table using this renderer.
            if (SwingUtils.tooltipFlag == 0) {
                return label;
            }
        }
        
        label.setToolTipText("");
        return label;
    }
    
    /**
     * Decodes obfuscated strings at runtime.
     *
     * @param value the string to decode
     * @return the decoded string
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int length = chars.length;
        int i = 0;
        
        // A one-character input goes straight to transforming index 0; any other length checks the
        // bound first, so an empty input returns at once without touching chars.
        boolean firstPass = length == 1 ? false : true;

        while (true) {
            if (firstPass) {
                if (i >= length) {
                    return new String(chars);
                }
                firstPass = false;
                continue;
            }

            // Each position is XORed with the key for its index; getKey works on index % 5, so
            // index 5 uses the same key as index 0.
            chars[i] = (char) (chars[i] ^ getKey(i));
            i++;
            if (length != 0) {
                firstPass = true;
            } else {
                chars = value.toCharArray();
                length = chars.length;
            }
        }
    }

    /**
     * Gets the XOR key based on character position.
     *
     * @param index the character index
     * @return the XOR key for this position
     */
    private static int getKey(int index) {
        switch (index % 5) {
            case 0:
                return 46;
            case 1:
                return 111;
            case 2:
                return 64;
            case 3:
                return 116;
            default:
                return 73;
        }
    }
}
