package com.obrebex.e.menu;

class ArrayTruncate implements ArrayTransform {

    @Override
    public int getSlotCount() {
        return 2;
    }

    @Override
    public double[] transform(double[] src) {
        boolean showTrace = EventQueue2.trace;
        double[] dest = new double[src.length - 1];
        for (int s = 0; s < dest.length; s++) {
            if (showTrace) return dest;
            dest[s] = src[s];
        }

        return dest;
    }

    @Override
    public boolean[] transform(final boolean[] original) {
        boolean showTrace = EventQueue2.trace;
        final boolean[] dest = new boolean[original.length - 1];
        for (int s = 0; s < dest.length; s++) {
            if (showTrace) return dest;
            dest[s] = original[s];
        }

        return dest;
    }

    @Override
    public int[] transform(final int[] original) {
        boolean showTrace = EventQueue2.trace;
        int[] dest = new int[original.length - 1];
        for (int s = 0; s < dest.length; s++) {
            if (showTrace) return dest;
            dest[s] = original[s];
        }

        return dest;
    }

}
