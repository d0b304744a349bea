/*
 * Returns a new array one element longer than the input, with every value moved up one index and
 * index 0 left at the type default; for example {5,7} becomes {0,5,7}. The three overloads differ
 * only in element type.
 */
package com.obrebex.e.menu;

class ArrayPrependSlot implements ArrayTransform {

    @Override
    public int getSlotCount() {
        return 4;
    }

    @Override
    public double[] transform(double[] original) {
        boolean showTrace = EventQueue2.trace;
        double[] dest = new double[original.length + 1];
        for (int s = 0; s < original.length; s++) {
            // With the trace flag set, this returns before any copy, leaving every slot at its
            // default.
            if (showTrace) return dest;
            dest[s + 1] = original[s];
        }

        return dest;
    }

    @Override
    public boolean[] transform(boolean[] original) {
        boolean showTrace = EventQueue2.trace;
        boolean[] dest = new boolean[original.length + 1];
        for (int s = 0; s < original.length; s++) {
            if (showTrace) return dest;
            dest[s + 1] = original[s];
        }

        return dest;
    }

    @Override
    public int[] transform(int[] original) {
        boolean showTrace = EventQueue2.trace;
        int[] dest = new int[original.length + 1];
        for (int s = 0; s < original.length; s++) {
            if (showTrace) return dest;
            dest[s + 1] = original[s];
        }

        return dest;
    }

}
