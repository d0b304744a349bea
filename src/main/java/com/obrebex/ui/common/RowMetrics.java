/*
 * Reports an int kind for each row and a count of leading columns.
 */
package com.obrebex.ui.common;

public interface RowMetrics {
    int getRowKind(int row);

    int getLeadingColumns();
}
