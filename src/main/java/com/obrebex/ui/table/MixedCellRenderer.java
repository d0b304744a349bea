/*
 * Picks the component that draws each cell of the contents table, based on the row type that
 * ProgramTableModel reports. Type 0 rows use a bold 16-point text area spanning three columns from
 * column 0. Type 1 rows use a 13-point area spanning columns 0 and 1, with column 2 shown as a
 * label. Other rows show column 1 in a 10-point area and every other column in the label. One
 * label and three renderers are shared by all cells, so each returned component is reconfigured by
 * the next call.
 */
package com.obrebex.ui.table;

import com.obrebex.engine.AppContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class MixedCellRenderer implements TableCellRenderer {
    protected ProgramTableModel tableModel;
    protected JLabel label;
    protected TextAreaCellRenderer titleRenderer;
    protected TextAreaCellRenderer itemRenderer;
    protected TextAreaCellRenderer subItemRenderer;

    public MixedCellRenderer(ProgramTableModel model) {
        boolean stop = ProgramTableModel.stopFlag;
        this.tableModel = null;
        this.tableModel = model;
        Font font = new Font(decrypt(""), 0, 10);
        this.label = new JLabel();
        // 4 and 3 are SwingConstants.RIGHT and BOTTOM, so the label text sits in the lower right
        // corner of its cell.
        this.label.setHorizontalAlignment(4);
        this.label.setVerticalAlignment(3);
        this.label.setFont(font);
        // The arguments are the number of spanned columns and the first column; font style 1 is
        // Font.BOLD.
        this.titleRenderer = new TextAreaCellRenderer(3, 0);
        this.titleRenderer.setFont(font.deriveFont(1, 16.0F));
        Border border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        this.titleRenderer.setBorder(border);
        this.itemRenderer = new TextAreaCellRenderer(2, 0);
        this.itemRenderer.setFont(font.deriveFont(13.0F));
        border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        this.itemRenderer.setBorder(border);
        this.subItemRenderer = new TextAreaCellRenderer(1, 1);
        this.subItemRenderer.setFont(font);
        border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        this.subItemRenderer.setBorder(border);
        if(stop) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }

    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        int rowType = this.tableModel.getRowType(row);
        if(rowType == 0) {
            return this.titleRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else if(rowType == 1) {
            if(column == 2) {
                // The label reads value.toString(), so these cells need a non-null value; the
                // model fills every cell with a string.
                this.label.setText(value.toString());
                return this.label;
            } else {
                return this.itemRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        } else if(column == 1) {
            return this.subItemRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else {
            this.label.setText(value.toString());
            return this.label;
        }
    }

    // Decodes the scrambled string constants.
    private static String decrypt(String e) {
        char[] chars = e.toCharArray();
        int i = 0;

        if (i < chars.length) do {
            int key;
            switch(i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 9;
            }

            chars[i] = (char)(chars[i] ^ key);
            ++i;
        } while(i < chars.length);

        return new String(chars);
    }
}
