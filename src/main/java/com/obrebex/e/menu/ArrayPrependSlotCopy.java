/*
 * Performs the same one-slot right shift as the prepend transform, so {2,4,6} gives {0,2,4,6} with
 * index 0 at the type default. The overloads take double, boolean and int arrays and behave alike.
 */
package com.obrebex.e.menu;

class ArrayPrependSlotCopy implements ArrayTransform {

    @Override
    public int getSlotCount() {
        return 4;
    }

    @Override
    public double[] transform(double[] initial) {
        boolean showTrace = EventQueue2.trace;
        double[] copy = new double[initial.length + 1];
        for (int s = 0; s < initial.length; s++) {
            // If the trace flag is set, the copy stops before the first element, so every slot
            // keeps its default.
            if (showTrace) return copy;
            copy[s + 1] = initial[s];
        }

        return copy;
    }

    @Override
    public boolean[] transform(boolean[] source) {
        boolean showTrace = EventQueue2.trace;
        boolean[] copy = new boolean[source.length + 1];
        for (int s = 0; s < source.length; s++) {
            if (showTrace) return copy;
            copy[s + 1] = source[s];
        }

        return copy;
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
