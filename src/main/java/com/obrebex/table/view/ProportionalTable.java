/*
 * Displays a DetailTableModel in a JTable with no grid and no cell gaps, with cells drawn by a
 * StyledCellRenderer over that model. For printing, it wraps the same model in a new
 * CachedTableModel and builds a separate JTable over it. That table is sized to the page's
 * imageable width, with the first column getting two width shares and each other column one.
 */
package com.obrebex.table.view;

import com.obrebex.swing.table.StyledCellRenderer;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.common.PrintableTable;
import com.obrebex.ui.common.CachedTableModel;
import com.obrebex.ui.table2.ColumnWidthModel;

import java.awt.Dimension;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextPane;

public class ProportionalTable extends JTable implements PrintableTable
{
	private AppContext owner;
	DetailTableModel model = null;
	static Class rendererClassCache;

	public ProportionalTable(AppContext owner, String cachekey)
	{
		this.owner = owner;
		ColumnWidthModel colModel = new ColumnWidthModel(new int[] { 200 }, new int[] { 100 });

		// the table model
		model = new DetailTableModel(owner, cachekey);

		// set layouts
		setColumnModel(colModel);
		setModel(model);
		// The renderer is registered for Object.class, which JTable falls back to for any column
		// class that has no more specific renderer. The static field only holds that class once it
		// has been assigned.
		setDefaultRenderer(rendererClassCache == null ? (rendererClassCache = Object.class) : rendererClassCache, new StyledCellRenderer(model));

		// configure visual
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
	}

	/**
	 * The returned table is never added to a container, so its size and column widths are set here
	 * by hand rather than by a layout manager.
	 */
	public JComponent createPrintComponent(PageFormat printerFormat, JTextPane temp)
	{
		// printer graphics width
		int gfxwid = (int)printerFormat.getImageableWidth() - 2;

		// get cache table model
		CachedTableModel ctm = new CachedTableModel(model, model, model);

		// create table
		JTable table = new JTable(ctm);
		// set renderer
		table.setDefaultRenderer(rendererClassCache == null ? (rendererClassCache = Object.class) : rendererClassCache, //$NON-NLS-1$
			new StyledCellRenderer(ctm));

		// set visual attributes
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));

		int maxRows = ctm.getRowCount();
		int maxCols = ctm.getColumnCount();

		// column width is determined by table width
		int[] widths = new int[maxCols];
		// The first column counts as two 50-unit shares and each other column as one, so there are
		// maxCols + 1 shares in all. For example, gfxwid 498 and 4 columns give tots 250, a first
		// width of 199 and 99 for each of the rest, totalling 496.
		double tots = (maxCols + 1) * 50.0;

		// first one is bigger
		widths[0] = (int)(gfxwid * 100.0 / tots);

		// all the rest are even
		boolean sized = true;
		for (int i = 1; i < maxCols; i++)
		{
			widths[i] = (int)(gfxwid * 50.0 / tots);
			if (DetailTableModel.renderCount != 0)
			{
				sized = false;
				break;
			}
		}

		// set the table size
		if (sized) table.setSize(gfxwid, maxRows * table.getRowHeight());

		// apply the column widths
		for (int i = 0; i < maxCols; i++)
		{
			// TableColumn.setWidth clamps to the minimum width, which defaults to 15. Dropping the
			// minimum to 0 first lets narrow computed widths take effect.
			table.getColumnModel().getColumn(i).setMinWidth(0);
			if (DetailTableModel.renderCount != 0) return table;
			table.getColumnModel().getColumn(i).setWidth(widths[i]);
		}

		return table;
	}

	public CachedTableModel createPrintModel()
	{
		// Each call wraps the live model in a new CachedTableModel instance.
		return new CachedTableModel(model, model, model);
	}

	    static Class loadClass(String className) {
	    	try 
	    	{
	    		try {
	    			return Class.forName(className);
	    		} catch (ClassNotFoundException e) {
	    			throw new NoClassDefFoundError().initCause(e);
	    		}
	    	}
	    	catch(Throwable t) {throw sneakyThrow(t);}
	    }
	    
	    private static String decode(String s) {
	    	char[] toDecode = s.toCharArray();
	    	int toDecodeLength = toDecode.length;
	    	boolean condition = toDecodeLength != 1;
	    	int i = 0;
	    	while (true) {
	    		if (condition)
	    		{
	    			if (i >= toDecodeLength) 
	    				return new String(toDecode);
	    			condition = false;
	    			continue;
	    		}
	    		char[] temp = toDecode;
				int t = i;
		    	while (true) {
		    		char ch = temp[t];
		    		char key;
		    		switch (i % 5) {
		    		case 0:
		    			key = 123;
		    			break;
		    		case 1:
		    			key = 53;
		    			break;
		    		case 2:
		    			key = 72;
		    			break;
		    		case 3:
		    			key = 91;
		    			break;
		    		default:
		    			key = 126;
		    		}
		    		temp[t] = (char) (ch ^ key);
		    		i++;
		    		if (toDecodeLength != 0) {
		    			condition = true;
		    			break;
		    		}
		    		temp = toDecode;
		    		t = toDecodeLength;
		    	}
	    	}
	    }
	    
	    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
	        throw(T) exception;
        }

}
