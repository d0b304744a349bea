/*
 * Read-only DefaultTableModel whose column classes can be supplied as an array.
 */
package com.obrebex.swing.table;

import javax.swing.table.DefaultTableModel;

public class TypedTableModel extends DefaultTableModel {
	protected Class[] columnClasses = null;

	public TypedTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// No cell is ever editable, so JTable never starts an editor on this model.
		return false;
	}

	public void setColumnClasses(Class[] columnClasses) {
		this.columnClasses = columnClasses;
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		// Without an array, DefaultTableModel's Object.class is returned. Once set, the array
		// needs an entry for every column index queried.
		if (columnClasses == null)
			return super.getColumnClass(columnIndex);
		else
			return columnClasses[columnIndex];
	}
}
