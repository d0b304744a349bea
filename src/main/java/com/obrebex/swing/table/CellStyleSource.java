/*
 * Gives the renderer a CellStyle for any row and column, together with the table model and an
 * array of column indices.
 */
package com.obrebex.swing.table;

import javax.swing.table.TableModel;

public interface CellStyleSource {
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	
    public int[] getColumnIndices();
    public TableModel getTableModel();
	/**
	 * StyledCellRenderer uses the result without a null check, so a style must be returned for
	 * every cell it renders.
	 */
	public CellStyle getCellStyle(int row, int column);
	public int getRowCount2();
}
