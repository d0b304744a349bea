/*
 * Exposes a list of SequenceEntry objects to a Swing JTable as one editable column. Each cell
 * shows the entry's toString, and an edit replaces that entry's title. Rows are added with default
 * values or removed by position, and each change notifies table listeners. save writes entries
 * into a named entry of a zip being built, between a header line and a footer line. load parses a
 * named zip entry as XML and appends entries built from the root's children after any rows already
 * present. Both methods catch any exception and print it to standard error.
 */
package com.obrebex.project.sequence;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.table.AbstractTableModel;

public class SequenceTableModel extends AbstractTableModel {

    /**
     * Holds SequenceEntry objects in row order; it starts with room for ten and grows by ten at a
     * time.
     */
    private Vector entries = new Vector(10, 10);
    private AppContext context;
    private ResourceBundle bundle;

    private static final String emptyText = "";

    public SequenceTableModel(AppContext context) {
        this.context = context;
        // Takes its locale from Application.getStrings(), not from the supplied context that
        // SequenceEntry uses.
        this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    }

    public void addEntry() {
        SequenceEntry e = new SequenceEntry(context);
        entries.add(e);
        fireTableDataChanged();
    }

    public void removeEntry(int index) {
        // An index outside 0 to size-1 makes Vector throw ArrayIndexOutOfBoundsException before
        // any event fires.
        entries.removeElementAt(index);
        fireTableDataChanged();
    }

    public SequenceEntry getEntry(int i) {
        return (SequenceEntry) entries.elementAt(i);
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return entries.size();
    }

    public String getColumnName(int x) {
        // The column index is ignored because the model has only one column.
        return bundle.getString(decode(""));
    }

    static Class columnClass;

    public Class getColumnClass(int columnIndex) {
        // Filled on the first call and reused afterwards, so it is String.class every time.
        return columnClass == null ? (columnClass = String.class) : columnClass;
    }

    public void setValueAt(Object value, int row, int column) {
        SequenceEntry e = (SequenceEntry) entries.elementAt(row);
        e.modified = true;
        // The value's text becomes the title and the entry is marked modified. A null value throws
        // NullPointerException, and only this row is repainted.
        e.title = value.toString();
        fireTableRowsUpdated(row, row);
    }

    public Object getValueAt(int row, int column) {
        SequenceEntry e = (SequenceEntry) entries.elementAt(row);
        // Goes through SequenceEntry.toString, so a blank title shows the bundle's fallback text.
        return e.toString();
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public double totalEndValue() {
        boolean flag = tamperFlag;
        // Starts at zero, so a model with no rows totals 0; values are added in row order.
        double ev = 0;
        for (int i = 0; i < entries.size(); i++) {
            SequenceEntry item = getEntry(i);
            ev += item.endValue;
            if (flag) {
                break;
            }
        }
        return ev;
    }

    public double totalWeight() {
        boolean flag = tamperFlag;
        double w = 0;
        for (int i = 0; i < entries.size(); i++) {
            SequenceEntry e = getEntry(i);
            w += e.weight;
            if (flag) {
                break;
            }
        }
        return w;
    }

    public void save(ZipOutputStream zout) {
        boolean flag = tamperFlag;
        try {
            ZipEntry nextEntry = new ZipEntry(decode(""));
            zout.putNextEntry(nextEntry);
            // The writer is flushed but never closed, because closing it would also close the
            // ZipOutputStream. The caller still owns the zip entry and the stream.
            PrintWriter out = new PrintWriter(zout);
            out.println(decode(""));

            for (int i = 0; i < entries.size(); i++) {
                SequenceEntry e = (SequenceEntry) entries.elementAt(i);
                e.save(out);
                if (flag) {
                    return;
                }
            }

            out.println(decode(""));
            out.flush();
        } catch (Exception e) {
            System.err.println(decode(""));
            e.printStackTrace(System.err);
        }
    }

    public void load(AppContext context, ZipFile zip) {
        boolean flag = tamperFlag;
        try {
            ZipEntry ze = zip.getEntry(decode(""));
            // A zip without the named entry is not an error: the method returns and the rows stay
            // as they were.
            if (ze == null)
                return;

            InputStreamReader reader = new InputStreamReader(zip.getInputStream(ze));
            XmlElement e = new XmlElement();
            // The whole entry is parsed before any row is added. An exception while building
            // entries leaves the rows appended so far in place.
            e.parse(reader);

            for (int i = 0; i < e.getChildCount(); i++) {
                XmlElement t = (XmlElement) e.getChildren().elementAt(i);
                // Entries use the context passed to load, which may differ from the one held by
                // this model.
                SequenceEntry entry = new SequenceEntry(context, t);
                entries.addElement(entry);
                if (flag) {
                    return;
                }
            }

        } catch (Exception e) {
            System.err.println(decode(""));
            e.printStackTrace(System.err);
        }
    }

    /**
     * Looks up a class by name and reports a missing class as NoClassDefFoundError with the
     * ClassNotFoundException as its cause, so callers need no checked handler.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        int i = 0;
        // Zero-length input skips the loop. Position 6 takes key index 6 % 5 = 1, which is 102
        // here.
        if (i < length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }

    public static boolean tamperFlag;
}
