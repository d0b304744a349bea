/*
 * Paints a table header whose columns can be topped by stacked group cells. For each column in
 * model order, paint takes the group path from GroupedTableHeader.findGroups outermost first. It
 * paints each group in a rectangle sized by ColumnGroup.measure and pushes the column's own cell
 * down by that group's height. Preferred height is the tallest column header plus the heights of
 * its groups. The header must be a GroupedTableHeader, since it is cast to one.
 */
package com.obrebex.ui.table.header;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupedHeaderUI extends BasicTableHeaderUI
{
	public GroupedHeaderUI()
	{
	}
	
	public void paint(Graphics graphics, JComponent jcomponent)
	{
		boolean flag = ColumnGroup.flag;
		Rectangle rectangle = graphics.getClipBounds();
		if (header.getColumnModel() == null)
			return;
		int j = 0;
		Dimension dimension = header.getSize();
		Rectangle rectangle1 = new Rectangle(0, 0, dimension.width, dimension.height);
		// Holds each group's rectangle for this paint pass: a group is placed at the x of the
		// first column that reaches it and reused for its later columns, so it spans them all.
		Hashtable hashtable = new Hashtable();
		header.getColumnModel().getColumnMargin();
		for (Enumeration enumeration = header.getColumnModel().getColumns(); enumeration.hasMoreElements();)
		{ 
			// Each column cell starts at full height before the group rows above it are
			// subtracted.
			rectangle1.height = dimension.height;
			rectangle1.y = 0;
			TableColumn tablecolumn = (TableColumn)enumeration.nextElement();
			Enumeration enumeration2 = ((GroupedTableHeader)header).findGroups(tablecolumn);
			Rectangle cellRect;
			groups:
			{
				if (enumeration2 != null)
				{
					int i = 0;
					do
					{
						if (!enumeration2.hasMoreElements())
							break;
						ColumnGroup columngroup = (ColumnGroup)enumeration2.nextElement();
						Rectangle rectangle2 = (Rectangle)hashtable.get(columngroup);
						if (flag)
						{
							cellRect = rectangle2;
							break groups;
						}
						if (rectangle2 == null)
						{
							rectangle2 = new Rectangle(rectangle1);
							Dimension dimension1 = columngroup.measure(header.getTable());
							rectangle2.width = dimension1.width;
							rectangle2.height = dimension1.height;
							hashtable.put(columngroup, rectangle2);
						}
						paintGroup(graphics, rectangle2, columngroup);
						// i totals the heights of the groups stacked so far. With header height 48
						// and one group of height 16, the column cell gets y 16 and height 32.
						i += rectangle2.height;
						rectangle1.height = dimension.height - i;
						rectangle1.y = i;
					} while (!flag);
				}
				rectangle1.width = tablecolumn.getWidth();
				cellRect = rectangle1;
			}
			// Only the column cell is tested against the clip; its groups were already painted.
			if (cellRect.intersects(rectangle))
				paintColumn(graphics, rectangle1, j);
			// Moves x right by this column's width for the next column.
			rectangle1.x += rectangle1.width;
			j++;
			if (flag)
				break;
		}
		
	}
	
	/**
	 * Renders the header value of model column j with the header's default renderer through
	 * rendererPane into the given rectangle.
	 */
	private void paintColumn(Graphics graphics, Rectangle rectangle, int j)
	{
		TableColumn tablecolumn = header.getColumnModel().getColumn(j);
		TableCellRenderer tablecellrenderer = header.getDefaultRenderer();
		Component component = tablecellrenderer.getTableCellRendererComponent(header.getTable(), tablecolumn.getHeaderValue(), false, false, -1, j);
		rendererPane.add(component);
		rendererPane.paintComponent(graphics, component, header, rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
	}

	private void paintGroup(Graphics graphics, Rectangle rectangle, ColumnGroup columngroup)
	{
		TableCellRenderer tablecellrenderer = columngroup.getRenderer();
		Component component = tablecellrenderer.getTableCellRendererComponent(header.getTable(), columngroup.getName(), false, false, -1, -1);
		rendererPane.add(component);
		rendererPane.paintComponent(graphics, component, header, rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
	}

	/**
	 * For each column it adds the column header cell's preferred height to the heights of all
	 * groups above it, and returns the maximum. A cell of 20 under two groups of 16 gives 52; a
	 * model with no columns gives 0.
	 */
	private int computeHeight()
	{
		boolean flag = ColumnGroup.flag;
		int i = 0;
		TableColumnModel tablecolumnmodel = header.getColumnModel();
		for (int k = 0; k < tablecolumnmodel.getColumnCount(); k++)
		{
			TableColumn tablecolumn = tablecolumnmodel.getColumn(k);
			TableCellRenderer tablecellrenderer = header.getDefaultRenderer();
			Component component = tablecellrenderer.getTableCellRendererComponent(header.getTable(), tablecolumn.getHeaderValue(), false, false, -1, k);
			int l = component.getPreferredSize().height;
			if (flag)
			{
				i = l;
				break;
			}
			Enumeration enumeration = ((GroupedTableHeader)header).findGroups(tablecolumn);
			if (enumeration != null)
				do
				{ 
					if (!enumeration.hasMoreElements())
						break;
					ColumnGroup columngroup = (ColumnGroup)enumeration.nextElement();
					l += columngroup.measure(header.getTable()).height;
					if (flag)
					{
						i = Math.max(i, l);
						break;
					}
				} while (!flag);
			i = Math.max(i, l);
		}

		return i;
	}

	private Dimension sizeFor(long l)
	{
		return new Dimension((int)l, computeHeight());
	}

	/**
	 * Preferred widths are summed in a long and narrowed to int in sizeFor.
	 */
	public Dimension getPreferredSize(JComponent jcomponent)
	{
		long l = 0L;
		for (Enumeration enumeration = header.getColumnModel().getColumns(); enumeration.hasMoreElements();)
		{
			TableColumn tablecolumn = (TableColumn)enumeration.nextElement();
			l += tablecolumn.getPreferredWidth();
			if (ColumnGroup.flag)
				break;
		}

		return sizeFor(l);
	}

}
