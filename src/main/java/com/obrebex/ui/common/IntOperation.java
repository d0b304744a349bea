/*
 * Combines two int arguments into one int result through apply.
 */
package com.obrebex.ui.common;

public interface IntOperation {
    int apply(int first, int second);
}
