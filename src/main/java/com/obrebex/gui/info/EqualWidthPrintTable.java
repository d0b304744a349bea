/*
 * Shows a table of four or more columns whose row heights grow to fit word-wrapped cell text, and
 * builds a separate table for printing. Heights are measured by sizing an off-screen JTextArea to
 * a column's width, loading the cell text and reading its preferred height; the tallest cell sets
 * the row. A resize that changes the width snapshots the column widths into widths and calls
 * updateRowHeights, which then flushes the registered RichTextDocument. createPrintComponent
 * repeats the measurement on a CachedTableModel, with four equal quarter-page columns and a
 * smaller font.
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

public class EqualWidthPrintTable extends JTable implements RowListener, ComponentListener, PrintableTable {

    private AppContext hostContext;
    /**
     * Gets flush() once after updateRowHeights has changed at least one row height; while null,
     * height changes are not reported.
     */
    private RichTextDocument heightListener = null;
    int[] columnWidths = {};
    DetailTableModel tableModel = null;

    /**
     * Starts at -1, which no real width equals, so the first resize event always measures.
     */
    protected int lastWidth = -1;
    /**
     * Never shown; it only measures text, so its font, wrapping and 3-pixel margin must match how
     * cells are drawn for the heights to fit.
     */
    protected JTextArea measuringArea;
    /**
     * Column widths captured at the last width change; updateRowHeights fills it itself if no
     * resize has happened yet.
     */
    protected int[] widths = null;

    public EqualWidthPrintTable(AppContext context, String stringData) {
        addComponentListener(this);
        hostContext = context;
        measuringArea = new JTextArea();
        measuringArea.setFont(Fonts.smallFont);
        measuringArea.setLineWrap(true);
        measuringArea.setWrapStyleWord(true);
        measuringArea.setMargin(new Insets(3, 3, 3, 3));


        ColumnWidthModel columnModel = new ColumnWidthModel(columnWidths, null);
        tableModel = new DetailTableModel(context, this, stringData);

        setColumnModel(columnModel);
        setModel(tableModel);
        // par() yields String.class, so the styled renderer draws every column that reports String
        // as its class.
        setDefaultRenderer(par(), new StyledCellRenderer(tableModel));
        setShowHorizontalLines(false);
        setShowVerticalLines(false);
        setIntercellSpacing(new Dimension(0, 0));
    }

    public void setListener(RichTextDocument listener) {
        heightListener = listener;
    }

    /**
     * Only a change of width counts: a resize that changes only the height, as new row heights can
     * cause, skips the re-measure.
     */
    public void componentResized(ComponentEvent event) {
        if (lastWidth != getSize().width) {
            lastWidth = getSize().width;

            // A new array on each width change, so a changed column count is picked up.
            widths = new int[getColumnCount()];
            for (int i = 0; i < widths.length; i++) {
                widths[i] = getColumnModel().getColumn(i).getWidth();
                if (toggle) {
                    return;
                }
            }

            updateRowHeights();
        }
    }

    /**
     * Each row's height becomes the tallest wrapped height among its cells, and the listener is
     * flushed once if any row changed.
     */
    public void updateRowHeights() {
        boolean prevToggle = toggle;
        DetailTableModel model = (DetailTableModel) getModel();

        boolean dirty = false;

        // Covers a call made before any resize event has filled widths.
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
            // Starts below any measured height, so the first cell always replaces it.
            int maxHeight = -1;
            if (prevToggle) {
                return;
            }
            for (int column = 0; column < getColumnCount(); column++) {
                // cells of type 3 or 4 are measured across columns 1 to 3
                if (model.apply(row, column) == 3 || model.apply(row, column) == 4) {
                    // With widths 50, 100, 120 and 80, such a cell is wrapped at 100 + 120 + 80 =
                    // 300 pixels instead of its own column's width.
                    int newWidth = widths[1] + widths[2] + widths[3];
                    // Only the width matters here: line wrapping uses it, and the 100 is replaced
                    // by the preferred height read below.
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
                    // An empty cell still gets measured, so it adds the height of one empty line
                    // plus margins.
                    measuringArea.setText("");
                }
                // With line wrap on, the preferred height counts the wrapped lines at the width
                // set above.
                int height = measuringArea.getPreferredScrollableViewportSize().height;
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }

            // Rows whose height is unchanged are not touched, so an unchanged table does not flush
            // the listener.
            if (maxHeight != getRowHeight(row)) {
                dirty = true;
                setRowHeight(row, maxHeight);
            }
        }
        if (dirty) {
            if (heightListener != null) {
                heightListener.flush();

            }
        }
    }

    /**
     * Static, so one value is shared by every instance of this class and is also read by
     * WeightedPrintTable.
     */
    public static boolean toggle;

    public void componentShown(ComponentEvent event) {}

    public void componentHidden(ComponentEvent event) {}

    public void componentMoved(ComponentEvent event) {}

    /**
     * Lays out a fresh JTable over a snapshot model at the page's printable width; textPane is not
     * used.
     */
    public JComponent createPrintComponent(PageFormat pageFormat, JTextPane textPane) {
        boolean shiftHeld = toggle;


        // The imageable width is a double of points and is truncated here, for example 468.0 gives
        // 468.
        int width = (int) pageFormat.getImageableWidth();
        // Printing reads this CachedTableModel instead of the live model.
        CachedTableModel printModel = new CachedTableModel(tableModel, tableModel, tableModel);
        JTable table = new JTable(printModel);
        table.setDefaultRenderer(par(), new StyledCellRenderer(printModel));
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        table.setIntercellSpacing(new Dimension(0, 0));

        JTextArea textArea = new JTextArea();
        // Measured with tinyFont rather than the on-screen smallFont, so printed rows come out
        // shorter.
        textArea.setFont(Fonts.tinyFont);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setMargin(new Insets(3, 3, 3, 3));

        // Integer division: a width of 470 gives four columns of 117, and spanning cells measure
        // at 351.
        int[] widths = new int[]{width / 4,
                width / 4,
                width / 4,
                width / 4
        };

        int computedHeight = 0;
        int rowCount = printModel.getRowCount();
        int columnCount = printModel.getColumnCount();

        for (int row = 0; row < rowCount; row++) {
            int maxHeight = -1;
            if (shiftHeld) {
                break;
            }
            for (int column = 0; column < columnCount; column++) {
                if (tableModel.apply(row, column) == 3 || tableModel.apply(row, column) == 4) {
                    textArea.setSize(widths[1] + widths[2] + widths[3], 100);
                    if (shiftHeld) {
                        textArea.setSize(widths[column], 100);
                    }
                } else {
                    textArea.setSize(widths[column], 100);
                }

                if (printModel.getValueAt(row, column) != null) {
                    textArea.setText(printModel.getValueAt(row, column).toString());
                    if (shiftHeld) {
                        textArea.setText("");

                    }
                } else {
                    textArea.setText("");
                }
                int height = textArea.getPreferredScrollableViewportSize().height;
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }
            int ann = maxHeight;
            table.setRowHeight(row, maxHeight);
            // The sum of row heights becomes the table's height in setSize below.
            computedHeight += ann;
        }
        // the size is only set when all rows were measured
        if (!shiftHeld || rowCount == 0) {
            // The print table sits in no container, so no layout manager will give it a size.
            table.setSize(width, computedHeight);
        }
        for (int i = 0; i < 4; i++) {
            // The minimum goes to 0 first because TableColumn.setWidth clamps to the minimum,
            // which is 15 by default.
            table.getColumnModel().getColumn(i).setMinWidth(0);
            if (shiftHeld) {
                break;
            }
            table.getColumnModel().getColumn(i).setWidth(widths[i]);
        }

        if (AppContext.debugEnabled) {
            toggle = !shiftHeld;
        }

        return table;
    }

    /**
     * Each call builds a new CachedTableModel over the live model, built the same way as the one
     * in createPrintComponent.
     */
    public CachedTableModel createPrintModel() {
        return new CachedTableModel(tableModel, tableModel, tableModel);
    }

    static Class rendererClass = null;

    /**
     * Caches String.class in rendererClass on the first call and returns the cached value after
     * that.
     */
    static Class par() {
        return rendererClass == null ? rendererClass = String.class : rendererClass;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Works on the copy from toCharArray, so the argument is left as it is; the result has the
     * same length, and an empty input yields an empty result.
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
                    key = 87;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 18;
            }

            string[index] = (char) (current ^ key);
            ++index;
        } while (index < strlen);

        return new String(string);
    }
}
