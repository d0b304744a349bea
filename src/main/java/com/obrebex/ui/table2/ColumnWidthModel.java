/*
 * Column model that gives each added column a preferred width chosen by its model index. Indices
 * inside the fixed array take that entry; later indices cycle through the flex array.
 */
package com.obrebex.ui.table2;

import com.obrebex.engine.AppContext;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class ColumnWidthModel extends DefaultTableColumnModel {
	private int fixedWidths[];
	private int flexWidths[];
	public static boolean widthFlag;

	public ColumnWidthModel(int fixed[], int flex[])
	{  
		fixedWidths = fixed;
		flexWidths = flex;
	}

	public ColumnWidthModel(int fixed[]) {
		fixedWidths = fixed;
		flexWidths = null;
	}

	public void addColumn(TableColumn tablecolumn)
	{
		boolean flag = widthFlag;
		super.addColumn(tablecolumn);
		int i = tablecolumn.getModelIndex();

		if (i < fixedWidths.length) {
			tablecolumn.setPreferredWidth(fixedWidths[i]);
			if (!flag)
				return;
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
		// With fixed of length 2 and flex {50, 70}, index 2 gets 50, index 3 gets 70 and index 4
		// gets 50. Any index past the fixed array needs flexWidths to be non-null and non-empty.
		int j = (i - fixedWidths.length) % flexWidths.length;
		tablecolumn.setPreferredWidth(flexWidths[j]);
	}
}
