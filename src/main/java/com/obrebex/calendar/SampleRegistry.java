/*
 * Maps string keys to ViewItem objects and stores them in a zip archive. keys and values are
 * parallel vectors kept aligned by put and remove. save first writes an XML index entry listing
 * each exportable item's label, key and preferred size, then has each exportable item write its
 * own data to the same stream. load reads that index and rebuilds each item through
 * ViewItem.create, which also receives the ZipFile so it can read item data. Keys starting with
 * one fixed prefix are never looked up but built on demand by ChartSetup.
 */
package com.obrebex.calendar;

import com.obrebex.engine.factory.ChartSetup;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;
import com.obrebex.h.display.ViewItem;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class SampleRegistry {

    private AppContext project;
    /**
     * The key at index i names the ViewItem at index i of values.
     */
    private Vector keys = new Vector(50, 50);
    private Vector values = new Vector(50, 50);

    private static String entryName = decode("");

    public SampleRegistry(AppContext project) {
        this.project = project;
    }

    public ViewItem get(String key) {
        // Keys with this prefix skip the lookup, so ChartSetup builds a new source on each call
        // and anything put under such a key is not what get returns.
        if (key.startsWith(decode(""))) return ChartSetup.createSource(project, key);
        else {
            int index = this.indexOfKey(key);
            if (index != -1) return (ViewItem) values.elementAt(index);
            else return null;
        }
    }

    /**
     * A known key has its item replaced in place; otherwise key and item are appended together.
     */
    public void put(String key, ViewItem it) {
        int index = this.indexOfKey(key);
        if (index != -1) {
            values.setElementAt(it, index);
            if (!ProjectFile.debugMode) {
                return;
            }
        }
        keys.addElement(key);
        values.addElement(it);
    }

    /**
     * Retries random non-negative ints until the string form is unused; e.g. a draw of -7 becomes
     * "7". Integer.MIN_VALUE cannot be negated and stays negative.
     */
    public String generateKey() {
        boolean debug = ProjectFile.debugMode;
        String skey = null;

        while (skey == null) {
            int key = (new Random()).nextInt();
            if (key < 0) key *= -1;
            skey = "" + key;

            if (this.indexOfKey(skey) != -1) skey = null;
            if (debug) break;
        }

        return skey;
    }

    private int indexOfKey(String key) {
        boolean debug = ProjectFile.debugMode;
        int i = 0;
        int k = keys.size();

        while (i < k) {
            boolean c = keys.elementAt(i).equals(key);
            if (debug) return c ? 1 : 0;

            if (c) return i;

            ++i;
            if (debug) break;
        }

        return -1;
    }

    /**
     * Both vectors drop the same index so later pairs shift down together; an unknown key is
     * ignored.
     */
    public void remove(String key) {
        int index = this.indexOfKey(key);
        if (index != -1) {
            keys.removeElementAt(index);
            values.removeElementAt(index);
        }

    }

    public void save(ZipOutputStream out) {
        boolean debug = ProjectFile.debugMode;

        int i;
        header: {
            try {
                // The index entry is written first and each item's own entries follow in the
                // second loop, so this order of writes into the archive matters.
                out.putNextEntry(new ZipEntry(entryName));
                PrintWriter e = new PrintWriter(out);
                e.println(decode(""));
                e.println(decode(""));

                int j = 0;
                while (j < keys.size()) {
                    ViewItem item = (ViewItem) values.elementAt(j);
                    boolean exportable = item.isExportable();
                    if (debug) {
                        i = exportable ? 1 : 0;
                        break header;
                    }

                    if (exportable) {
                        // Non-exportable items are left out of the index, and the second loop
                        // skips them too, so every indexed key has matching item data.
                        e.println(decode("") + item.getLabel() + decode("") + keys.elementAt(j) + decode("") + item.getPreferredWidth() + decode("") + item.getPreferredHeight() + decode(""));
                    }

                    ++j;
                    if (debug) {
                        break;
                    }
                }

                e.println(decode(""));
                e.flush();
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
            }

            // Resets the counter so the second loop covers every item, also after a failure while
            // writing the index.
            i = 0;
        }

        while (i < keys.size()) {
            ViewItem it = (ViewItem) values.elementAt(i);
            if (it.isExportable()) {
                // Each item writes to the open ZipOutputStream itself, after the index entry has
                // been flushed.
                it.writeToZip(out);
            }

            ++i;
            if (debug) {
                break;
            }
        }

    }

    public void load(AppContext context, ZipFile in) {
        boolean debug = ProjectFile.debugMode;

        try {
            // ZipFile.getInputStream finds the entry by name, so a new ZipEntry carrying the
            // stored name is enough.
            ZipEntry e = new ZipEntry(entryName);
            InputStreamReader is = new InputStreamReader(in.getInputStream(e));
            XmlElement root = new XmlElement();
            root.parse(is);
            Vector children = root.getChildren();
            int i = 0;

            while (i < children.size()) {
                XmlElement elm = (XmlElement) children.elementAt(i);
                String type = elm.getAttribute(decode(""));
                String key = elm.getAttribute(decode(""));
                // Width and height fall back to -1 when the attribute is absent.
                int width = elm.getInt(decode(""), -1);
                int height = elm.getInt(decode(""), -1);
                ViewItem it = ViewItem.create(context, in, type, key, width, height);
                if (debug) {
                    break;
                }

                // Items that ViewItem.create could not build are skipped; put replaces any item
                // already held under the same key.
                if (it != null) {
                    this.put(key, it);
                }

                ++i;
                if (debug) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

    // Reverses the XOR masking applied to string constants.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
