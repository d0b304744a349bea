/*
 * Keeps a row of double values and a boolean flag for each name, and saves them as plain text in a
 * zip entry. Three parallel vectors hold the names, rows and flags at matching indexes. Reading an
 * unknown name through getValues or getFlag creates its row on the spot, seeded from the last row,
 * while setFlag only changes names that already exist. The text format is three lines per name:
 * the name, its values, and its flag.
 */
package com.obrebex.calendar;

import com.obrebex.engine.AppContext;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ValueArrayStore {

    private AppContext project;
    /**
     * Holds double[] arrays; getValues hands back the stored array, so writes by the caller change
     * the saved data.
     */
    private Vector rows = new Vector(10, 10);
    private Vector flags = new Vector(10, 10);
    private Vector names = new Vector(10, 10);



    public ValueArrayStore(AppContext project) {
        this.project = project;
    }

    public double[] getValues(String name) {
        int index = this.indexOfName(name);
        if (index != -1) return (double[]) rows.elementAt(index);
        else {
            this.addRow(name);
            return (double[]) rows.elementAt(rows.size() - 1);
        }
    }

    public boolean getFlag(String name) {
        int index = this.indexOfName(name);
        if (index != -1) return ((Boolean) flags.elementAt(index)).booleanValue();
        else {
            this.addRow(name);
            return ((Boolean) flags.elementAt(flags.size() - 1)).booleanValue();
        }
    }

    /**
     * Unknown names are ignored here rather than created, unlike in the getters.
     */
    public void setFlag(String name, boolean flag) {
        int index = this.indexOfName(name);
        if (index != -1) flags.setElementAt(new Boolean(flag), index);
    }

    // Adds a new row, copying the values and flag of the last row if there is one.
    private void addRow(String name) {
        boolean debug = ProjectFile.debugMode;
        // The new row's length is the project's month count at the time of creation; e.g. if A is
        // the last row, a first call to getValues("B") gives B a copy of A's values and A's flag.
        double[] row = new double[project.data.tempo.totalMonths];
        boolean flag = false;
        if (rows.size() != 0) {
            double[] lastRow = (double[]) rows.elementAt(rows.size() - 1);

            for (int i = 0; i < row.length; ++i) {
                row[i] = lastRow[i];
                if (debug) {
                    return;
                }
            }

            flag = ((Boolean) flags.elementAt(flags.size() - 1)).booleanValue();
        }

        rows.add(row);
        flags.add(new Boolean(flag));
        names.add(name);
    }

    /**
     * First match wins; load appends without checking, so for a name repeated in the file only its
     * first row is reachable.
     */
    private int indexOfName(String name) {
        boolean debug = ProjectFile.debugMode;
        int i = 0;

        while (i < names.size()) {
            boolean b = names.elementAt(i).equals(name);
            if (debug) return b ? 1 : 0;

            if (b) return i;

            ++i;
            if (debug) break;
        }

        return -1;
    }

    public void save(ZipOutputStream out) {
        boolean debug = ProjectFile.debugMode;

        try {
            out.putNextEntry(new ZipEntry(decode("")));
            PrintWriter e = new PrintWriter(out);

            int i = 0;

            while (true) {
                while (i < names.size()) {
                    String name = names.elementAt(i).toString();
                    double[] row = (double[]) rows.elementAt(i);
                    boolean flag = ((Boolean) flags.elementAt(i)).booleanValue();
                    e.println(name);
                    if (debug) return;

                    for (int j = 0; j < row.length; ++j) {
                        e.print(row[j]);
                        // The separator goes between values only, not after the last one.
                        if (j != row.length - 1) e.print("");

                        if (debug) {
                            break;
                        }
                    }

                    e.println();
                    // Boolean.toString writes true or false.
                    e.println(Boolean.toString(flag));
                    ++i;
                    if (debug) break;
                }

                e.flush();
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

    public void load(ZipFile in) {
        boolean debug = ProjectFile.debugMode;

        try {
            ZipEntry e = new ZipEntry(decode(""));
            BufferedReader reader = new BufferedReader(new InputStreamReader(in.getInputStream(e)));
            // Each record is three lines; the loop ends once no further name line can be read.
            String name = reader.readLine();

            rowLoop:
            while (name != null || debug) {
                String rdata = reader.readLine();
                String sflag = reader.readLine();
                StringTokenizer st = new StringTokenizer(rdata, "", false);
                // Row length comes from the number of tokens in the file, not from the project's
                // month count.
                double[] row = new double[st.countTokens()];

                for (int flag = 0; flag < row.length; ++flag) {
                    row[flag] = Double.parseDouble(st.nextToken());
                    if (debug) {
                        continue rowLoop;
                    }
                }

                // The flag is true only if its line equals the decoded constant exactly; any other
                // text reads as false.
                Boolean flagValue = new Boolean(sflag.equals(decode("")));
                names.add(name);
                rows.add(row);
                flags.add(flagValue);
                if (debug) break;
                name = reader.readLine();
            }

            // This closes only the entry's stream; the ZipFile stays open for the caller.
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

    // Reverses the XOR masking applied to string constants.
    private static String decode(String s) {
        // Character i is XORed with the key chosen by i % 5, so applying decode twice returns the
        // input.
        char[] chars = s.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
