/*
 * Takes a snapshot of a source TableModel together with per-row values from a RowFlags and
 * per-cell styles from a CellStyleSource, and stores them in arrays that its own TableModel,
 * RowFlags, RowMetrics, IntOperation and CellStyleSource methods then serve. Each constructor
 * fills the cache once, through either refresh, which copies rows one to one, or rebuildSplit,
 * which folds a wide table into two stacked halves. The getters read only the cached arrays and
 * never go back to the source. Copied styles are fresh CellStyle objects whose small fonts are
 * swapped for the tiny variants.
 */
package com.obrebex.ui.common;

import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;

import javax.swing.JTextPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class CachedTableModel extends AbstractTableModel implements CellStyleSource, RowFlags, RowMetrics, IntOperation {

    private TableModel sourceModel = null;
    private RowFlags rowInfo = null;
    private RowMetrics rowGroups = null;
    private IntOperation flagSource = null;
    private CellStyleSource styler = null;
    private boolean skipEmpty = false;
    /**
     * Indexed by cached row, not source row; when rows are skipped or split, the two differ.
     */
    private String[][] cellText = null;
    private int[] rowTypes = null;
    private int[] rowAlignments = null;
    private int[] rowSpans = null;
    private int[] rowGroupIds = null;
    private int[][] cellFlags = null;
    private CellStyle[][] cellStyles = null;
    private int[] visibleColumns;
    private int columnCount = 0;
    /**
     * Serves as the write cursor while a build runs and as the reported row count afterwards.
     */
    private int rowCount = 0;
    /**
     * Set only by rebuildSplit, and it changes what cellClass returns.
     */
    private boolean loaded = false;
    private JTextPane textPane;

    static Class defaultClass;
    static Class alternateClass;

    /**
     * When filterEmpty is true, refresh drops each source row whose cells all hold the empty
     * string.
     */
    public CachedTableModel(TableModel model, RowFlags flags, CellStyleSource styleSource, boolean filterEmpty)
    {
        sourceModel = model;
        rowInfo = flags;
        styler = styleSource;
        skipEmpty = filterEmpty;
        refresh();
    }

    public CachedTableModel(TableModel model, RowFlags flags, CellStyleSource styleSource)
    {
        sourceModel = model;
        rowInfo = flags;
        styler = styleSource;
        skipEmpty = false;
        refresh();
    }

    /**
     * Passes the leading column count and the split step straight to rebuildSplit, which falls
     * back to refresh for narrow tables.
     */
    public CachedTableModel(TableModel model, RowFlags flags, CellStyleSource styleSource, int columnsPerPair, int evenMilestone)
    {
        sourceModel = model;
        rowInfo = flags;
        styler = styleSource;
        skipEmpty = false;
        rebuildSplit(columnsPerPair, evenMilestone);
    }

    /**
     * Rows are written at rowCount, which advances only for kept rows, so a dropped row's slot is
     * overwritten by the next source row and the arrays may end up longer than getRowCount
     * reports.
     */
    protected void refresh()
    {
        columnCount = sourceModel.getColumnCount();
        rowCount = 0;
        int totalRows = sourceModel.getRowCount();
        int totalCols = sourceModel.getColumnCount();
        cellText = new String[totalRows][totalCols];
        if (rowInfo != null) {
            rowTypes = new int[totalRows];
            rowAlignments = new int[totalRows];
            rowSpans = new int[totalRows];
        }
        if (rowGroups != null) {
            rowGroupIds = new int[totalRows];
        } else if (styler != null) {
            cellStyles = new CellStyle[totalRows][totalCols];
        } else {
            cellFlags = new int[totalRows][totalCols];
        }
        for (int row = 0; row < totalRows; row++) {
            boolean keep = false;
            for (int col = 0; col < totalCols; col++) {
                // The cast requires every source value to be a String or null.
                cellText[rowCount][col] = (String) sourceModel.getValueAt(row, col);
                if (flagSource != null) {
                    cellFlags[rowCount][col] = flagSource.apply(row, col);
                }
                if (styler != null) {
                    // the cached copy uses the smaller font variants
                    cellStyles[rowCount][col] = new CellStyle(styler.getCellStyle(row, col));
                    if (cellStyles[rowCount][col].font == Fonts.smallFont) {
                        cellStyles[rowCount][col].font = Fonts.tinyFont;
                    } else if (cellStyles[rowCount][col].font == Fonts.smallBoldFont) {
                        cellStyles[rowCount][col].font = Fonts.tinyBoldFont;
                    }
                }
                // Without skipEmpty every row is kept; with it, a single non-empty cell keeps the
                // row.
                if (!skipEmpty || !cellText[rowCount][col].equals("")) {
                    keep = true;
                }
            }
            if (!keep) {
                continue;
            }
            if (rowInfo != null) {
                rowTypes[rowCount] = rowInfo.getRowSpan(row);
                rowAlignments[rowCount] = rowInfo.getIndent(row);
                rowSpans[rowCount] = rowInfo.getRowHeight2(row);
            }
            if (rowGroups != null) {
                rowGroupIds[rowCount] = rowGroups.getRowKind(row);
            }
            rowCount++;
        }
        // The column widths are taken from the styler as they stand, not copied.
        if (styler != null) {
            visibleColumns = styler.getColumnIndices();
        }
    }

    /**
     * Lays out a wide table in two stacked parts: the leading columns plus the first
     * part of the remaining columns, two blank rows, then the leading columns plus
     * the rest of the columns.
     */
    protected void rebuildSplit(int dimensionCount, int thresholdStep)
    {
        try {
            int totalRows = sourceModel.getRowCount();
            int totalCols = sourceModel.getColumnCount();
            // spanCols counts the columns after the leading ones, which are repeated in both
            // halves; twelve or fewer are not split.
            int spanCols = totalCols - dimensionCount;
            if (spanCols <= 12) {
                refresh();
                return;
            }
            double halfSpan = spanCols / 2.0;
            // Adding 0.5 before truncating rounds half up: 25 spanning columns give 12.5 and a
            // split point of 13, while 28 give exactly 14.
            int splitPoint = (int) (halfSpan + 0.5);
            // move the split forward until it is a multiple of thresholdStep
            while (splitPoint % thresholdStep != 0 && splitPoint < spanCols) {
                splitPoint++;
            }
            // The step loop stops at spanCols, so extraCols is 0 when no multiple of the step fits
            // before the end, and the table is then cached unsplit. A step of 0 makes the modulo
            // throw, and the catch below reports it.
            int extraCols = spanCols - splitPoint;
            if (extraCols == 0) {
                refresh();
                return;
            }
            // Example: 2 leading columns and 30 in total give spanCols 28 and a split point of 14,
            // which a step of 4 moves to 16; the model is 18 columns wide and 12 columns are left
            // for the lower half.
            columnCount = dimensionCount + splitPoint;
            int totalColumns = columnCount;
            rowCount = 0;
            if (styler != null) {
                visibleColumns = new int[columnCount];
                for (int idx = 0; idx < columnCount; idx++) {
                    visibleColumns[idx] = styler.getColumnIndices()[idx];
                }
            }
            // The lower half repeats every source row, and two blank rows separate it from the
            // upper half.
            cellText = new String[totalRows * 2 + 2][totalColumns];
            cellStyles = new CellStyle[totalRows * 2 + 2][totalColumns];
            rowTypes = new int[totalRows * 2 + 2];
            rowAlignments = new int[totalRows * 2 + 2];
            rowSpans = new int[totalRows * 2 + 2];
            rowGroupIds = new int[totalRows * 2 + 2];
            int rowIdx = 0;
            int colIdx = 0;
            // Upper half: source row n goes to cached row n and keeps its first columnCount
            // columns.
            for (rowCount = 0; rowCount < totalRows; rowCount++) {
                rowIdx = 0;
                while (rowIdx < totalColumns) {
                    cellText[rowCount][rowIdx] = (String) sourceModel.getValueAt(rowCount, rowIdx);
                    if (styler != null) {
                        cellStyles[rowCount][rowIdx] = new CellStyle(styler.getCellStyle(rowCount, rowIdx));
                        if (cellStyles[rowCount][rowIdx].font == Fonts.smallFont) {
                            cellStyles[rowCount][rowIdx].font = Fonts.tinyFont;
                        } else if (cellStyles[rowCount][rowIdx].font == Fonts.smallBoldFont) {
                            cellStyles[rowCount][rowIdx].font = Fonts.tinyBoldFont;
                        }
                    }
                    rowIdx++;
                }
                rowTypes[rowCount] = rowInfo.getRowSpan(rowCount);
                rowAlignments[rowCount] = rowInfo.getIndent(rowCount);
                rowSpans[rowCount] = rowInfo.getRowHeight2(rowCount);
                if (rowGroups != null) {
                    rowGroupIds[rowCount] = rowGroups.getRowKind(rowCount);
                }
            }
            // rowCount starts at totalRows here, so exactly two blank separator rows are added;
            // they get row type 2 and zero for the other two row values.
            for (rowCount = rowCount; rowCount < totalRows + 2; rowCount++) {
                for (colIdx = 0; colIdx < totalColumns; colIdx++) {
                    cellText[rowCount][colIdx] = "";
                    if (styler != null) {
                        cellStyles[rowCount][colIdx] = new CellStyle();
                    }
                }
                rowTypes[rowCount] = 2;
                rowAlignments[rowCount] = 0;
                rowSpans[rowCount] = 0;
                if (rowGroups != null) {
                    rowGroupIds[rowCount] = rowGroups.getLeadingColumns();
                }
            }
            // Lower half: cached rows start at totalRows + 2 and end with rowCount at 2 *
            // totalRows + 2.
            for (int origRow = 0; origRow < totalRows; origRow++) {
                int colJ;
                for (colJ = 0; colJ < dimensionCount; colJ++) {
                    cellText[rowCount][colJ] = (String) sourceModel.getValueAt(origRow, colJ);
                    if (styler != null) {
                        cellStyles[rowCount][colJ] = new CellStyle(styler.getCellStyle(origRow, colJ));
                        if (cellStyles[rowCount][colJ].font == Fonts.smallFont) {
                            cellStyles[rowCount][colJ].font = Fonts.tinyFont;
                        } else if (cellStyles[rowCount][colJ].font == Fonts.smallBoldFont) {
                            cellStyles[rowCount][colJ].font = Fonts.tinyBoldFont;
                        }
                    }
                }
                // The leading columns are followed by source columns from dimensionCount +
                // splitPoint on; in the example, source columns 18 to 29 fill cached columns 2 to
                // 13.
                for (colJ = 0; colJ < extraCols; colJ++) {
                    cellText[rowCount][colJ + dimensionCount] = (String) sourceModel.getValueAt(origRow, colJ + dimensionCount + splitPoint);
                    if (styler != null) {
                        cellStyles[rowCount][colJ + dimensionCount] = new CellStyle(styler.getCellStyle(origRow, colJ + dimensionCount + splitPoint));
                        if (cellStyles[rowCount][colJ + dimensionCount].font == Fonts.smallFont) {
                            cellStyles[rowCount][colJ + dimensionCount].font = Fonts.tinyFont;
                        } else if (cellStyles[rowCount][colJ + dimensionCount].font == Fonts.smallBoldFont) {
                            cellStyles[rowCount][colJ + dimensionCount].font = Fonts.tinyBoldFont;
                        }
                    }
                }
                // Any columns the shorter lower half leaves free (14 to 17 in the example) get
                // blank text and a default style.
                for (colJ = dimensionCount + extraCols; colJ < totalColumns; colJ++) {
                    cellText[rowCount][colJ] = transformText("");
                    if (styler != null) {
                        cellStyles[rowCount][colJ] = new CellStyle();
                    }
                }
                rowTypes[rowCount] = rowInfo.getRowSpan(origRow);
                rowAlignments[rowCount] = rowInfo.getIndent(origRow);
                rowSpans[rowCount] = rowInfo.getRowHeight2(origRow);
                if (rowGroups != null) {
                    rowGroupIds[rowCount] = rowGroups.getRowKind(origRow);
                }
                rowCount++;
            }
            loaded = true;
        } catch (Exception problem) {
            // A failure leaves the cache partly filled and loaded false; the exception is printed
            // rather than thrown.
            System.err.println(transformText(""));
            problem.printStackTrace(System.err);
        }
    }

    public Class getColumnClass(int columnIndex)
    {
        // Every column reports the same class, which is resolved once and kept in the static
        // field.
        return defaultClass == null ? (defaultClass = String.class) : defaultClass;
    }

    public Class cellClass(int rowIndex, int colIndex)
    {
        // Before rebuildSplit has finished, every cell is String; afterwards, cells whose text
        // equals transformText("") report Object instead.
        if (!loaded) {
            return defaultClass == null ? (defaultClass = String.class) : defaultClass;
        } else if (!cellText[rowIndex][colIndex].equals(transformText(""))) {
            return defaultClass == null ? (defaultClass = String.class) : defaultClass;
        } else {
            return alternateClass == null ? (alternateClass = Object.class) : alternateClass;
        }
    }

    public String getColumnName(int columnIndex)
    {
        return "";
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public Object getValueAt(int rowIndex, int colIndex)
    {
        return cellText[rowIndex][colIndex];
    }

    public int getRowKind(int rowIndex)
    {
        return rowGroupIds[rowIndex];
    }

    public int getLeadingColumns()
    {
        if (rowGroups != null) {
            return rowGroups.getLeadingColumns();
        }
        return 0;
    }

    /**
     * Gives 0 for every cell when no flag array was filled.
     */
    public int apply(int row, int col)
    {
        return cellFlags != null ? cellFlags[row][col] : 0;
    }

    public int getRowSpan(int rowIndex)
    {
        // Indexes past the cached arrays, or arrays that were never allocated, give 0 instead of
        // an exception.
        if (rowTypes != null && rowIndex < rowTypes.length) {
            return rowTypes[rowIndex];
        }
        return 0;
    }

    public int getIndent(int rowIndex)
    {
        if (rowAlignments != null && rowIndex < rowAlignments.length) {
            return rowAlignments[rowIndex];
        }
        return 0;
    }

    public int getRowHeight2(int y)
    {
        // Unlike getRowSpan and getIndent, this one also guards against negative indexes.
        if (y < 0) {
            return 0;
        }
        if (rowSpans != null && y < rowSpans.length) {
            return rowSpans[y];
        }
        return 0;
    }

    public void setTextPane(JTextPane targetPane)
    {
        textPane = targetPane;
    }

    public CellStyle getCellStyle(int row, int column)
    {
        return cellStyles[row][column];
    }

    public int getRowCount2()
    {
        return styler.getRowCount2();
    }

    public int[] getColumnIndices()
    {
        return visibleColumns;
    }

    public TableModel getTableModel()
    {
        return this;
    }

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    // Decodes the XOR-encoded string constants of this class.
    private static String transformText(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        if (index < length) do
        {
            int key;
            // XORs each character with one of five keys chosen by its position modulo 5; since XOR
            // undoes itself, applying the method twice returns the input.
            switch(index % 5)
            {
            case 0:
                key = 63;
                break;

            case 1:
                key = 110;
                break;

            case 2:
                key = 57;
                break;

            case 3:
                key = 33;
                break;

            default:
                key = 120;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        } while(index < length);

        return new String(chars);
    }
}
