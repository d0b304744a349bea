/*
 * Builds a four-column Swing table model of label/value pairs from source.data: fixed pairs from
 * trackGroup and the settings come first, followed by a block of rows for each sample-bank entry.
 * buildRows fills three parallel vectors: a String[4] of cell texts, an int[4] of cell kinds, and
 * a row level. The getters read these by row number, and the cell kinds drive getCellStyle and are
 * also returned by apply. The constructor registers the model with source.engineState, and
 * setValue rebuilds the rows, fires a structure change and has the owning WrappingPageTable
 * recompute row heights. The static WrappingPageTable.skipFlag, read in buildRows and
 * getCellStyle, changes which entries are listed and how cells are styled.
 */
package com.obrebex.ui.table3;

import com.obrebex.ui.dialog.TableEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.IntOperation;
import com.obrebex.ui.common.RowFlags;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class InfoTableModel extends AbstractTableModel implements IntOperation, RowFlags, ShiftTarget, CellStyleSource {

    private AppContext source;
    private String key;
    /**
     * Asked to recompute row heights after each rebuild in setValue.
     */
    private WrappingPageTable owner;
    /**
     * Holds one String[4] per row, and cells a row never fills stay null; this vector must grow in
     * step with rowTypes and rowLevels.
     */
    private Vector rowValues;
    // cell kinds per row: 1 = label, 2 = value, 3 = value spanning the rest of the row
    private Vector rowTypes;
    /**
     * Values returned by getRowSpan: 1 for the first row and for each entry heading, 2 for
     * separator rows, 0 otherwise.
     */
    private Vector rowLevels;
    /**
     * getValues returns this array itself, not a copy.
     */
    private int[] columnWidths = {
        799, 1099, 1399
    };
    /**
     * Filled lazily by getColumnClass, so all four columns report String.
     */
    static Class columnClassCache;

    public InfoTableModel(AppContext source, WrappingPageTable owner, String key) {
        this.source = source;
        this.owner = owner;
        this.key = key;
        this.buildRows();
        source.engineState.add(this);
    }

    protected void buildRows() {
        // The flag is read once so the whole rebuild sees one value, even though the end of this
        // method may change the static field.
        boolean flag = WrappingPageTable.skipFlag;
        // The resource locale is chosen from the same key that every lookup below uses.
        ResourceBundle resourceBundle = ResourceBundle.getBundle(decodeString(""), LocaleProfile.locales[LocaleProfile.indexOf(this.key)]);
        // Fresh vectors on each call mean a rebuild discards all previous rows.
        this.rowValues = new Vector<>(10, 10);
        this.rowTypes = new Vector<>(10, 10);
        this.rowLevels = new Vector<>(10, 10);

        // This first row is added even when both lookups are blank, in which case all four cells
        // are null with kind 0. Source always goes in cells 0–1 and target in cells 2–3.
        String[] value = new String[4];
        int[] type = new int[4];
        if (!this.source.data.trackGroup.source.lookup(this.key).trim().equals("")) {
            value[0] = resourceBundle.getString(decodeString(""));
            type[0] = 1;
            value[1] = this.source.data.trackGroup.source.lookup(this.key);
            type[1] = 2;
        }
        if (!this.source.data.trackGroup.target.lookup(this.key).trim().equals("")) {
            value[2] = resourceBundle.getString(decodeString(""));
            type[2] = 1;
            value[3] = this.source.data.trackGroup.target.lookup(this.key);
            type[3] = 2;
        }
        this.rowValues.add(value);
        this.rowTypes.add(type);
        this.rowLevels.add(new Integer(1));
        value = new String[4];
        type = new int[4];
        // Packed pair row: index moves left to right, so when the author is missing the title
        // lands in cells 0–1 instead of 2–3. The row is added only if at least one pair was
        // written.
        int index = 0;
        String author = this.source.data.getSettings().getAuthor();
        // Settings values are checked for null before trimming; the trackGroup lookups are trimmed
        // without that check.
        if ((author != null) && (!author.trim().equals(""))) {
            value[index] = resourceBundle.getString(decodeString(""));
            type[index] = 1;
            ++index;
            value[index] = author.toString();
            type[index] = 2;
            ++index;
        }
        String title = this.source.data.getSettings().getTitle();
        if ((title != null) && (!title.trim().equals(""))) {
            value[index] = resourceBundle.getString(decodeString(""));
            type[index] = 1;
            ++index;
            value[index] = title.toString();
            type[index] = 2;
            ++index;
        }
        if (index != 0) {
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(0));
        }

        // Spanning row: the same text goes into cells 1–3 with kind 3, which getCellStyle draws as
        // one cell starting at column 1 and covering 3 columns. It is added only when the text is
        // non-blank.
        String text = this.source.data.trackGroup.primary.lookup(this.key);
        if ((text != null) && (!text.trim().equals(""))) {
            value = new String[4];
            type = new int[4];
            value[0] = resourceBundle.getString(decodeString(""));
            type[0] = 1;
            value[1] = text;
            type[1] = 3;
            value[2] = text;
            type[2] = 3;
            value[3] = text;
            type[3] = 3;
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(0));
        }
        // The secondary text, and later the tertiary, quaternary and single texts, follow the same
        // spanning pattern, each added only when its lookup is non-blank.
        if (!this.source.data.trackGroup.secondary.lookup(this.key).trim().equals("")) {
            value = new String[4];
            type = new int[4];
            value[0] = resourceBundle.getString(decodeString(""));
            type[0] = 1;
            value[1] = this.source.data.trackGroup.secondary.lookup(this.key);
            type[1] = 3;
            value[2] = this.source.data.trackGroup.secondary.lookup(this.key);
            type[2] = 3;
            value[3] = this.source.data.trackGroup.secondary.lookup(this.key);
            type[3] = 3;
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(0));
        }
        // The min/max row uses fixed slots like the first row and is always added, even when both
        // values are blank.
        value = new String[4];
        type = new int[4];
        if (!this.source.data.trackGroup.min.lookup(this.key).trim().equals("")) {
            value[0] = resourceBundle.getString(decodeString(""));
            type[0] = 1;
            value[1] = this.source.data.trackGroup.min.lookup(this.key);
            type[1] = 2;
        }
        if (!this.source.data.trackGroup.max.lookup(this.key).trim().equals("")) {
            value[2] = resourceBundle.getString(decodeString(""));
            type[2] = 1;
            value[3] = this.source.data.trackGroup.max.lookup(this.key);
            type[3] = 2;
        }
        this.rowValues.add(value);
        this.rowTypes.add(type);
        this.rowLevels.add(new Integer(0));
        value = new String[4];
        type = new int[4];
        // The range start/end row is packed like the author/title row, so a lone end value moves
        // into cells 0–1.
        index = 0;
        if (!this.source.data.trackGroup.rangeStart.lookup(this.key).trim().equals("")) {
            value[index] = resourceBundle.getString(decodeString(""));
            type[index] = 1;
            ++index;
            value[index] = this.source.data.trackGroup.rangeStart.lookup(this.key);
            type[index] = 2;
            ++index;
        }
        if (!this.source.data.trackGroup.rangeEnd.lookup(this.key).trim().equals("")) {
            value[index] = resourceBundle.getString(decodeString(""));
            type[index] = 1;
            ++index;
            value[index] = this.source.data.trackGroup.rangeEnd.lookup(this.key);
            type[index] = 2;
        }
        if (index != 0) {
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(0));
        }
        if (!this.source.data.trackGroup.tertiary.lookup(this.key).trim().equals("")) {
            value = new String[4];
            type = new int[4];
            value[0] = resourceBundle.getString(decodeString(""));
            type[0] = 1;
            value[1] = this.source.data.trackGroup.tertiary.lookup(this.key);
            type[1] = 3;
            value[2] = this.source.data.trackGroup.tertiary.lookup(this.key);
            type[2] = 3;
            value[3] = this.source.data.trackGroup.tertiary.lookup(this.key);
            type[3] = 3;
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(0));
        }
        if (!this.source.data.trackGroup.quaternary.lookup(this.key).trim().equals("")) {
            value = new String[4];
            type = new int[4];
            value[0] = resourceBundle.getString(decodeString(""));
            type[0] = 1;
            value[1] = this.source.data.trackGroup.quaternary.lookup(this.key);
            type[1] = 3;
            value[2] = this.source.data.trackGroup.quaternary.lookup(this.key);
            type[2] = 3;
            value[3] = this.source.data.trackGroup.quaternary.lookup(this.key);
            type[3] = 3;
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(0));
        }
        if (!this.source.data.trackGroup.single.lookup(this.key).trim().equals("")) {
            value = new String[4];
            type = new int[4];
            value[0] = resourceBundle.getString(decodeString(""));
            type[0] = 1;
            value[1] = this.source.data.trackGroup.single.lookup(this.key);
            type[1] = 3;
            value[2] = this.source.data.trackGroup.single.lookup(this.key);
            type[2] = 3;
            value[3] = this.source.data.trackGroup.single.lookup(this.key);
            type[3] = 3;
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(0));
        }

        // With the flag clear, only selected entries produce rows; with it set, an entry is listed
        // whether selected or not.
        for (int i = 0; i < this.source.data.sampleBank.size(); ++i) {
            TableEntry entry = this.source.data.sampleBank.getEntry(i);
            if (!entry.selected && !flag) {
                continue;
            }
            // an empty separator row precedes each entry
            value = new String[4];
            type = new int[4];
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(2));
            value = new String[4];
            type = new int[4];
            // Entry heading row at level 1: the path is the label, and description and title
            // joined by a space form a plain value in cell 1.
            value[0] = new StringBuffer().append(entry.path).append("").toString();
            type[0] = 1;
            value[1] = new StringBuffer().append(entry.description.lookup(this.key)).append(" ").append(entry.title.lookup(this.key)).toString();
            type[1] = 2;
            this.rowValues.add(value);
            this.rowTypes.add(type);
            this.rowLevels.add(new Integer(1));

            // A null or empty key array adds no key row. Otherwise the keys are joined starting
            // from the first, with a separator placed between neighbours, and the text fills cells
            // 1–3 as a spanning value.
            Object[] keys = entry.keys;
            if (keys != null && keys.length != 0) {
                value = new String[4];
                type = new int[4];
                value[0] = resourceBundle.getString(decodeString(""));
                type[0] = 1;
                String tempKeys = keys[0].toString();
                int j = 1;
                while (true) {
                    if (j < keys.length) {
                        tempKeys = new StringBuffer().append(tempKeys).append(decodeString("")).append(keys[j]).toString();
                        ++j;
                        if (flag) {
                            break;
                        }
                        continue;
                    }
                    value[1] = tempKeys;
                    type[1] = 3;
                    value[2] = tempKeys;
                    type[2] = 3;
                    value[3] = tempKeys;
                    type[3] = 3;
                    this.rowValues.add(value);
                    this.rowTypes.add(type);
                    break;
                }
                this.rowLevels.add(new Integer(0));
            }
            // The date shows as a spanning row, and only when its lookup is non-blank.
            if (!entry.dateLabel.lookup(this.key).trim().equals("")) {
                value = new String[4];
                type = new int[4];
                value[0] = resourceBundle.getString(decodeString(""));
                type[0] = 1;
                value[1] = entry.dateLabel.lookup(this.key);
                type[1] = 3;
                value[2] = entry.dateLabel.lookup(this.key);
                type[2] = 3;
                value[3] = entry.dateLabel.lookup(this.key);
                type[3] = 3;
                this.rowValues.add(value);
                this.rowTypes.add(type);
                this.rowLevels.add(new Integer(0));
            }
            // Time and size, like type and target after them, form packed pair rows that are added
            // only when a pair was written. For example, a blank time with a non-blank size puts
            // the size label in cell 0 and its value in cell 1.
            value = new String[4];
            type = new int[4];
            int ix = 0;
            if (!entry.timeLabel.lookup(this.key).trim().equals("")) {
                value[ix] = resourceBundle.getString(decodeString(""));
                type[ix] = 1;
                ++ix;
                value[ix] = entry.timeLabel.lookup(this.key);
                type[ix] = 2;
                ++ix;
            }
            if (!entry.sizeLabel.lookup(this.key).trim().equals("")) {
                value[ix] = resourceBundle.getString(decodeString(""));
                type[ix] = 1;
                ++ix;
                value[ix] = entry.sizeLabel.lookup(this.key);
                type[ix] = 2;
            }
            if (ix != 0) {
                this.rowValues.add(value);
                this.rowTypes.add(type);
                this.rowLevels.add(new Integer(0));
            }
            value = new String[4];
            type = new int[4];
            ix = 0;
            if (!entry.typeLabel.lookup(this.key).trim().equals("")) {
                value[ix] = resourceBundle.getString(decodeString(""));
                type[ix] = 1;
                ++ix;
                value[ix] = entry.typeLabel.lookup(this.key);
                type[ix] = 2;
                ++ix;
            }
            if (!entry.targetLabel.lookup(this.key).trim().equals("")) {
                value[ix] = resourceBundle.getString(decodeString(""));
                type[ix] = 1;
                ++ix;
                value[ix] = entry.targetLabel.lookup(this.key);
                type[ix] = 2;
            }
            if (ix != 0) {
                this.rowValues.add(value);
                this.rowTypes.add(type);
                this.rowLevels.add(new Integer(0));
            }
            // Note and tag each get their own spanning row when non-blank, which ends the block
            // for this entry.
            if (!entry.noteLabel.lookup(this.key).trim().equals("")) {
                value = new String[4];
                type = new int[4];
                value[0] = resourceBundle.getString(decodeString(""));
                type[0] = 1;
                value[1] = entry.noteLabel.lookup(this.key);
                type[1] = 3;
                value[2] = entry.noteLabel.lookup(this.key);
                type[2] = 3;
                value[3] = entry.noteLabel.lookup(this.key);
                type[3] = 3;
                this.rowValues.add(value);
                this.rowTypes.add(type);
                this.rowLevels.add(new Integer(0));
            }
            if (!entry.tagLabel.lookup(this.key).trim().equals("")) {
                value = new String[4];
                type = new int[4];
                value[0] = resourceBundle.getString(decodeString(""));
                type[0] = 1;
                value[1] = entry.tagLabel.lookup(this.key);
                type[1] = 3;
                value[2] = entry.tagLabel.lookup(this.key);
                type[2] = 3;
                value[3] = entry.tagLabel.lookup(this.key);
                type[3] = 3;
                this.rowValues.add(value);
                this.rowTypes.add(type);
                this.rowLevels.add(new Integer(0));
            }
            // With the flag set, the loop stops after the first entry it processes, so only one
            // entry block is listed.
            if (flag) {
                break;
            }
        }

        // In debug mode each rebuild stores the opposite of the value it read, so consecutive
        // rebuilds alternate between the two listing and styling modes.
        if (AppContext.debugEnabled) {
            WrappingPageTable.skipFlag = !flag;
        }
    }

    public int getRowCount() {
        return this.rowValues.size();
    }

    public Class getColumnClass(int columnIndex) {
        return columnClassCache == null ? (columnClassCache = String.class) : columnClassCache;
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * Returns null for cells the row left unfilled.
     */
    public Object getValueAt(int row, int column) {
        return ((String[]) this.rowValues.elementAt(row))[column];
    }

    /**
     * Returns the cell kind that getCellStyle switches on; unfilled cells report 0.
     */
    public int apply(int row, int column) {
        return ((int[]) this.rowTypes.elementAt(row))[column];
    }

    public int getRowSpan(int index) {
        return (Integer) this.rowLevels.elementAt(index);
    }

    /**
     * No row is indented and no extra row height is requested; heights are recomputed by the owner
     * after a rebuild.
     */
    public int getIndent(int index) {
        return 0;
    }

    public int getRowHeight2(int index) {
        return 0;
    }

    public int[] getValues() {
        return this.columnWidths;
    }

    public int getCount() {
        return 9500;
    }

    /**
     * Both arguments are ignored. The structure-change event lets the table pick up the new rows
     * before the owner measures their heights, so the order of these three calls matters.
     */
    public void setValue(int index, Object value) {
        this.buildRows();
        this.fireTableStructureChanged();
        this.owner.updateRowHeights();
    }

    public CellStyle getCellStyle(int row, int column) {
        boolean flag = WrappingPageTable.skipFlag;
        CellStyle style = new CellStyle();
        style.selectable = false;
        style.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
        // Every cell is left-aligned with code 2, style type 3 and a white background; the switch
        // below only chooses the font and the spanning.
        style.horizontalAlignment = 2;
        style.setForeground(Color.black);
        style.type = 3;
        style.setBackground(Color.white);
        // With the flag clear, each kind returns its own font: kinds 0 and 2 small, kind 1 bold,
        // and kind 3 small and spanning from column 1 over 3 columns. With the flag set, kinds 0–2
        // fall through into case 3, so they also end up small and spanning. A kind outside 0–3
        // keeps the defaults with no font set.
        switch (((int[]) this.rowTypes.elementAt(row))[column]) {
            case 0:
                style.font = Fonts.smallFont;
                if (!flag) {
                    return style;
                }
                // fall through
            case 1:
                style.font = Fonts.smallBoldFont;
                if (!flag) {
                    return style;
                }
                // fall through
            case 2:
                style.font = Fonts.smallFont;
                if (!flag) {
                    return style;
                }
                // fall through
            case 3:
                style.font = Fonts.smallFont;
                style.spans = true;
                style.spanStart = 1;
                style.spanCount = 3;
                return style;
            default:
                return style;
        }
    }

    public int[] getColumnIndices() {
        int[] widths = new int[this.getColumnCount()];
        // Two label/value pairs across the four columns: label columns are 60 wide and value
        // columns 75.
        widths[0] = 60;
        widths[1] = 75;
        widths[2] = 60;
        widths[3] = 75;
        return widths;
    }

    public TableModel getTableModel() {
        return this;
    }

    public int getRowCount2() {
        return 2;
    }

    /**
     * Wraps a ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause.
     */
    static Class loadClass(String object) {
        try
        {
            return Class.forName(object);
        }
        catch (ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Decodes a string obfuscated with a rolling five-value XOR key.
     * @param s String to decode<br/>
     */
    private static String decodeString(String s) {
        // Character i is XORed with the key at position i modulo 5 on a copy of the input.
        // Applying the same cycle twice restores the input, and an empty string returns empty
        // because the loop is guarded.
        char[] cs = s.toCharArray();
        int i = 0;
        if (i < cs.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 57;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            ++i;
        } while (i < cs.length);
        return new String(cs);
    }
}
