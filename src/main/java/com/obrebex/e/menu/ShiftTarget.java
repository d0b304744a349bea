package com.obrebex.e.menu;

/**
 * Declares a count, an int value array and a setter that takes an int and an Object.
 */
public interface ShiftTarget {

    int getCount();

    int[] getValues();

    void setValue(int units, Object value);

}
