/*
 * Declares the contract shared by the resizer classes in this package: typed resize methods for
 * double, boolean and int arrays, a mode code and two direction queries.
 */
package com.obrebex.e.a.menu;

public interface ArrayResizer {
    public static final int MODE_APPEND = 1;
    public static final int MODE_TRIM = 2;
    public static final int MODE_GROW = 3;
    public static final int MODE_SHIFT = 4;

    public boolean isExpanding();

    public boolean isContracting();

    public int getMode();

    public double[] resizeDouble(double[] values);

    public boolean[] resizeBoolean(boolean[] values);

    public int[] resizeInt(int[] values);
}
