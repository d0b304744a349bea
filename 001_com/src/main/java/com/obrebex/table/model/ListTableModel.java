package com.obrebex.table.model;

import com.obrebex.engine.AppContext;

public class ListTableModel extends BaseTableModel {

	public ListTableModel(AppContext app, boolean compact) {
		super(app, compact);
	}

	@Override
	public void rebuild() {
		rows.clear();
		app.data.session.parameters.getPrimarySection().addListRows(rows, true, 0, grouped, true, true);
		app.data.session.parameters.getCommonSection().addListRows(rows, true, 0, grouped, true, true);
		app.data.session.parameters.addListRows(rows, grouped, true, true);
		buildCells();
	}

}
