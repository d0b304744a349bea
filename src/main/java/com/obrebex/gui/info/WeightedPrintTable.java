/*
 * Shows a table of four or more columns whose rows grow to fit word-wrapped text, and builds a
 * weighted-width copy for printing. An off-screen JTextArea sized to each cell's column width
 * reports the wrapped height, and the tallest cell fixes the row height. Width changes reach
 * updateRowHeights through componentResized, which first snapshots the column widths; changed
 * heights end in one flush of the RichTextDocument. Printing uses a CachedTableModel over the same
 * InfoTableModel, with columns split 20, 30, 20 and 30 percent of the printable width. The static
 * toggle read here lives in EqualWidthPrintTable.
 */
package com.obrebex.gui.info;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.common.CachedTableModel;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.PrintableTable;
import com.obrebex.ui.common.RowListener;
import com.obrebex.swing.table.StyledCellRenderer;
import com.obrebex.ui.table2.ColumnWidthModel;
import com.obrebex.ui.RichTextDocument;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

public class WeightedPrintTable extends JTable implements RowListener, ComponentListener, PrintableTable {

    private AppContext hostContext;
    /**
     * Set through setListener; null means row height changes go unreported.
     */
    private RichTextDocument heightListener = null;
    int[] columnWidths = {};
    InfoTableModel tableModel = null;

    /**
     * Holds the width of the last handled resize; -1 makes sure the first event is not skipped.
     */
    protected int lastWidth = -1;
    /**
     * A hidden text area used only to ask how tall a piece of wrapped text would be at a given
     * width.
     */
    protected JTextArea measuringArea;
    /**
     * Snapshot of column widths; null until the first width change, unless updateRowHeights fills
     * it first.
     */
    protected int[] widths = null;

    public WeightedPrintTable(AppContext context, String stringData) {
        this.addComponentListener(this);
        this.hostContext = context;
        this.measuringArea = new JTextArea();
        this.measuringArea.setFont(Fonts.smallFont);
        this.measuringArea.setLineWrap(true);
        this.measuringArea.setWrapStyleWord(true);
        this.measuringArea.setMargin(new Insets(3, 3, 3, 3));


        ColumnWidthModel columnModel = new ColumnWidthModel(columnWidths, null);
        // The model gets this table as its second argument, next to the host context and the
        // string data.
        tableModel = new InfoTableModel(context, this, stringData);

        this.setColumnModel(columnModel);
        this.setModel(tableModel);
        // Cells whose column class is String, as returned by par(), are painted by
        // StyledCellRenderer.
        this.setDefaultRenderer(par(), new StyledCellRenderer(tableModel));
        this.setShowHorizontalLines(false);
        this.setShowVerticalLines(false);
        this.setIntercellSpacing(new Dimension(0, 0));
    }

    public void setListener(RichTextDocument listener) {
        this.heightListener = listener;
    }

    /**
     * Height-only changes, such as those that follow new row heights, do not start another
     * measuring pass.
     */
    public void componentResized(ComponentEvent event) {
        if (lastWidth != this.getSize().width) {
            lastWidth = this.getSize().width;
            // Recreated on each width change so that it always matches the current column count.
            widths = new int[getColumnCount()];
            for (int i = 0; i < widths.length; i++) {
                widths[i] = getColumnModel().getColumn(i).getWidth();
                if (EqualWidthPrintTable.toggle) {
                    return;
                }
            }
            updateRowHeights();
        }
    }

    /**
     * Sets each row to the height of its tallest wrapped cell and tells heightListener only when
     * at least one row changed.
     */
    public void updateRowHeights() {
        boolean prevToggle = EqualWidthPrintTable.toggle;
        InfoTableModel model = (InfoTableModel) this.getModel();

        boolean dirty = false;
        // Lets this method run before componentResized has ever captured widths.
        if (widths == null) {
            widths = new int[getColumnCount()];
            for (int i = 0; i < widths.length; i++) {
                widths[i] = getColumnModel().getColumn(i).getWidth();
                if (prevToggle) {
                    dirty = true;
                    break;
                }
            }
        }

        for (int row = 0; row < getRowCount(); row++) {
            // Any measured height is at least 0, so the first column always sets the maximum.
            int maxHeight = -1;
            if (prevToggle) {
                return;
            }
            for (int column = 0; column < getColumnCount(); column++) {
                // cells of type 3 are measured across columns 1 to 3
                if (model.apply(row, column) == 3) {
                    // Unlike EqualWidthPrintTable, only type 3 spans here; with widths 60, 90, 60
                    // and 90 it is measured at 240.
                    int newWidth = widths[1] + widths[2] + widths[3];
                    // Line wrapping follows this width; the 100 height is a placeholder that the
                    // preferred height replaces.
                    measuringArea.setSize(newWidth, 100);
                    if (prevToggle) {
                        measuringArea.setSize(widths[column], 100);
                    }
                } else {
                    measuringArea.setSize(widths[column], 100);
                }
                if (getValueAt(row, column) != null) {
                    measuringArea.setText(getValueAt(row, column).toString());
                    if (prevToggle) {
                        measuringArea.setText("");

                    }
                } else {
                    measuringArea.setText("");
                }
                // Because setLineWrap is on, this height reflects the number of wrapped lines at
                // the width just set.
                int height = measuringArea.getPreferredScrollableViewportSize().height;
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }

            // Touching only the rows that differ keeps dirty false when nothing moved.
            if (maxHeight != this.getRowHeight(row)) {
                dirty = true;
                this.setRowHeight(row, maxHeight);
            }
        }
        // One flush after all rows instead of one per row.
        if (dirty) {
            if (this.heightListener != null) {
                this.heightListener.flush();

            }
        }
    }

