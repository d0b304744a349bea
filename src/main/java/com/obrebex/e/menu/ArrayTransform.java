package com.obrebex.e.menu;

/**
 * Declares one array transform in double, boolean and int forms, plus a slot count chosen by each
 * implementation and four shared count constants.
 */
public interface ArrayTransform {

    static final int COUNT_ONE = 1;
    static final int COUNT_TWO = 2;
    static final int COUNT_THREE = 3;
    static final int COUNT_FOUR = 4;

    int getSlotCount();

    double[] transform(double[] source);

    boolean[] transform(boolean[] source);

    int[] transform(int[] source);

}
