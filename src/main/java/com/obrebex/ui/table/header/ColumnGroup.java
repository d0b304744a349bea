/*
 * A node in a tree of header groups: each has a name, a renderer, and children that are
 * TableColumns or nested ColumnGroups. GroupedTableHeader calls findPath on each top-level group
 * to get the chain of groups above a column. GroupedHeaderUI calls measure to size a group's cell
 * and getRenderer to paint it. Without a given renderer, a centered label styled like the table
 * header is used.
 */
package com.obrebex.ui.table.header;

import com.obrebex.engine.AppContext;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnGroup
{
	private TableCellRenderer renderer;
	/**
	 * Mixed TableColumn and ColumnGroup elements in insertion order; measure casts any element
	 * that is not a TableColumn to ColumnGroup.
	 */
	private Vector children;
	private String name;
	public static boolean flag;
	
	public ColumnGroup(String name) {
		this(null, name);
	}
	
	public ColumnGroup(TableCellRenderer cellrenderer, String name) {
		if (cellrenderer == null) {    
			// Copies the header's colors and font so group cells match the plain column headers,
			// centers the text (0 is SwingConstants.CENTER) and shows an empty string for a null
			// value.
			renderer = (new DefaultTableCellRenderer() {
				public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j) 
				{
					boolean flag2 = ColumnGroup.flag;
					JTableHeader jtableheader = jtable.getTableHeader();
					if (jtableheader != null) 
					{
						setForeground(jtableheader.getForeground());
						setBackground(jtableheader.getBackground());
						setFont(jtableheader.getFont());
					}
					setHorizontalAlignment(0);
					setText(obj != null ? obj.toString() : "");
					setBorder(UIManager.getBorder(decode("")));
					if (AppContext.debugEnabled)
						ColumnGroup.flag = !flag2;
					return this;
				}
				
				// XORs each character with a key that cycles through five values
				private static String decode(String s)
				{
					char chars[] = s.toCharArray();
					int i = 0;
					if (i < chars.length) do
					{
						int k;
						switch (i % 5)
						{
						case 0: // '\0'
							k = 16;
							break;
							
						case 1: // '\001'
							k = 9;
							break;
							
						case 2: // '\002'
							k = 76;
							break;
							
						case 3: // '\003'
							k = 77;
							break;
							
						default:
							k = 119;
							break;
						}
						chars[i] ^= k;
						++i;
					} while (i < chars.length);
					return new String(chars);
				}});
			if (flag)
				renderer = cellrenderer;
		} else
			renderer = cellrenderer;
		
		this.name = name;
		children = new Vector();
	}
	
	/**
	 * Null is ignored, but duplicates are kept, so a column added twice is counted twice by
	 * measure.
	 */
	public void addChild(Object obj)
	{
		if (obj == null)
			return;
		children.addElement(obj);
	}
	
	/**
	 * Depth-first search. It appends this group to the path and returns the path when the column
	 * is a direct child. Otherwise it recurses into child groups, each with a clone of the path,
	 * so a failed branch leaves no entries. With column A in G1 nested in G0, G0.findPath(A,
	 * empty) gives [G0, G1]. Null means the column is not under this group.
	 */
	public Vector findPath(TableColumn tablecolumn, Vector vector)
	{
		vector.addElement(this);
		if (children.contains(tablecolumn))
			return vector;
		for (Enumeration enumeration = children.elements(); enumeration.hasMoreElements();)
		{
			Object obj = enumeration.nextElement();
			if (obj instanceof ColumnGroup)
			{
				Vector vector1 = ((ColumnGroup)obj).findPath(tablecolumn, (Vector)vector.clone());
				if (vector1 != null)
					return vector1;
			}
			if (flag)
				break;
		}
		
		return null;
	}
	
	public TableCellRenderer getRenderer()
	{
		return renderer;
	}
	
	/**
	 * Null is ignored so getRenderer keeps returning a renderer that paintGroup can call.
	 */
	public void setRenderer(TableCellRenderer tablecellrenderer)
	{
		if (tablecellrenderer != null)
			renderer = tablecellrenderer;
	}
	
	public Object getName()
	{
		return name;
	}
	
	/**
	 * Width is the sum of the direct child column widths plus, recursively, the widths of child
	 * groups; columns of 80 and 120 give 200. Height is only the renderer's preferred height for
	 * this group's name and excludes the children.
	 */
	public Dimension measure(JTable jtable)
	{
		boolean flag1 = flag;
		int i = 0;
		int j = renderer.getTableCellRendererComponent(jtable, getName(), false, false, -1, -1).getPreferredSize().height;
		for (Enumeration enumeration = children.elements(); enumeration.hasMoreElements();)
		{
			Object obj = enumeration.nextElement();
			if (obj instanceof TableColumn)
			{
				TableColumn tablecolumn = (TableColumn)obj;
				i += tablecolumn.getWidth();
				if (flag1)
				{
					AppContext.debugEnabled = !AppContext.debugEnabled;
					i += ((ColumnGroup)obj).measure(jtable).width;
				}
			} else
			{
				i += ((ColumnGroup)obj).measure(jtable).width;
			}
			if (flag1)
				break;
		}
		
		return new Dimension(i, j);
	}
}
