/*
 * Per-row and per-cell queries for span counts and whether an entry can be edited.
 */
package com.obrebex.table.model;

public interface CellSource {
	int getRowSpan(int rowIndex);
	
	int getCellSpan(int rowIndex, int cellIndex);
	
	boolean isEntryEditable(int rowIndex, int cellIndex);
}