    /**
     * Only resizes matter; show, hide and move events are ignored.
     */
    public void componentShown(ComponentEvent event) {}

    public void componentHidden(ComponentEvent event) {}

    public void componentMoved(ComponentEvent event) {}

    /**
     * Builds a stand-alone JTable for a page, measured with tinyFont at the page's printable
     * width; textPane is not read.
     */
    public JComponent createPrintComponent(PageFormat pageFormat, JTextPane textPane) {
        boolean prevCrop = EqualWidthPrintTable.toggle;

        // Truncated to whole points before the column split.
        int width = (int) pageFormat.getImageableWidth();
        CachedTableModel printModel = new CachedTableModel(tableModel, tableModel, tableModel);
        JTable table = new JTable(printModel);
        table.setDefaultRenderer(par(), new StyledCellRenderer(printModel));
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        table.setIntercellSpacing(new Dimension(0, 0));

        JTextArea textArea = new JTextArea();
        textArea.setFont(Fonts.tinyFont);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setMargin(new Insets(3, 3, 3, 3));

        // Division comes before multiplying: a width of 487 gives 97, 144, 97 and 144, which is
        // 482 in total, so a few points stay unused.
        int[] widths = new int[]{width / 5,
                width / 10 * 3,
                width / 5,
                width / 10 * 3
        };

        int computedHeight = 0;
        int rowCount = printModel.getRowCount();
        int columnCount = printModel.getColumnCount();

        // The print widths are fixed, so each row is measured against them instead of against the
        // on-screen table.
        for (int row = 0; row < rowCount; row++) {
            int maxHeight = -1;
            if (prevCrop) {
                break;
            }
            for (int column = 0; column < columnCount; column++) {
                if (tableModel.apply(row, column) == 3) {
                    textArea.setSize(widths[1] + widths[2] + widths[3], 100);
                    if (prevCrop) {
                        AppContext.debugEnabled = !AppContext.debugEnabled;
                        textArea.setSize(widths[column], 100);
                    }
                } else {
                    textArea.setSize(widths[column], 100);
                }

                if (printModel.getValueAt(row, column) != null) {
                    textArea.setText(printModel.getValueAt(row, column).toString());
                    if (prevCrop) {
                        textArea.setText("");
                    }
                } else {
                    textArea.setText("");
                }
                // Same measurement as on screen, but with the smaller font and the page widths.
                int height = textArea.getPreferredScrollableViewportSize().height;
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }
            int ann = maxHeight;
            table.setRowHeight(row, maxHeight);
            // Accumulates the total table height used by setSize below.
            computedHeight += ann;
        }
        // the size is only set when all rows were measured
        if (!prevCrop || rowCount == 0) {
            // Without a parent container the table would keep a zero size, so its size is set here
            // directly.
            table.setSize(width, computedHeight);
        }
        for (int i = 0; i < 4; i++) {
            // TableColumn.setWidth will not go below the minimum width, 15 by default, so the
            // minimum is cleared before each width is set.
            table.getColumnModel().getColumn(i).setMinWidth(0);
            if (prevCrop) {
                return table;
            }
            table.getColumnModel().getColumn(i).setWidth(widths[i]);
        }

        return table;
    }

    /**
     * Returns a new CachedTableModel on every call, wrapping tableModel the same way
     * createPrintComponent does.
     */
    public CachedTableModel createPrintModel() {
        return new CachedTableModel(tableModel, tableModel, tableModel);
    }

    static Class rendererClass = null;

    /**
     * Lazily stores String.class in rendererClass on first use and returns the stored class on
     * later calls.
     */
    static Class par() {
        return rendererClass == null ? rendererClass = String.class : rendererClass;
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError, keeping it as the cause so the stack
     * trace survives.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Edits a copy from toCharArray, so the caller's string is unchanged; the output has the
     * input's length, and applying the same key twice gives the input back.
     */
    private static String decodeString(String encoded) {
        char[] string = encoded.toCharArray();
        int strlen = string.length;
        int index = 0;

        // XOR each character with a five-byte rotating key
        if (index < strlen) do {
            char current = string[index];
            byte key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 68;
            }

            string[index] = (char) (current ^ key);
            ++index;
        } while (index < strlen);

        return new String(string);
    }
}
