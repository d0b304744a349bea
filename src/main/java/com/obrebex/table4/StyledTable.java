/*
 * Chooses each cell's renderer from the class the cached model reports for that cell, so one
 * column can mix renderers.
 */
package com.obrebex.table4;

import com.obrebex.ui.common.CachedTableModel;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class StyledTable extends JTable {

	private CachedTableModel model = null;

	public StyledTable(CachedTableModel model) {
		super(model);
		this.model = model;
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		return getDefaultRenderer(model.cellClass(row, column));
	}
}
