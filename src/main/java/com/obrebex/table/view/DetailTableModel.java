/*
 * Builds a read-only grid of monthly figures: a header row of short month titles, seven labelled
 * value rows and an optional footer line. Each row keeps its display strings in rows and its
 * numbers in rowValues at the same index. Every refresh runs buildRows, then fillStatistics, then
 * recalculateTotals, because each step reads arrays the one before it created. fillStatistics
 * copies three parameter nodes and the sampler levels into rows 1 and 3 to 6, and
 * recalculateTotals sums rows 3 to 6 into row 7 and formats the numbers. getCellStyle and the row
 * metric methods then style each row by the kind getRowKind gives it.
 */
package com.obrebex.table.view;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.node.ParamNode;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class DetailTableModel extends DefaultTableModel implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource {

    private AppContext project;
    private String localeKey;
    /**
     * Each element is a String array of columnCount + 1 cells, with cell 0 holding the row label.
     */
    protected Vector rows;
    /**
     * Parallel to rows: element n is a double array of columnCount entries, so value k of a row is
     * shown in cell k + 1 of the same row.
     */
    protected Vector rowValues;
    /**
     * Number of month columns, not counting the label column; buildRows sets it from the tempo's
     * totalMonths.
     */
    int columnCount;
    /**
     * Text of the extra last row; when it is null, getRowCount, getValueAt, getRowKind and
     * getRowHeight2 all act as if there were no footer row.
     */
    protected String footer = "";

    public DetailTableModel(AppContext project, String localeKey) {
        this.project = project;
        this.localeKey = localeKey;
        // The footer is formatted here and again in setValue; a null result removes the footer
        // row.
        this.footer = project.data.midiConfig.formatString(localeKey);
        // Both vectors start with room for ten elements and grow by ten; buildRows adds eight
        // entries to each.
        this.rows = new Vector(10, 10);
        this.rowValues = new Vector(10, 10);
        // The order matters: fillStatistics indexes rowValues elements 1 and 3 to 6 and
        // recalculateTotals writes element 7, so both fail with an index error if buildRows has
        // not run first.
        this.buildRows();
        this.fillStatistics();
        this.recalculateTotals();
        this.project.engineState.add(this);
    }

    /**
     * Rebuilds both vectors for the current month count. Row 0 holds the month titles and rows 1
     * to 7 are labelled value rows whose labels come from the locale bundle. Clearing first lets
     * setValue call this again when the month count grows.
     */
    protected void buildRows() {
        int guard = DetailTableModel.renderCount;
        // The bundle locale is chosen by looking up the stored locale key in LocaleProfile.
        ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), LocaleProfile.locales[LocaleProfile.indexOf(this.localeKey)]);
        this.columnCount = this.project.data.tempo.totalMonths;
        this.rows.clear();
        this.rowValues.clear();
        // Header row: cell 0 stays empty above the label column and cell i takes shortTitles[i -
        // 1], so shortTitles must hold at least columnCount entries.
        String[] cells = new String[this.columnCount + 1];
        cells[0] = "";
        int i = 1;
        while (i <= this.columnCount) {
            cells[i] = this.project.data.tempo.shortTitles[i - 1];
            i++;
            if (guard != 0) {
                return;
            }
            if (guard != 0) {
                AppContext.debugEnabled = !AppContext.debugEnabled;
                break;
            }
        }
        this.rows.add(cells);
        // Every row, the header included, gets a zeroed value array of the same length so the two
        // vectors stay aligned by index.
        this.rowValues.add(new double[this.columnCount]);
        cells = new String[this.columnCount + 1];
        // The value cells of each labelled row stay null until recalculateTotals formats them, and
        // getValueAt shows null cells as empty text.
        cells[0] = bundle.getString(decodeString(""));
        this.rows.add(cells);
        this.rowValues.add(new double[this.columnCount]);
        cells = new String[this.columnCount + 1];
        cells[0] = bundle.getString(decodeString(""));
        this.rows.add(cells);
        this.rowValues.add(new double[this.columnCount]);
        cells = new String[this.columnCount + 1];
        cells[0] = bundle.getString(decodeString(""));
        this.rows.add(cells);
        this.rowValues.add(new double[this.columnCount]);
        cells = new String[this.columnCount + 1];
        cells[0] = bundle.getString(decodeString(""));
        this.rows.add(cells);
        this.rowValues.add(new double[this.columnCount]);
        cells = new String[this.columnCount + 1];
        cells[0] = bundle.getString(decodeString(""));
        this.rows.add(cells);
        this.rowValues.add(new double[this.columnCount]);
        cells = new String[this.columnCount + 1];
        cells[0] = bundle.getString(decodeString(""));
        this.rows.add(cells);
        this.rowValues.add(new double[this.columnCount]);
        cells = new String[this.columnCount + 1];
        cells[0] = bundle.getString(decodeString(""));
        this.rows.add(cells);
        this.rowValues.add(new double[this.columnCount]);
    }

    /**
     * Fills the value arrays month by month. Row 3 copies the first node, row 4 the sampler level,
     * row 5 the second node minus the level, row 6 the third node, and row 1 the first plus the
     * second node; row 2 is left untouched. For example, with first 10, second 4, level 3 and
     * third 2 in a month, rows 3 to 6 get 10, 3, 1 and 2, and row 1 gets 14.
     */
    protected void fillStatistics() {
        int guard = DetailTableModel.renderCount;
        // Each node's values array must be at least columnCount long, and a null node makes its
        // first dereference throw NullPointerException.
        ParamNode params = this.project.data.effects.sequenceStore.findNode(decodeString(""));
        ParamNode secondParams = this.project.data.effects.sequenceStore.findNode(decodeString(""));
        ParamNode thirdParams = this.project.data.effects.sequenceStore.findNode(decodeString(""));
        // Each loop below writes the array held in doubles and then switches doubles to the next
        // target row before it exits.
        double[] doubles = (double[]) this.rowValues.elementAt(3);
        int step = 0;
        while (true) {
            if (step < doubles.length) {
                doubles[step] = params.values[step];
                step++;
                if (guard != 0) {
                    break;
                }
                if (guard == 0) {
                    continue;
                }
            }
            doubles = (double[]) this.rowValues.elementAt(4);
            break;
        }
        int levelStep = 0;
        while (true) {
            if (levelStep < doubles.length) {
                doubles[levelStep] = this.project.data.effects.samplerSettings.getLevel(levelStep);
                levelStep++;
                if (guard != 0) {
                    break;
                }
                if (guard == 0) {
                    continue;
                }
            }
            doubles = (double[]) this.rowValues.elementAt(5);
            break;
        }
        int restStep = 0;
        while (true) {
            if (restStep < doubles.length) {
                // Row 5 holds the remainder, so rows 4 and 5 together add up to the second node's
                // value.
                doubles[restStep] = secondParams.values[restStep] - this.project.data.effects.samplerSettings.getLevel(restStep);
                restStep++;
                if (guard != 0) {
                    break;
                }
                if (guard == 0) {
                    continue;
                }
            }
            doubles = (double[]) this.rowValues.elementAt(6);
            break;
        }
        int extraStep = 0;
        while (true) {
            if (extraStep < doubles.length) {
                doubles[extraStep] = thirdParams.values[extraStep];
                extraStep++;
                if (guard != 0) {
                    break;
                }
                if (guard == 0) {
                    continue;
                }
            }
            doubles = (double[]) this.rowValues.elementAt(1);
            break;
        }
        int sumStep = 0;
        while (sumStep < doubles.length) {
            // Row 1 is computed directly from the nodes, not from the other rows.
            doubles[sumStep] = params.values[sumStep] + secondParams.values[sumStep];
            sumStep++;
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * One extra column for the row labels.
     */
    public int getColumnCount() {
        return this.columnCount + 1;
    }

    static Class columnClass;
    /**
     * Every column reports String; the class is cached in a static field on first use.
     */
    public Class getColumnClass(int i) {
        return columnClass == null ? (columnClass = String.class) : columnClass;
    }

    /**
     * Columns have no header text because the month titles appear as data row 0 instead.
     */
    public String getColumnName(int index) {
        return "";
    }

    /**
     * rows is null until the constructor body runs, so any earlier call gets 0. Otherwise the
     * footer adds one row after the built rows.
     */
    public int getRowCount() {
        if (this.rows == null) {
            return 0;
        }
        if (this.footer != null) {
            return this.rows.size() + 1;
        }
        return this.rows.size();
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Object getValueAt(int row, int column) {
        // The footer row sits at index rows.size() and returns the same text for every column.
        if (this.footer != null && row == this.rows.size()) {
            return this.footer;
        }
        String[] strings = (String[]) this.rows.elementAt(row);
        // Null cells, such as the value cells of row 2, which are never formatted, read as empty
        // text.
        if (strings[column] == null) {
            return "";
        }
        return strings[column];
    }

    /**
     * Sums rows 3 to 6 for each month into row 7, then formats every value row for display and
     * notifies listeners that the data changed. With the example from fillStatistics, row 7 gets
     * 10 + 3 + 1 + 2 = 16. That equals the three node values added together, because the level
     * cancels out between rows 4 and 5.
     */
    public void recalculateTotals() {
        int guard = DetailTableModel.renderCount;
        // The month count is read from row 3's array, which buildRows sizes to columnCount.
        int length = ((double[]) this.rowValues.elementAt(3)).length;
        int col = 0;
        int firstRow;
        // Compute column totals
        while (true) {
            if (col < length) {
                double sum = 0.0;
                firstRow = 3;
                if (guard != 0) {
                    break;
                }
                int rowIndex = firstRow;
                while (true) {
                    // The bound 7 stops the sum before row 7, so the total never includes itself.
                    if (rowIndex < 7) {
                        sum += ((double[]) this.rowValues.elementAt(rowIndex))[col];
                        rowIndex++;
                        if (guard != 0) {
                            break;
                        }
                        if (guard == 0) {
                            continue;
                        }
                    }
                    ((double[]) this.rowValues.elementAt(7))[col] = sum;
                    ((String[]) this.rows.elementAt(7))[col + 1] = this.project.data.midiConfig.formatValue(sum);
                    // The total is stored both as a number and as formatted text in cell col + 1;
                    // the formatting pass below writes the same text again.
                    col++;
                    break;
                }
                if (guard == 0) {
                    continue;
                }
            }
            firstRow = 1;
            break;
        }
        // Format the values of every row from row 1 on, except row 2
        int row = firstRow;
        // Starting at firstRow 1 skips the title row, and row 2 is passed over so that its value
        // cells stay empty.
        while (row < this.rows.size()) {
            if (guard != 0) {
                return;
            }
            formatRow: {
                if (row != 2) {
                    String[] rowStrings = (String[]) this.rows.elementAt(row);
                    double[] rowDoubles = (double[]) this.rowValues.elementAt(row);
                    int cell = 1;
                    do {
                        if (cell >= rowStrings.length) {
                            break;
                        }
                        // Cell k shows value k - 1, matching the one-column shift caused by the
                        // label.
                        rowStrings[cell] = this.project.data.midiConfig.formatValue(rowDoubles[cell - 1]);
                        cell++;
                        if (guard != 0) {
                            break formatRow;
                        }
                    } while (guard == 0);
                }
                row++;
            }
            if (guard != 0) {
                break;
            }
        }
        // Only a data change is fired here; setValue adds a structure change because the column
        // count may change there.
        this.fireTableDataChanged();
    }

    /**
     * Maps rows to the style kinds that getCellStyle reads: -1 for the footer, 1 for the month
     * header, 2 for row 1 and for the last built row (the totals), 3 for row 2, and 0 for rows 3
     * to 6. The footer test comes first because the footer index equals rows.size(), one past the
     * totals row.
     */
    public int getRowKind(int row) {
        if (this.footer != null && row == this.rows.size()) {
            return -1;
        }
        if (row == 0) {
            return 1;
        }
        if (row == 2) {
            return 3;
        }
        if (row == 1) {
            return 2;
        }
        if (row == this.rows.size() - 1) {
            return 2;
        }
        return 0;
    }

    public int getLeadingColumns() {
        return 3;
    }

    public int getIndent(int index) {
        return 0;
    }

    /**
     * Returns 0 for row 2 and the footer, and 1 for every other row.
     */
    public int getRowHeight2(int i) {
        if (i == 2) {
            return 0;
        }
        if (this.footer != null && i == this.rows.size()) {
            return 0;
        }
        return 1;
    }

    /**
     * Only the header row reports 1.
     */
    public int getRowSpan(int row) {
        if (row != 0) {
            return 0;
        }
        return 1;
    }

    public int[] getValues() {
        return null;
    }

    public int getCount() {
        return 9500;
    }

    /**
     * Refresh path: rows are rebuilt only when the source is an ArrayResizer that is expanding, so
     * the month count can change only then. The footer, statistics and totals are recomputed on
     * every call. The method ends with a structure change because the column count may differ
     * after a rebuild.
     */
    public void setValue(int row, Object source) {
        if (source instanceof ArrayResizer) {
            if (((ArrayResizer) source).isExpanding()) {
                this.buildRows();
            }
        }
        this.footer = this.project.data.midiConfig.formatString(this.localeKey);
        this.fillStatistics();
        this.recalculateTotals();
        this.fireTableStructureChanged();
    }

    /**
     * ReportTableModel's buildRows also reads this field and may write it; methods here copy it
     * into a local guard at their start.
     */
    public static int renderCount;

    /**
     * Creates a new style on each call, based on the row kind. The footer spans the whole row in
     * the small font. Every other cell gets a small padding border, alignment 2 in the label
     * column and 4 in value columns, and black text on white. Kind 0 rows get top and right
     * borders, the header row gets borders from column 1 on, kind 2 rows get a heavier top and
     * bottom border, and kind 3 gets only the small font. Kinds 0, 1 and 2 are bold.
     */
    public CellStyle getCellStyle(int row, int column) {
        int guard = renderCount;
        int kind = this.getRowKind(row);
        if (kind == -1) {
            CellStyle style = new CellStyle(Color.black, Color.white, 4);
            style.selectable = false;
            style.font = Fonts.smallFont;
            style.spans = true;
            style.spanStart = 0;
            style.spanCount = -1;
            return style;
        }
        CellStyle style = new CellStyle();
        style.selectable = false;
        style.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
        style.horizontalAlignment = column == 0 ? 2 : 4;
        style.setForeground(Color.black);
        style.setBackground(Color.white);
        style.type = 1;
        emphasized: {
            switch (kind) {
                case 0:
                    style.borderTop = 1;
                    style.borderRight = 1;
                    style.font = Fonts.smallBoldFont;
                    if (guard != 0) {
                        break;
                    }
                    return style;
                case 1:
                    break;
                case 2:
                    // Kind 2 leaves the labelled block to apply the heavier top and bottom borders
                    // used by row 1 and the totals row.
                    break emphasized;
                case 3:
                    style.font = Fonts.smallFont;
                    return style;
                default:
                    return style;
            }
            headerBorders: {
                // Column 1 also gets a left border so the header box starts after the label
                // column, which keeps no border.
                if (column == 1) {
                    style.borderTop = 1;
                    style.borderLeft = 1;
                    style.borderRight = 1;
                    if (guard == 0) {
                        break headerBorders;
                    }
                }
                if (column > 1) {
                    style.borderTop = 1;
                    style.borderRight = 1;
                }
            }
            style.font = Fonts.smallBoldFont;
            if (guard == 0) {
                return style;
            }
        }
        style.borderTop = 2;
        style.borderLeft = 0;
        style.borderBottom = 2;
        style.borderRight = 1;
        style.font = Fonts.smallBoldFont;
        if (guard == 0) {
            return style;
        }
        style.font = Fonts.smallFont;
        return style;
    }

    /**
     * Returns one entry per column: 300 for the label column and 120 for each month, so 12 months
     * give 13 entries.
     */
    public int[] getColumnIndices() {
        int guard = renderCount;
        int[] is = new int[this.getColumnCount()];
        is[0] = 300;
        int i = 1;
        while (i < is.length) {
            if (guard != 0) {
                return is;
            }
            is[i] = 120;
            i++;
            if (guard != 0) {
                break;
            }
        }
        return is;
    }

    public TableModel getTableModel() {
        return this;
    }

    public int getRowCount2() {
        return 2;
    }

    /**
     * Resolve class by name, wrapping a ClassNotFoundException in NoClassDefFoundError
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // XORs each character with a five-step key
    private static String decodeString(String encoded) {
        // The character at position n is XORed with keyFor(n); because XOR undoes itself, passing
        // the result through again restores the input.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int pos = 0;
        if (pos < length) do {
            chars[pos] = (char) (chars[pos] ^ keyFor(pos));
            pos++;
        } while (pos < length);
        return new String(chars);
    }

    private static char keyFor(int pos) {
        // The key repeats every five positions, so position 5 uses the same key as position 0.
        switch (pos % 5) {
            case 0: return 'o';
            case 1: return 18;
            case 2: return 29;
            case 3: return 'p';
            default: return '8';
        }
    }

}
