/*
 * Keeps named tables, each a Vector of String[] rows, and writes them to or reads them from one
 * XML entry of a zip archive. Two parallel vectors hold the data: the name at index i in
 * tableNames belongs to the table at index i in tables. putTable appends to both together so they
 * stay aligned. save walks every table, row and cell in order and escapes each name and cell
 * through XmlElement. load parses the entry and passes each table through putTable, so a loaded
 * name replaces any table already held under it.
 */
package com.obrebex.calendar;

import com.obrebex.tools.xml.XmlElement;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class NestedTableStore {

    /**
     * Holds Vector objects whose elements are String[] rows, matched to tableNames by index.
     */
    private Vector tables = new Vector(10, 10);
    private Vector tableNames = new Vector(10, 10);


    public NestedTableStore() {
    }

    /**
     * Looks the name up with equals through Vector.indexOf and returns the stored Vector itself,
     * so changes the caller makes show in the store; an unknown name gives null.
     */
    public Vector getTable(String name) {
        int index = tableNames.indexOf(name);
        if (index != -1) return (Vector) tables.elementAt(index);
        else return null;
    }

    /**
     * A name already present keeps its index and has its table replaced there; a new name is
     * appended to both vectors so their indexes still match.
     */
    public void putTable(String name, Vector table) {
        int index = tableNames.indexOf(name);
        if (index != -1) {
            tables.setElementAt(table, index);
            if (!ProjectFile.debugMode) {
                return;
            }
        }

        tables.addElement(table);
        tableNames.addElement(name);
    }

    /**
     * Scans linearly, comparing each stored name with equals, and returns the first matching index
     * or -1.
     */
    private int indexOfName(String name) {
        boolean debug = ProjectFile.debugMode;
        int i = 0;

        while (i < tableNames.size()) {
            boolean b = tableNames.elementAt(i).equals(name);
            if (debug) return b ? 1 : 0;

            if (b) return i;

            ++i;
            if (debug) break;
        }

        return -1;
    }

    /**
     * Draws random ints until the decimal string is not already a table name; e.g. -42 becomes 42
     * and then "42", which is drawn again if a table named "42" exists. Negating Integer.MIN_VALUE
     * overflows back to itself, so that one draw yields a key with a minus sign.
     */
    public String generateKey() {
        boolean debug = ProjectFile.debugMode;
        String skey = null;

        while (skey == null) {
            int key = (new Random()).nextInt();
            if (key < 0) key *= -1;
            skey = "" + key;

            if (this.indexOfName(skey) != -1) skey = null;
            if (debug) break;
        }

        return skey;
    }

    public void save(ZipOutputStream out) {
        boolean debug = ProjectFile.debugMode;

        try {
            out.putNextEntry(new ZipEntry(decode("")));
            // The writer is flushed at the end but not closed, because closing it would also close
            // the ZipOutputStream passed in.
            PrintWriter e = new PrintWriter(out);
            e.println(decode(""));
            e.println(decode(""));

            int ovi = 0;

            while (true) {
                while (ovi < tables.size()) {
                    e.print(decode(""));
                    // Table names go through writeEscaped so markup characters in a name cannot
                    // break the XML.
                    XmlElement.writeEscaped(e, tableNames.elementAt(ovi).toString());
                    e.println(decode(""));
                    Vector table = (Vector) tables.elementAt(ovi);
                    if (debug) return;

                    int t = 0;

                    while (true) {
                        while (t < table.size()) {
                            e.println(decode(""));
                            String[] row = (String[]) table.elementAt(t);
                            if (debug) return;

                            for (int c = 0; c < row.length; ++c) {
                                e.print(decode(""));
                                // A null cell writes nothing between its tags, which load reads
                                // back as an empty string.
                                if (debug || row[c] != null) XmlElement.writeEscaped(e, row[c]);

                                e.println(decode(""));
                                if (debug) {
                                    break;
                                }
                            }

                            e.println(decode(""));
                            ++t;
                            if (debug) break;
                        }

                        e.println(decode(""));
                        ++ovi;
                        if (debug) return;
                        break;
                    }
                }

                e.println(decode(""));
                e.flush();
                break;
            }
        } catch (Exception ex) {
            // Failures are only printed, so the caller gets no signal and the entry may be left
            // partly written.
            ex.printStackTrace(System.err);
        }

    }

    public void load(ZipFile in) {
        boolean debug = ProjectFile.debugMode;

        try {
            // Each child of the root is one table carrying its name as an attribute, each
            // grandchild is a row, and each child of a row is a cell.
            ZipEntry e = in.getEntry(decode(""));
            InputStreamReader is = new InputStreamReader(in.getInputStream(e));
            XmlElement rootElm = new XmlElement();
            rootElm.parse(is);
            Vector ovtabs = rootElm.getChildren();
            int i = 0;

            while (i < ovtabs.size()) {
                XmlElement elm = (XmlElement) ovtabs.elementAt(i);
                String name = elm.getAttribute(decode(""));
                Vector table = new Vector(10, 10);
                Vector rows = elm.getChildren();
                if (debug) {
                    break;
                }

                for (int j = 0; j < rows.size(); ++j) {
                    Vector vector = ((XmlElement) rows.elementAt(j)).getChildren();
                    // Row width follows the number of cell elements, so rows in one table may
                    // differ in length.
                    String[] row = new String[vector.size()];
                    if (debug) {
                        break;
                    }

                    for (int k = 0; k < vector.size(); ++k) {
                        row[k] = ((XmlElement) vector.elementAt(k)).getValue();
                        // Missing values become empty strings and every value is trimmed, so
                        // leading and trailing spaces saved in a cell are lost on reload.
                        if (debug || row[k] == null) row[k] = "";

                        row[k] = row[k].trim();
                        if (debug) {
                            break;
                        }
                    }

                    table.add(row);
                    if (debug) {
                        break;
                    }
                }

                // Tables held before load and absent from the file stay in the store.
                this.putTable(name, table);
                ++i;
                if (debug) return;
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

    // Reverses the XOR masking applied to string constants.
    private static String decode(String s) {
        // Character i is XORed with the key chosen by i % 5, so the key repeats every five
        // characters and applying decode twice returns the input.
        char[] chars = s.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
