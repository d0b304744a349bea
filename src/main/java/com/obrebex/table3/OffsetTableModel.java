/*
 * Presents a fixed-width window of columns from another table model: column c here is column c +
 * offset of the source for values, editing, names and classes, and the row count follows the
 * source. Cell kind and tooltip calls go to the owner unchanged, while highlight checks go with
 * the shifted column. The model listens to the source from construction until detach is called and
 * answers every source change with a full data-changed event.
 */
package com.obrebex.table3;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class OffsetTableModel extends DefaultTableModel implements CellModel, TableModelListener {
    private TableModel source;
    private CellModel owner;
    /**
     * The source column shown as this model's column 0; with offset 3, column 0 reads source
     * column 3.
     */
    private int offset;
    /**
     * Fixed at construction and not checked against the width of the source.
     */
    private int columnCount;
    static Class cachedClass = null;

    public OffsetTableModel(TableModel modelRef, CellModel highlightRef, int firstColumn, int colCount) {
        this.source = modelRef;
        this.owner = highlightRef;
        this.offset = firstColumn;
        this.columnCount = colCount;
        // Registered immediately, so the source keeps a reference to this model until detach runs.
        modelRef.addTableModelListener(this);
    }

    public void detach() {
        // Call this when discarding the view so the source stops notifying it.
        this.source.removeTableModelListener(this);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        this.source.setValueAt(aValue, rowIndex, columnIndex + this.offset);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return this.source.getValueAt(rowIndex, columnIndex + this.offset);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return this.source.isCellEditable(rowIndex, columnIndex + this.offset);
    }

    public int getRowCount() {
        // source is null until the constructor body runs, so earlier calls get 0 rows.
        return this.source != null?this.source.getRowCount():0;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public String getColumnName(int columnIndex) {
        return this.source != null?this.source.getColumnName(columnIndex + this.offset):"";
    }

    public Class getColumnClass(int columnIndex) {
        if(this.source != null) {
            return this.source.getColumnClass(columnIndex + this.offset);
        }
        else {
            if(cachedClass == null) {
                cachedClass = Object.class;
            }

            return cachedClass;
        }
    }

    public int getCellKind(int c) {
        // The index is passed without adding offset, unlike in isHighlighted.
        return this.owner.getCellKind(c);
    }

    public String getTooltip(int l) {
        return this.owner.getTooltip(l);
    }

    public void tableChanged(TableModelEvent e) {
        // Any source event, even a structural one, is reported as a data change to this window.
        this.fireTableDataChanged();
    }

    public boolean isHighlighted(int row, int col) {
        return this.owner.isHighlighted(row, col + this.offset);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    // reverses the XOR obfuscation of the string constants
    private static String decodeString(String str) {
        char[] data = str.toCharArray();
        int len = data.length;
        int i = 0;

        if (i < len) do {
            int key;
            // The key depends on the position modulo 5, so it repeats every five characters.
            switch(i % 5) {
                case 0 : key = 75;
                    break;
                case 1 : key = 17;
                    break;
                case 2 : key = 28;
                    break;
                case 3 : key = 55;
                    break;
                default : key = 42;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            ++i;
        } while(i < len);

        return new String(data);
    }
}
