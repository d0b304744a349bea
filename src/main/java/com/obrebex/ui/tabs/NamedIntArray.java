/*
 * Holds an integer array with a label; the label starts empty while values stays null until
 * assigned.
 */
package com.obrebex.ui.tabs;

public class NamedIntArray {
    public int[] values;
    public String label;

    public NamedIntArray() {
        this.label = "";
    }
}
