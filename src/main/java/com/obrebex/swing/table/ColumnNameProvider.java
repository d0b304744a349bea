/*
 * Supplies the name for a column index; implementations decide what each name is.
 */
package com.obrebex.swing.table;

public interface ColumnNameProvider {
	public String getColumnName(int col);
}
