/*
 * Builds a contents-table model from the project's sections and their items: a header row, a blank
 * row, then one row per section followed by one row per item of that section. Each row is a
 * String[3] stored in rows, with its type kept in the parallel rowTypes vector. rowKeys holds one
 * key for every section and item row, in the same order. setPageForKey matches keys reported by
 * PageLayoutView and writes the page number into column 2 of the matching row.
 */
package com.obrebex.ui.table;

import com.obrebex.ui.Item;
import com.obrebex.ui.Section2;
import com.obrebex.engine.AppContext;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ProgramTableModel extends DefaultTableModel {
    private ResourceBundle bundle;
    private AppContext sequence;
    Vector rows = new Vector(10, 10);
    /**
     * Row type per row, parallel to rows: 0 for the header, 1 for the blank row and section rows,
     * 2 for item rows.
     */
    Vector rowTypes = new Vector(10, 10);
    /**
     * One key per section and item row; entry i belongs to row i + 2, because the header and blank
     * rows have no key.
     */
    Vector rowKeys = new Vector(10, 10);
    static Class columnClass;
    public static boolean stopFlag;

    public ProgramTableModel(AppContext sequence) {
        super();
        this.sequence = sequence;
        // Labels are loaded for the project's locale, and buildRows needs the bundle, so it is
        // assigned first.
        this.bundle = ResourceBundle.getBundle(decrypt(""), sequence.locale.getLocale());
        this.buildRows();
    }

    protected void buildRows() {
        boolean stop = stopFlag;
        // Header labels come from the bundle, so a missing key throws MissingResourceException
        // here.
        String[] header = new String[] { this.bundle.getString(decrypt("")), this.bundle.getString(decrypt("")), this.bundle.getString(decrypt(""))};
        this.rows.add(header);
        this.rowTypes.add(new Integer(0));
        String[] blank = new String[3];
        blank[0] = "";
        blank[1] = "";
        blank[2] = "";
        this.rows.add(blank);
        this.rowTypes.add(new Integer(1));
        int sectionIndex = 0;

        while(sectionIndex < this.sequence.data.projectFile.getNodeCount()) {
            Section2 section = this.sequence.data.projectFile.getNode(sectionIndex);
            String[] sectionRow = new String[3];
            // Section rows show the one-based section number, a separator and the title in both
            // columns 0 and 1, since type 1 rows render across those two; column 2 holds a
            // placeholder until a page number is set.
            sectionRow[0] = new StringBuilder().append(section.getIndex2() + 1).append(decrypt("")).append(section.getTitle()).toString();
            sectionRow[1] = sectionRow[0];
            sectionRow[2] = decrypt("");
            this.rows.add(sectionRow);
            this.rowTypes.add(new Integer(1));
            // setPageForKey finds this row only if the document attribute's text equals this
            // prefix plus the section id.
            this.rowKeys.add(new StringBuilder().append(decrypt("")).append(section.getId()).toString());
            int itemIndex = 0;

            while(true) {
                if(itemIndex < section.childCount()) {
                    Item item = section.getChild(itemIndex);
                    String[] itemRow = new String[3];
                    itemRow[0] = "";
                    // Item rows leave column 0 empty and show the one-based section and item
                    // numbers, followed by the item text translated with the project file's name.
                    itemRow[1] = new StringBuilder().append(section.getIndex2() + 1).append("").append(itemIndex + 1).append(" ").append(item.translate(this.sequence.data.projectFile.getName())).toString();
                    itemRow[2] = decrypt("");
                    this.rows.add(itemRow);
                    this.rowTypes.add(new Integer(2));
                    // Item keys extend the section key with the item's position.
                    this.rowKeys.add(new StringBuilder().append(decrypt("")).append(section.getId()).append("").append(item.getPosition()).toString());
                    ++itemIndex;
                    if(stop) {
                        break;
                    }

                    if(!stop) {
                        continue;
                    }
                }

                ++sectionIndex;
                break;
            }

            if(stop) {
                return;
            }
        }

    }

    public Class getColumnClass(int column) {
        // String.class is cached in a static field on first use; every column reports String,
        // which selects the renderer that ResizableTable registers for String.
        return columnClass == null ? (columnClass = String.class) : columnClass;
    }

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        // If this is called while the superclass constructor runs, rows is still null because
        // field initializers run after super(), and the count is 0.
        return this.rows == null ? 0 : this.rows.size();
    }

    public Object getValueAt(int row, int column) {
        // Row and column are not range-checked here; Vector.elementAt and the array access throw
        // for indexes out of range.
        return ((String[])this.rows.elementAt(row))[column];
    }

    public int getRowType(int row) {
        return ((Integer)this.rowTypes.elementAt(row)).intValue();
    }

    /**
     * Linear search: only the first matching key is updated, and an unknown key changes nothing;
     * no table event is fired.
     */
    public void setPageForKey(String key, int page) {
        int i = 0;

        while(i < this.rowKeys.size()) {
            if(this.rowKeys.elementAt(i).equals(key)) {
                // keyed rows follow the header and the blank row
                ((String[])this.rows.elementAt(i + 2))[2] = Integer.toString(page);
                return;
            }

            ++i;
            if(stopFlag) {
                break;
            }
        }

    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException
            // kept as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the scrambled string constants.
    private static String decrypt(String e) {
        char[] chars = e.toCharArray();
        int i = 0;

        // The key repeats every five characters; for example, index 6 uses case 1, key 3.
        if (i < chars.length) do {
            int key;
            switch(i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 113;
            }

            chars[i] = (char)(chars[i] ^ key);
            ++i;
        } while(i < chars.length);

        return new String(chars);
    }
}
