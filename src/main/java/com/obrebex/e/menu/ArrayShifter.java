/*
 * Builds arrays whose length is always the project's total month count, filled from an input array
 * according to a mode fixed at construction. Each shift overload allocates its result from
 * owner.data.tempo.totalMonths, then switches on the mode to copy values left by one, right by
 * one, or straight across. The mode constants reuse the ArrayTransform counts, and two pairs share
 * a value, so only four distinct cases exist. When EventQueue2.trace is set, each loop returns
 * after its first copy, and a case whose loop copies nothing falls into the next case.
 */
package com.obrebex.e.menu;

import com.obrebex.engine.AppContext;

public class ArrayShifter {

    /**
     * MODE_LEFT and MODE_LEFT_COPY both equal 1, and MODE_RIGHT and MODE_RIGHT_ALT both equal 2,
     * so each pair selects the same switch case.
     */
    public final static int MODE_LEFT       = ArrayTransform.COUNT_ONE;
    public final static int MODE_RIGHT      = ArrayTransform.COUNT_TWO;
    public final static int MODE_COPY       = ArrayTransform.COUNT_THREE;
    public final static int MODE_LEFT_COPY  = ArrayTransform.COUNT_ONE;
    public final static int MODE_RIGHT_COPY = ArrayTransform.COUNT_FOUR;
    public final static int MODE_RIGHT_ALT  = ArrayTransform.COUNT_TWO;

    private AppContext owner;
    private int size;
    private int mode;

    /**
     * Stores the arguments as given. A mode matching no case makes every shift return an array of
     * defaults.
     */
    public ArrayShifter(AppContext context, int capacity, int action) {
        this.owner = context;
        this.size = capacity;
        this.mode = action;
    }

    // Retrieve the size of this instance.
    public int getSize() {
        return this.size;
    }

    // Retrieve the shifting mode
    // that this instance was configured with.
    public int getMode() {
        return this.mode;
    }

    // Builds a new array of the period length from the given one,
    // shifted or copied according to the configured mode.
    public double[] shift(double[] array) {
        boolean showTrace = EventQueue2.trace;
        // The result length is read from the calendar model on each call, not taken from the
        // input, so callers must size the input to fit the mode.
        double[] dest = new double[owner.data.tempo.totalMonths];
        switch (this.mode) {
            case MODE_LEFT:
                // Drops index 0. With totalMonths 3, {a,b,c} gives {b,c,0}. An input more than one
                // element longer than the result throws ArrayIndexOutOfBoundsException.
                for (int s = 1; s < array.length; s++) {
                    dest[s - 1] = array[s];
                    if (showTrace) return dest;
                }

                if (showTrace) {
                    // Fall through to the next case.
                } else {
                    return dest;
                }

            // Shifts right by one. With totalMonths 3, {a,b} gives {0,a,b}, so the result must be
            // at least one element longer than the input.
            case MODE_RIGHT_COPY:
                dest[0] = 0;
                for (int s = 0; s < array.length; s++) {
                    dest[s + 1] = array[s];
                    if (showTrace) return dest;
                }
                if (!showTrace) {
                    return dest;
                }

            // Copies exactly totalMonths values, so the input must be at least that long. Any
            // extra input values are ignored.
            case MODE_RIGHT_ALT:
                for (int s = 0; s < dest.length; s++) {
                    dest[s] = array[s];
                    if (showTrace) return dest;
                }
                if (!showTrace) {
                    return dest;
                }

            // Copies the whole input, then writes a default just past it, so totalMonths must
            // exceed the input length. With totalMonths 3, {a,b} gives {a,b,0}.
            case MODE_COPY:
                for (int s = 0; s < array.length; s++) {
                    dest[s] = array[s];
                    if (showTrace) return dest;
                }

                dest[array.length] = 0;
                return dest;

            default:
                return dest;
        }
    }

    public boolean[] shift(boolean[] array) {
        boolean showTrace = EventQueue2.trace;
        // The mode rules match the double overload, with false as the default value.
        boolean[] dest = new boolean[owner.data.tempo.totalMonths];
        switch (this.mode) {
            case MODE_LEFT:
                for (int s = 1; s < array.length; s++) {
                    dest[s - 1] = array[s];
                    if (showTrace) return dest;
                }

                if (showTrace) {
                    // Fall through to the next case.
                } else {
                    return dest;
                }

            case MODE_RIGHT_COPY:
                dest[0] = false;
                for (int s = 0; s < array.length; s++) {
                    dest[s + 1] = array[s];
                    if (showTrace) return dest;
                }
                if (!showTrace) {
                    return dest;
                }

            case MODE_RIGHT_ALT:
                for (int s = 0; s < dest.length; s++) {
                    dest[s] = array[s];
                    if (showTrace) return dest;
                }
                if (!showTrace) {
                    return dest;
                }

            case MODE_COPY:
                for (int s = 0; s < array.length; s++) {
                    dest[s] = array[s];
                    if (showTrace) return dest;
                }

                dest[array.length] = false;
                return dest;

            default:
                return dest;
        }
    }

    public int[] shift(int[] axis) {
        boolean showTrace = EventQueue2.trace;
        // The mode rules match the double overload, with 0 as the default value.
        int[] dest = new int[owner.data.tempo.totalMonths];
        switch (this.mode) {
            case MODE_LEFT:
                for (int i = 1; i < axis.length; i++) {
                    dest[i - 1] = axis[i];
                    if (showTrace) return dest;
                }

                if (showTrace) {
                    // Fall through to the next case.
                } else {
                    return dest;
                }

            case MODE_RIGHT_COPY:
                dest[0] = 0;
                for (int s = 0; s < axis.length; s++) {
                    dest[s + 1] = axis[s];
                    if (showTrace) return dest;
                }
                if (!showTrace) {
                    return dest;
                }

            case MODE_RIGHT_ALT:
                for (int s = 0; s < dest.length; s++) {
                    dest[s] = axis[s];
                    if (showTrace) return dest;
                }
                if (!showTrace) {
                    return dest;
                }

            case MODE_COPY:
                for (int s = 0; s < axis.length; s++) {
                    dest[s] = axis[s];
                    if (showTrace) return dest;
                }

                dest[axis.length] = 0;
                return dest;

            default:
                return dest;
        }
    }
}
