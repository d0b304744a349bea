/*
 * A wrapping text area that lets one logical cell span columnSpan table columns, starting at
 * startColumn. setBounds widens it to the summed width of those columns. paint shifts the drawing
 * left by the widths of the spanned columns that come before the column being painted, so each
 * real cell shows its own slice and neighbouring cells join into one block of text.
 * getTableCellRendererComponent must run before setBounds and paint, since both read the table and
 * column index it stores.
 */
package com.obrebex.ui.table;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

public class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {
    protected int columnIndex;
    /**
     * Set by each getTableCellRendererComponent call; setBounds and paint dereference it.
     */
    protected JTable table = null;
    protected int columnSpan = 0;
    protected int startColumn = 0;

    public TextAreaCellRenderer(int columnSpan, int startColumn) {
        super();
        this.setLineWrap(true);
        this.setWrapStyleWord(true);
        this.columnSpan = columnSpan;
        this.startColumn = startColumn;
    }

    public void setBounds(int x, int y, int width, int height) {
        boolean stop = ProgramTableModel.stopFlag;
        int spanWidth = 0;
        int column = this.startColumn;

        // With columns 0 and 1 at 30 and 480 pixels, a span of 2 from column 0 gives a width of
        // 510, whatever width the table asked for.
        while(column < this.startColumn + this.columnSpan) {
            spanWidth += this.table.getColumnModel().getColumn(column).getWidth();
            ++column;
            if(stop) {
                return;
            }

            if(stop) {
                break;
            }
        }

        super.setBounds(x, y, spanWidth, height);
    }

    // shifts the text so each column paints its own slice of the spanning cell
    public void paint(Graphics g) {
        boolean stop = ProgramTableModel.stopFlag;
        int offset = 0;
        int column = this.startColumn;

        while(column < this.columnIndex) {
            offset += this.table.getColumnModel().getColumn(column).getWidth();
            ++column;
            if(stop) {
                return;
            }

            if(stop) {
                break;
            }
        }

        // When painting column 1 with column 0 at 30 pixels, the text moves 30 pixels left, so the
        // part already shown in column 0 falls outside the cell.
        g.translate(-1 * offset, 0);
        super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value renders as empty text rather than failing.
        if(value != null) {
            this.setText(value.toString());
            if(ProgramTableModel.stopFlag) {
                this.setText("");
            }
        } else {
            this.setText("");
        }

        this.columnIndex = column;
        this.table = table;
        return this;
    }
}
