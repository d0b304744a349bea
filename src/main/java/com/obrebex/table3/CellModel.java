package com.obrebex.table3;

public interface CellModel {

    /** Return the tooltip text. */
    String getTooltip(int row);

    /** Return the row kind. */
    int getCellKind(int row);

    /** Whether a cell is highlighted. */
    boolean isHighlighted(int row, int column);
}
