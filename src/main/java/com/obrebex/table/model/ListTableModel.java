/*
 * A BaseTableModel that fills its rows from the group node's summary rows, then the program
 * node's, then the engine store's group page, and rebuilds the labels last.
 */
package com.obrebex.table.model;

import com.obrebex.engine.AppContext;

public class ListTableModel extends BaseTableModel {

	public ListTableModel(AppContext app, boolean compact) {
		super(app, compact);
	}

	@Override
	public void rebuild() {
		// Clearing first stops a repeated rebuild from appending duplicate rows.
		rows.clear();
		app.data.effects.engineStore.getGroupNode().collectSummaryRows(rows, true, 0, grouped, true, true);
		app.data.effects.engineStore.getProgramNode().collectSummaryRows(rows, true, 0, grouped, true, true);
		app.data.effects.engineStore.addGroupPage(rows, grouped, true, true);
		buildCells();
	}

}
