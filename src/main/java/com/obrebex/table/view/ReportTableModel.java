/*
 * Builds a five-column read-only report with a title row naming the current sequence, a row of
 * column headings, and one row per effect store entry. Each entry row shows the entry's label,
 * description, formatted start and end values, and note. Three parallel vectors hold each row's
 * cells, its kind and its span flag, and getCellStyle, getRowKind and getRowSpan read them by the
 * same index. setValue discards and rebuilds all three, so the rows show the store as it was at
 * the last rebuild.
 */
package com.obrebex.table.view;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.project.sequence.SequenceEntry;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ReportTableModel extends AbstractTableModel implements ShiftTarget, RowMetrics, RowFlags, CellStyleSource {

    private AppContext project;
    private String localeKey;
    private Vector rows;
    /**
     * Kind of each row: 0 for the title, 1 for the headings, 2 for entry rows.
     */
    private Vector rowKinds;
    /**
     * Span flag of each row: 1 for the title row and 0 for all others.
     */
    private Vector rowFlags;
    /**
     * getValues returns this array itself, so a caller that changes it changes this model's
     * widths.
     */
    protected int[] columnWidths = {799, 2699};

    public ReportTableModel(AppContext project, String localeKey) {
        this.project = project;
        this.localeKey = localeKey;
        this.buildRows();
        this.project.engineState.add(this);
    }

    /**
     * Creates new vectors instead of clearing the old ones, then adds the title row, the headings
     * row and the entry rows in that order. Each add to rows is paired with one add to rowKinds
     * and one to rowFlags, keeping the indices aligned.
     */
    protected void buildRows() {
        // Flow flag shared with DetailTableModel; zero in normal operation
        int guard = DetailTableModel.renderCount;
        ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), LocaleProfile.locales[LocaleProfile.indexOf(this.localeKey)]);
        this.rows = new Vector(15, 15);
        this.rowKinds = new Vector(15, 15);
        this.rowFlags = new Vector(15, 15);
        // The sequence number shown is one-based, getCurrentIndex plus 1, followed by the current
        // short title.
        String sequenceLabel = new StringBuffer().append(decodeString("")).append(this.project.data.tempo.getCurrentIndex() < 9 ? "" : "").append(this.project.data.tempo.getCurrentIndex() + 1).append("").append(this.project.data.tempo.currentShortTitle()).toString();
        // All five title cells get the same text; getCellStyle makes the title row span the table.
        String[] titleCells = new String[5];
        int column = 0;
        while (true) {
            if (column < 5) {
                titleCells[column] = new StringBuffer().append(bundle.getString(decodeString(""))).append(" ").append(sequenceLabel).toString();
                column++;
                if (guard != 0) {
                    break;
                }
                if (guard == 0) {
                    continue;
                }
            }
            this.rows.add(titleCells);
            this.rowKinds.add(new Integer(0));
            this.rowFlags.add(new Integer(1));
            // Six slots are allocated but only the first five are filled, matching getColumnCount.
            String[] headerCells = new String[6];
            headerCells[0] = bundle.getString(decodeString(""));
            headerCells[1] = bundle.getString(decodeString(""));
            headerCells[2] = bundle.getString(decodeString(""));
            headerCells[3] = bundle.getString(decodeString(""));
            headerCells[4] = bundle.getString(decodeString(""));
            this.rows.add(headerCells);
            this.rowKinds.add(new Integer(1));
            this.rowFlags.add(new Integer(0));
            break;
        }
        int i = 0;
        while (i < this.project.data.effects.effectStore.getRowCount()) {
            SequenceEntry sequenceEvent = this.project.data.effects.effectStore.getEntry(i);
            // Start and end values go through the project's value formatter; the other fields are
            // shown as stored.
            String[] cells = new String[]{sequenceEvent.label, sequenceEvent.description, this.project.data.midiConfig.formatValue(sequenceEvent.startValue), this.project.data.midiConfig.formatValue(sequenceEvent.endValue), sequenceEvent.note};
            this.rows.add(cells);
            this.rowKinds.add(new Integer(2));
            this.rowFlags.add(new Integer(0));
            i++;
            if (guard != 0) {
                break;
            }
        }
        if (AppContext.debugEnabled) {
            guard++;
            DetailTableModel.renderCount = guard;
        }
    }

    /**
     * There is no footer here, so the count equals the number of rows built.
     */
    public int getRowCount() {
        return this.rows.size();
    }

    static Class columnClass;
    public Class getColumnClass(int i) {
        return columnClass == null ? (columnClass = String.class) : columnClass;
    }

    public int getColumnCount() {
        return 5;
    }

    public Object getValueAt(int row, int column) {
        // Null cells read as empty text.
        String[] strings = (String[]) this.rows.elementAt(row);
        if (strings[column] == null) {
            return "";
        }
        return strings[column];
    }

    public int getRowKind(int row) {
        return ((Integer) this.rowKinds.elementAt(row)).intValue();
    }

    public int getLeadingColumns() {
        return 3;
    }

    public int getRowSpan(int i) {
        return ((Integer) this.rowFlags.elementAt(i)).intValue();
    }

    public int getIndent(int index) {
        return -1;
    }

    public int getRowHeight2(int i) {
        return 0;
    }

    public int[] getValues() {
        return this.columnWidths;
    }

    public int getCount() {
        return 9500;
    }

    /**
     * Both arguments are ignored: any call rebuilds every row and fires a structure change.
     */
    public void setValue(int value, Object source) {
        this.buildRows();
        this.fireTableStructureChanged();
    }

    /**
     * Starts every cell left-aligned with padding and black text, then picks the background and
     * font by row kind. The headings row is light gray and bold, and other rows are white with the
     * small font. The title row becomes bold, spans the row and gets only a bottom border.
     * Headings and entry rows get bottom and right borders, plus a left border in column 0, so
     * each row is boxed.
     */
    public CellStyle getCellStyle(int row, int column) {
        int guard = DetailTableModel.renderCount;
        CellStyle style = new CellStyle();
        style.selectable = false;
        style.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
        style.horizontalAlignment = 2;
        style.setForeground(Color.black);
        style.type = 1;
        int rowType = (Integer) this.rowKinds.elementAt(row);
        if (rowType != 1) {
            style.setBackground(Color.white);
            style.font = Fonts.smallFont;
            if (guard != 0) {
                style.setBackground(Color.lightGray);
                style.font = Fonts.smallBoldFont;
            }
        } else {
            style.setBackground(Color.lightGray);
            style.font = Fonts.smallBoldFont;
        }
        switch (rowType) {
            case 0:
                style.font = Fonts.smallBoldFont;
                style.borderBottom = 1;
                style.spans = true;
                style.spanStart = 0;
                style.spanCount = -1;
                if (guard != 0) {
                    break;
                }
                return style;
            case 1:
            case 2:
                break;
            default:
                return style;
        }
        if (column == 0) {
            style.borderLeft = 1;
        }
        style.borderBottom = 1;
        style.borderRight = 1;
        return style;
    }

    /**
     * One entry per column, each set to 100.
     */
    public int[] getColumnIndices() {
        int guard = DetailTableModel.renderCount;
        int[] is = new int[this.getColumnCount()];
        int i = 0;
        while (i < is.length) {
            if (guard != 0) {
                return is;
            }
            is[i] = 100;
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
        switch (pos % 5) {
            case 0: return 'w';
            case 1: return '*';
            case 2: return '6';
            case 3: return 25;
            default: return '\\';
        }
    }

}
