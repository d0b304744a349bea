/*
 * Serves as the abstract base for mixer table rows: subclasses supply the name, type, size, value,
 * label, reset and XML persistence, while the base holds five two-dimensional and five
 * one-dimensional protected arrays read through getters. The base never allocates those arrays, so
 * a subclass must assign them before any getter runs. compareTo gives rows an order by type, name
 * and value, and LABELS holds three localized strings built when the class loads.
 */
package com.obrebex.mixer.table;

import com.obrebex.Application;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.ResourceBundle;

public abstract class Row {

    private static final int MAX_ITEMS = 1000000;
    public static final int MODE_NONE = 0;
    public static final int MODE_LINEAR = 1;
    public static final int MODE_CURVE = 2;
    public static final int MODE_STEP = 3;
    // the months (0 = January) in which each payment mode pays: monthly, quarterly, half-yearly, yearly
    public static final int[][] EMPTY_MATRIX = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, {2, 5, 8, 11}, {5, 11}, {11}};
    public static final int CURVE_LINEAR = 1;
    public static final int CURVE_EXP = 2;
    public static final int CURVE_LOG = 3;
    /**
     * Each entry is looked up when the class initializes, so a missing bundle or key throws then
     * and stops Row from initializing at all.
     */
    public static final String[] LABELS = {
            ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale()).getString(decrypt("")),
            ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale()).getString(decrypt("")),
            ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale()).getString(decrypt("")) };
    public static final int COLUMN_START = 0;
    public static final int COLUMN_MID = 1;
    public static final int COLUMN_END = 2;
    /**
     * Two-dimensional arrays are read as [row][column]; each getter throws NullPointerException
     * until the subclass assigns its array.
     */
    protected double[][] rates;
    protected double[] starts;
    protected double[][] curves;
    protected double[] ends;
    protected double[][] attacks;
    protected double[] holds;
    protected double[][] releases;
    protected double[] decays;
    protected double[][] sustains;
    protected double[] delays;
    public static boolean debugMode;

    public abstract String getName();

    public abstract int getType();

    public abstract int getSize();

    public abstract double getValue();

    public abstract String getLabel();

    public abstract void reset();

    /**
     * Row's own declaration does not implement Comparable, so this is a plain method. Sorts by
     * type ascending, then name descending, then value descending: type 1 comes before type 2,
     * name "b" before "a" when types match, and value 5.0 before 3.0 when names match too.
     */
    public int compareTo(Row other) {
        if(other.getType() > this.getType()) {
            return -1;
        } else if(other.getType() < this.getType()) {
            return 1;
        } else if(other.getName().compareTo(this.getName()) < 0) {
            return -1;
        } else if(other.getName().compareTo(this.getName()) > 0) {
            return 1;
        } else if(other.getValue() < this.getValue()) {
            return -1;
        } else if(other.getValue() > this.getValue()) {
            return 1;
        } else {
            return 0;
        }
    }

    public abstract void save(PrintWriter writer);

    public abstract void load(XmlElement element);

    public double getRate(int row, int column) {
        return this.rates[row][column];
    }

    public double getStart(int index) {
        return this.starts[index];
    }

    public double getCurve(int row, int column) {
        return this.curves[row][column];
    }

    public double getEnd(int index) {
        return this.ends[index];
    }

    public double getAttack(int row, int column) {
        return this.attacks[row][column];
    }

    public double getHold(int index) {
        return this.holds[index];
    }

    public double getRelease(int row,int column) {
        return this.releases[row][column];
    }

    public double getDecay(int index) {
        return this.decays[index];
    }

    public double getSustain(int row,int column) {
        return this.sustains[row][column];
    }

    public double getDelay(int index) {
        return this.delays[index];
    }

    // Decodes an obfuscated string constant with a five-value XOR key.
    private static String decrypt(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        if (index < chars.length) do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
