/*
 * Sets up a borderless, gridless PrintableTable showing a ProgramTableModel at a fixed width. The
 * three column widths are fixed shares of that width. Each row's height is measured by wrapping
 * the row's column-1 text in a JTextArea with that row type's font. The table's size is then set
 * to the width by the sum of the row heights.
 */
package com.obrebex.ui.table;

import com.obrebex.engine.AppContext;
import com.obrebex.printing.PrintableTable;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class ResizableTable extends PrintableTable {
    private AppContext project;
    public ProgramTableModel programModel;
    /**
     * Shares of the total width for columns 0, 1 and 2; they sum to 1.
     */
    protected double[] columnRatios = new double[] { 0.05D, 0.8D, 0.15D};
    /**
     * Truncated pixel widths; width 601 gives 30, 480 and 90, because 30.05, 480.8 and 90.15 are
     * cut down.
     */
    protected int[] columnWidths = new int[3];
    static Class columnClass;

    public ResizableTable(AppContext sequence, int width) {
        boolean stop = ProgramTableModel.stopFlag;
        this.project = sequence;
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.setShowGrid(false);
        this.setIntercellSpacing(new Dimension(0, 0));
        this.programModel = new ProgramTableModel(this.project);
        this.setModel(this.programModel);
        Class key = columnClass == null ? (columnClass = String.class) : columnClass;
        // The MixedCellRenderer is registered for String, the class the model reports for every
        // column.
        this.setDefaultRenderer(key, new MixedCellRenderer(this.programModel));
        int n = 0;

        while(true) {
            if(n < 3) {
                this.columnWidths[n] = (int)(width * this.columnRatios[n]);
                ++n;
                if(stop) {
                    break;
                }

                if(!stop) {
                    continue;
                }
            }

            // Row heights depend on columnWidths, so resizeRows runs only after the loop above
            // fills them.
            this.resizeRows();
            // n is reset and reused to sum the row heights into the table's height.
            n = 0;
            break;
        }

        int row = 0;

        while(true) {
            if(row < this.getRowCount()) {
                n += this.getRowHeight(row);
                ++row;
                if(stop) {
                    break;
                }

                if(!stop) {
                    continue;
                }
            }

            this.setSize(width, n);
            break;
        }

        int column = 0;

        while(column < 3) {
            // Columns get the computed widths so that TextAreaCellRenderer's spans match the
            // widths resizeRows measured against.
            this.getColumnModel().getColumn(column).setWidth(this.columnWidths[column]);
            ++column;
            if(stop) {
                break;
            }
        }

        if(AppContext.debugEnabled) {
            ProgramTableModel.stopFlag = !stop;
        }

    }

    public void resizeRows() {
        JTextArea area = new JTextArea();
        area.setLineWrap(true);
        Font[] fonts = new Font[3];
        // Fonts are indexed by row type and match MixedCellRenderer: 0 is bold 16-point, 1 is
        // plain 13-point, 2 is plain 10-point.
        fonts[2] = new Font(decrypt(""), 0, 10);
        fonts[1] = fonts[2].deriveFont(13.0F);
        fonts[0] = fonts[2].deriveFont(1, 16.0F);
        int row = 0;

        while(row < this.getRowCount()) {
            int textWidth = this.columnWidths[1];
            // title rows span all three columns, item rows the first two
            switch(this.programModel.getRowType(row)) {
                // Case 0 falls through into case 1, so title rows add both outer columns; at width
                // 600, title rows measure at 600, type 1 rows at 510 and item rows at 480.
                case 0:
                    textWidth += this.columnWidths[2];
                case 1:
                    textWidth += this.columnWidths[0];
                    break;
                default:
                    break;
            }

            area.setFont(fonts[this.programModel.getRowType(row)]);
            // The width sets the wrap point; the height of 100 is provisional, and the preferred
            // size then reflects the wrapped lines.
            area.setSize(textWidth, 100);
            area.setText(this.getValueAt(row, 1).toString());
            // Three pixels are added as padding below the measured text.
            this.setRowHeight(row, area.getPreferredScrollableViewportSize().height + 3);
            ++row;
            if(ProgramTableModel.stopFlag) {
                break;
            }
        }

    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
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
                    key = 80;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 101;
            }

            chars[i] = (char)(chars[i] ^ key);
            ++i;
        } while(i < chars.length);

        return new String(chars);
    }
}
