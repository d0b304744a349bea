/*
 * Shows the VolumeNode tree held in songStore as the flat rows of a Swing table and writes cell
 * edits back into the nodes. rebuildRows walks the tree depth first and fills four parallel
 * vectors that getValueAt, isCellEditable and the other table methods read by row index. A group
 * node gets a header row before its children and a total row after them, and the root's total row
 * comes last. The expanded flag chooses between two column layouts that share the same rows. Edits
 * fire a data change, while refresh and setValue rebuild the rows.
 */
package com.obrebex.table3;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.node.VolumeNode;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class NodeTableModel extends AbstractTableModel implements ShiftTarget, CellModel {
    private ResourceBundle bundle;
    private AppContext project;
    /**
     * Formats the share-of-parent values shown in the odd (share) columns.
     */
    protected PercentSuffixVerifier tree = new PercentSuffixVerifier(false);
    /**
     * When true, columns are a flag column, then a value/share pair per cell of the current
     * position, then a total column; when false, columns are one value/share pair per entry of
     * totalMonths.
     */
    private boolean expanded;
    /**
     * values, labels, nodes and levels are kept the same length, so one index names the same row
     * in all four.
     */
    private Vector values;
    private Vector labels;
    /**
     * Holds the row's VolumeNode, or a String for a group header row; the other methods check
     * instanceof String to treat a row as a header.
     */
    private Vector nodes;
    private Vector levels;
    private int[] thresholds = new int[] {0, 499, 799, 2699, 2999};
    /**
     * Shared by every instance and filled on the first call to getColumnClass.
     */
    static Class cachedClass = null;
    /**
     * Raised by one on each rebuild only while AppContext.debugEnabled is set; many branches below
     * test it, and it stays zero otherwise.
     */
    public static int updateCount = 0;

    public NodeTableModel(AppContext applicationContext, boolean isExpanded) {
        this.project = applicationContext;
        // The bundle name is decoded at run time and the bundle loaded for the context's current
        // locale.
        this.bundle = ResourceBundle.getBundle(decodeString(""), applicationContext.locale.getLocale());
        this.expanded = isExpanded;
        this.rebuildRows();
        // Registers the model with engineState only after its rows exist.
        applicationContext.engineState.add(this);
    }

    public void refresh() {
        this.rebuildRows();
        // A structure change is needed because refresh can follow a change in the column count,
        // which comes from project data.
        this.fireTableStructureChanged();
        this.fireTableDataChanged();
    }

    protected void rebuildRows() {
        this.values = new Vector(20, 20);
        this.labels = new Vector(20, 20);
        this.nodes = new Vector(20, 20);
        this.levels = new Vector(20, 20);
        // Children are added first, so the root's own total row is always the last row.
        this.addChildRows(this.project.data.effects.songStore.getRoot(), 0);
        if(this.project.data.effects.songStore.getRoot().type == -1) {
            this.values.add("");
            if(updateCount != 0) {
                this.values.add("");
            }
        }
        else {
            this.values.add("");
        }

        // The root row's label is a bundle text followed by a space, with no indent.
        this.labels.add((new StringBuffer()).append(this.bundle.getString(decodeString(""))).append(" ").toString());
        this.nodes.add(this.project.data.effects.songStore.getRoot());
        this.levels.add(new Integer(0));
        if(AppContext.debugEnabled) {
            ++updateCount;
        }
    }

    protected void addChildRows(VolumeNode node, int nestingLevel) {
        int i;
        // The indent string gets one decoded unit per nesting level, so children of the root get
        // one unit, grandchildren two.
        String offset = "";
        i = 1;

        while(true) {
            if(i < nestingLevel + 1) {
                offset = (new StringBuffer()).append(offset).append(decodeString("")).toString();
                ++i;
                if(updateCount != 0) {
                    break;
                }

                if(updateCount == 0) {
                    continue;
                }
            }

            // i is reset so the same variable serves as the child index below.
            i = 0;
            break;
        }

        while(i < node.getChildCount()) {
            VolumeNode n = (VolumeNode)node.getChildAt(i);

            row: {
                // A leaf gets exactly one row, holding the node itself at level nestingLevel + 1.
                if(n.isLeaf()) {
                    if(n.type == -1) {
                        this.values.add("");
                        if(updateCount != 0) {
                            this.values.add("");
                        }
                    }
                    else {
                        this.values.add("");
                    }

                    this.labels.add((new StringBuffer()).append(offset).append(n.getTitle()).toString());
                    this.nodes.add(n);
                    this.levels.add(new Integer(nestingLevel + 1));
                    if(updateCount == 0) {
                        break row;
                    }
                }

                // A non-leaf child first gets a header row whose node slot holds a String, so the
                // row shows no numbers and cannot be edited.
                this.values.add("");
                this.labels.add((new StringBuffer()).append(offset).append(n.getTitle()).toString());
                this.nodes.add(decodeString(""));
                this.levels.add(new Integer(nestingLevel + 1));
                // The recursion puts the group's rows between its header and its total row.
                this.addChildRows(n, nestingLevel + 1);
                if(n.type == -1) {
                    this.values.add("");
                    if(updateCount != 0) {
                        this.values.add("");
                    }
                }
                else {
                    this.values.add("");
                }

                // Closing total row for the group. For example, group A holding leaves x and y
                // gives "A" (header), x, y, then this row, all of them above the root total.
                this.labels.add((new StringBuffer()).append(offset).append(this.bundle.getString(decodeString(""))).append(" ").append(n.getTitle()).toString());
                this.nodes.add(n);
                this.levels.add(new Integer(nestingLevel + 1));
            }

            ++i;
            if(updateCount != 0) {
                break;
            }
        }

    }

    /**
     * Returns one label/value pair per row, in the order rebuildRows made them.
     */
    public String[][] getTableData() {
        int size = this.labels.size();
        String[][] labelArray = new String[size][];
        int i = 0;

        while(i < size) {
            labelArray[i] = new String[2];
            labelArray[i][0] = this.labels.elementAt(i).toString();
            if(updateCount != 0) {
                return labelArray;
            }

            labelArray[i][1] = this.values.elementAt(i).toString();
            ++i;
            if(updateCount != 0) {
                break;
            }
        }

        return labelArray;
    }

    @Override
    public boolean isHighlighted(int i, int j) {
        return ((VolumeNode)this.nodes.elementAt(i)).isAbsolute();
    }

    @Override
    public int getCellKind(int i) {
        // Depth times ten, plus 2 for header rows and 1 otherwise; a leaf at level 2 gives 21 and
        // a header at level 1 gives 12.
        int res = ((Integer)this.levels.elementAt(i)).intValue() * 10;
        if(this.nodes.elementAt(i) instanceof String) {
            res += 2;
            if(updateCount == 0) {
                return res;
            }
        }

        ++res;
        return res;
    }

    public String getTooltip(int row) {
        String name = this.labels.elementAt(row).toString().trim();
        // The label is trimmed to drop the indent before the separator and value are added.
        return (new StringBuffer()).append(name).append(decodeString("")).append(this.values.elementAt(row).toString()).toString();
    }

    protected boolean isZeroValue(int row, int column) {
        int index = column;
        if(this.expanded) {
            // The flag column and the last (total) column are never shown blank.
            if(column == 0 || column == this.project.data.tempo.cellsPerRow * 2 + 1) {
                return false;
            }

            index = column - 1;
        }

        if(this.nodes.elementAt(row) instanceof String) {
            return false;
        }
        else {
            double val = 0.0D;
            VolumeNode node = (VolumeNode)this.nodes.elementAt(row);
            if(this.expanded) {
                if(node.isExplicit(index / 2)) {
                    return false;
                }
            }
            else if(node.isValueSet(index / 2)) {
                return false;
            }

            val = this.expanded?node.getExplicitTotal(index / 2):node.getTotal(index / 2);
            // A value counts as zero within ±0.0001, so tiny rounding leftovers also show blank; a
            // value set explicitly is shown even when it is zero.
            return val < 1.0E-4D && val > -1.0E-4D;
        }
    }

    public Class getColumnClass(int c) {
        if(cachedClass == null) {
            cachedClass = Object.class;
        }

        return cachedClass;
    }

    public int getColumnCount() {
        // For example, with cellsPerRow 12 the expanded layout has 26 columns: flag 0, pairs 1–24
        // and total 25.
        return !this.expanded?this.project.data.tempo.totalMonths * 2:this.project.data.tempo.cellsPerRow * 2 + 2;
    }

    @Override
    public String getColumnName(int column) {
        int index = column;
        if(this.expanded) {
            if(column == 0) {
                return this.bundle.getString(decodeString(""));
            }

            if(column == this.project.data.tempo.cellsPerRow * 2 + 1) {
                return this.bundle.getString(decodeString(""));
            }

            index = column - 1;
        }

        // After shifting past the flag column, odd indexes are share columns and even indexes are
        // value columns for cell index / 2.
        if(index % 2 != 0) {
            return this.bundle.getString(decodeString(""));
        }
        else {
            index /= 2;
            return this.expanded?this.project.data.tempo.cellLabels[this.project.getPosition()][index]:this.project.data.tempo.shortTitles[index];
        }
    }

    public int getRowCount() {
        return this.labels.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The flag column yields a Boolean for node rows and an empty string for header rows.
        if(this.expanded && columnIndex == 0) {
            return this.nodes.elementAt(rowIndex) instanceof String?"":new Boolean(((VolumeNode)this.nodes.elementAt(rowIndex)).isAbsolute());
        }
        else if(this.isCellEditable(rowIndex, columnIndex) && this.isZeroValue(rowIndex, columnIndex)) {
            return "";
        }
        else {
            if(this.expanded) {
                --columnIndex;
            }

            if(this.nodes.elementAt(rowIndex) instanceof String) {
                return "";
            }
            else {
                VolumeNode n = (VolumeNode)this.nodes.elementAt(rowIndex);
                if(columnIndex % 2 == 0) {
                    double value = this.expanded?n.getExplicitTotal(columnIndex / 2):n.getTotal(columnIndex / 2);
                    // Nodes of type -1 are shown with their sign flipped; setValueAt flips input
                    // back the same way.
                    if(n.type == -1) {
                        value *= -1.0D;
                    }

                    return this.project.data.midiConfig.formatValue(value);
                }
                else {
                    double value = this.expanded?n.getExplicitShareOfParent(columnIndex / 2):n.getShareOfParent(columnIndex / 2);
                    return this.tree.format(value);
                }
            }
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only rows at depth 2, that is leaves or groups one level below a top-level group, can be
        // edited.
        if(((Integer)this.levels.elementAt(rowIndex)).intValue() != 2) {
            return false;
        }
        else if(this.nodes.elementAt(rowIndex) instanceof String) {
            return false;
        }
        else {
            VolumeNode node = (VolumeNode)this.nodes.elementAt(rowIndex);
            if(this.expanded) {
                // In the expanded layout the flag column and odd columns (value and total) are
                // editable; in the other layout only even (value) columns are.
                if(columnIndex != 0 && columnIndex % 2 == 0) {
                    return false;
                }
            }
            else if(columnIndex % 2 == 1) {
                return false;
            }

            if(!node.isActive()) {
                return false;
            }
            else if(this.expanded && node.isAbsolute() && columnIndex > 1) {
                return false;
            }
            else {
                // In the non-expanded layout the value column of the current position is
                // read-only.
                return this.expanded || columnIndex != 2 * this.project.getPosition();
            }
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        int index = columnIndex;
        if(this.expanded) {
            index = columnIndex - 1;
        }

        VolumeNode node = (VolumeNode)this.nodes.elementAt(rowIndex);
        // A negative index means the flag column of the expanded layout.
        if(index < 0) {
            node.setAbsolute(((Boolean)aValue).booleanValue());
            if(node.isAbsolute()) {
                // copy the first non-zero detail value into every detail column
                double val = 0.0D;
                int i = 0;
                int start;

                // Scans detail cells for the first non-zero total of either sign; for totals 0, 0,
                // 5, 3 it stops with val 5. If all are zero, val ends as zero.
                while(true) {
                    if(i < this.project.data.tempo.cellsPerRow) {
                        val = node.getExplicitTotal(i);
                        start = val > 0.0D ? 1 : (val == 0.0D ? 0 : -1);
                        if(updateCount != 0) {
                            break;
                        }

                        if(start == 0) {
                            ++i;
                            continue;
                        }
                    }

                    start = 0;
                    break;
                }

                // start is always zero here, so every detail cell receives val.
                int k = start;
                while(k < this.project.data.tempo.cellsPerRow) {
                    node.setOverride(k, val);
                    ++k;
                    if(updateCount != 0) {
                        return;
                    }
                }
            }

            node.onChanged();
            this.fireTableDataChanged();
            return;
        }

        boolean entered = true;
        double val;

        try {
            // Empty input still goes through parseValue, but entered becomes false so the cell is
            // recorded as not explicitly set.
            if(aValue.toString().equals("")) {
                val = 0.0D;
                entered = false;
            }

            val = this.project.data.midiConfig.parseValue(aValue.toString());
            // Undoes the sign flip used in getValueAt, so the stored value keeps the node's sign.
            if(node.type == -1) {
                val *= -1.0D;
            }

            if(this.expanded) {
                update: {
                    // For example, entering 1200 in the total column with 12 cells stores 100 in
                    // each cell and clears the absolute flag.
                    if(index / 2 >= this.project.data.tempo.cellsPerRow) {
                        // the total column spreads its value evenly over the detail columns
                        val /= (double)this.project.data.tempo.cellsPerRow;
                        node.setAbsolute(false);

                        for(int i1 = 0; i1 < this.project.data.tempo.cellsPerRow; ++i1) {
                            node.setOverride(i1, val);
                            if(updateCount != 0) {
                                break update;
                            }

                            if(updateCount != 0) {
                                break;
                            }
                        }

                        if(updateCount == 0) {
                            break update;
                        }
                    }

                    // With the absolute flag on, one entry overrides every cell with the same
                    // value.
                    if(node.isAbsolute()) {
                        for(int i1 = 0; i1 < this.project.data.tempo.cellsPerRow; ++i1) {
                            node.setOverride(i1, val);
                            if(updateCount != 0) {
                                break update;
                            }

                            if(updateCount != 0) {
                                break;
                            }
                        }

                        if(updateCount != 0) {
                            node.setOverride(index / 2, val);
                        }
                    }
                    else {
                        node.setOverride(index / 2, val);
                    }
                }

                if(updateCount != 0) {
                    node.setValue(index / 2, val);
                    node.setValueSet(index / 2, entered);
                }
            }
            else {
                // In the non-expanded layout the value goes to the month index and the set flag
                // records whether text was entered.
                node.setValue(index / 2, val);
                node.setValueSet(index / 2, entered);
            }

            node.onChanged();
        } catch (Exception e) {
            return;
        }

        this.fireTableDataChanged();
    }

    public void fireTableDataChanged() {
        super.fireTableDataChanged();
    }

    public int[] getValues() {
        return this.thresholds;
    }

    /**
     * Returns one of two fixed numbers, chosen by the layout.
     */
    public int getCount() {
        return this.expanded?3210:3220;
    }

    /**
     * Field 0 reloads the bundle for the current locale and rebuilds the rows; value is ignored,
     * and every field fires a data change.
     */
    public void setValue(int field, Object value) {
        if(field == 0) {
            this.bundle = ResourceBundle.getBundle(decodeString(""), this.project.locale.getLocale());
            this.rebuildRows();
        }

        this.fireTableDataChanged();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an unchecked NoClassDefFoundError that keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    // reverses the XOR obfuscation of the string constants
    private static String decodeString(String str) {
        char[] data = str.toCharArray();
        int len = data.length;
        int i = 0;

        // Each character is XORed with a key taken from a repeating five-step cycle by its
        // position, and the same routine turns the result back.
        if (i < len) do {
            int key;
            switch(i % 5) {
                case 0 : key = 16;
                    break;
                case 1 : key = 40;
                    break;
                case 2 : key = 53;
                    break;
                case 3 : key = 40;
                    break;
                default : key = 121;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            ++i;
        } while(i < len);

        return new String(data);
    }
}
