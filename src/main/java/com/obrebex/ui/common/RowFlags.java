/*
 * Gives an int span, height and indent for each row index.
 */
package com.obrebex.ui.common;

public interface RowFlags {
    int getRowSpan(int row);

    int getRowHeight2(int row);

    int getIndent(int row);
}
