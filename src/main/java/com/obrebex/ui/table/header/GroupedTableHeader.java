/*
 * JTableHeader that keeps the top-level ColumnGroups and installs GroupedHeaderUI to paint them.
 * Column reordering is forced off.
 */
package com.obrebex.ui.table.header;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupedTableHeader extends JTableHeader
{
	protected Vector groups;

	public GroupedTableHeader(TableColumnModel tablecolumnmodel) {
		super(tablecolumnmodel);
		groups = null;
		setUI(new GroupedHeaderUI());
		setReorderingAllowed(false);
	}

	/**
	 * Ignores the argument and always stores false.
	 */
	public void setReorderingAllowed(boolean flag)
	{
		reorderingAllowed = false;
	}

	public void addGroup(ColumnGroup columngroup)
	{
		if (groups == null)
			groups = new Vector();
		groups.addElement(columngroup);
	}

	/**
	 * Returns the group path, outermost first, from the first top-level group that contains the
	 * column. Returns null when no group has been added or the column is in none.
	 */
	public Enumeration findGroups(TableColumn tablecolumn)
	{
		if (groups == null)
			return null;
		for (Enumeration enumeration = groups.elements(); enumeration
				.hasMoreElements();) {
			ColumnGroup columngroup = (ColumnGroup) enumeration.nextElement();
			Vector vector = columngroup.findPath(tablecolumn, new Vector());
			if (vector != null)
				return vector.elements();
			if (ColumnGroup.flag)
				break;
		}

		return null;
	}
}
