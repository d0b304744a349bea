/*
 * Displays a ReportTableModel whose rows grow to fit word-wrapped cell text. Each row's height is
 * measured with an off-screen JTextArea set to each column's width, and the tallest cell in the
 * row wins. Heights are recomputed whenever the table's width changes or the model fires a change.
 * If any row height actually changed, the RichTextDocument given to setListener is flushed. For
 * printing, a separate table is built over a CachedTableModel with evenly split columns and row
 * heights measured the same way in Fonts.tinyFont, and it returns null when that model has a
 * single row.
 */
package com.obrebex.table.view;

import com.obrebex.swing.table.StyledCellRenderer;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowListener;
import com.obrebex.ui.common.PrintableTable;
import com.obrebex.ui.common.CachedTableModel;
import com.obrebex.ui.RichTextDocument;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.event.TableModelEvent;

public class WrappingTable extends JTable implements RowListener, ComponentListener, PrintableTable
{
	private AppContext owner;
	private RichTextDocument changeListener;
	/**
	 * Starts at -1, which no real width matches, so the first resize event always triggers a fit.
	 */
	protected int lastWidth = -1;
	/**
	 * This text area is never shown. Given a width and a cell's text, its preferred height is the
	 * height the text needs when word-wrapped at that width.
	 */
	protected JTextArea measureArea;
	protected ReportTableModel model;
	static Class rendererClassCache;

	public WrappingTable(AppContext owner, String path)
	{
		// Listening to its own component events is what drives componentResized and so the refits
		// on width changes.
		addComponentListener(this);
		this.owner = owner;
		// For line wrapping in cells calculations.
		measureArea = new JTextArea();
		measureArea.setFont(Fonts.smallFont);
		measureArea.setLineWrap(true);
		measureArea.setWrapStyleWord(true);
		measureArea.setMargin(new Insets(3, 3, 3, 3));

		// set model
		model = new ReportTableModel(owner, path);
		setModel(model);

		// set renderer
		setDefaultRenderer(rendererClassCache == null ? (rendererClassCache = Object.class) : rendererClassCache, new StyledCellRenderer(model));

		// set visual attributes
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
	}

	public void setListener(RichTextDocument pane)
	{
		// Only one document is held: a later call replaces it, and passing null stops the flush
		// calls.
		changeListener = pane;
	}

	public void componentResized(ComponentEvent e)
	{
		// if the width changed
		if (lastWidth != getSize().width)
		{
			lastWidth = getSize().width;
			fitRowHeights();
		}
	}

	public void tableChanged(TableModelEvent e)
	{
		// JTable must apply the model change first so that getRowCount and getColumnCount reflect
		// the new data before rows are measured.
		super.tableChanged(e);
		fitRowHeights();
	}

	public void fitRowHeights()
	{
		// for each row, determine the height by calcualting
		// a reasonable number of lines to display the
		// given data when it wraps in the text area based
		// on the column width.

		int[] rowHeight = new int[getRowCount()];
		int i = 0;
		while (i < getRowCount())
		{
			// -1 is below any measured height, so the first column measured always sets each row's
			// height.
			rowHeight[i] = -1;
			i++;
			if (DetailTableModel.renderCount != 0) break;
		}
		if (DetailTableModel.renderCount == 0) i = 0;

		// columns
		for (; i < getColumnCount(); i++)
		{
			int wid = getColumnModel().getColumn(i).getWidth();
			// Only the width matters here, since it fixes where lines wrap. The height of 100 is
			// replaced by the text area's own preferred height once text is set.
			measureArea.setSize(wid, 100);
			if (DetailTableModel.renderCount != 0) break;

			// rows in the column
			for (int ii = 0; ii < getRowCount(); ii++)
			{
				// A null cell value throws a NullPointerException here, whereas the print path
				// substitutes empty text.
				measureArea.setText(getValueAt(ii, i).toString());
				// height to fit this cell
				int hei = measureArea.getPreferredScrollableViewportSize().height;
				// new height?
				if (hei > rowHeight[ii])
				{
					// save it
					rowHeight[ii] = hei;
				}
			}
		}

		// fit rows to the heighest in the row
		boolean dirty = false;
		// setRowHeight is only called for rows whose height differs, and dirty records whether any
		// call was made.
		for (int ii = 0; ii < getRowCount(); ii++)
		{
			int currentHeight = getRowHeight(ii);
			if (DetailTableModel.renderCount != 0)
			{
				dirty = currentHeight != 0;
				break;
			}
			// if the height changed
			if (currentHeight != rowHeight[ii])
			{
				// update it
				setRowHeight(ii, rowHeight[ii]);
				// we're dirty
				dirty = true;
			}
		}

		// if the table is now dirty, flush
		if (dirty && changeListener != null)
		{
			// The document is flushed only when at least one row height changed, so unchanged
			// refits cost no document update.
			changeListener.flush();
		}
	}

	public void componentShown(ComponentEvent e) {}

	public void componentHidden(ComponentEvent e) {}

	public void componentMoved(ComponentEvent e) {}

	/**
	 * Like the on-screen table, this one is never placed in a layout, so each row height, the
	 * overall size and the column widths are set explicitly from measured text.
	 */
	public JComponent createPrintComponent(PageFormat printerFormat, JTextPane temp)
	{
		// printer graphics width
		int gfxwid = (int)printerFormat.getImageableWidth() - 2;

		// our table
		CachedTableModel cacheModel = new CachedTableModel(model, model, model);
		// A single-row model counts as empty, so callers must handle a null component.
		if (cacheModel.getRowCount() == 1) 
			return null; // we have nothing to print.
		JTable table = new JTable(cacheModel);

		// set renderer
		table.setDefaultRenderer(rendererClassCache == null ? (rendererClassCache = Object.class) : rendererClassCache,  //$NON-NLS-1$
			new StyledCellRenderer(cacheModel));

		// set visual attributes
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));

		// scratch text area
		JTextArea textArea = new JTextArea();
		textArea.setFont(Fonts.tinyFont);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setMargin(new Insets(3, 3, 3, 3));

		// row size loop
		int maxRows = cacheModel.getRowCount();
		int maxCols = cacheModel.getColumnCount();
		// Rounding the width down to a multiple of the column count keeps the columns equal. For
		// example, gfxwid 498 with 4 columns gives 124 per column and a table width of 496.
		int wid = gfxwid / maxCols;
		wid *= maxCols;
		int twid = wid;
		int theight = 0;
		boolean sized = true;
		for (int i = 0; i < maxRows; i++)
		{
			// Starts at -1 so the first column's measurement always becomes the row's height, and
			// each later column can only raise it.
			int maxheight = -1;
			if (DetailTableModel.renderCount != 0)
			{
				sized = false;
				break;
			}

			// columns
			for (int ii = 0; ii < maxCols; ii++)
			{
				textArea.setSize(wid / maxCols, 100);
				// A null cell measures as empty text, giving the height of one blank line with
				// margins.
				if (cacheModel.getValueAt(i, ii) != null)
					textArea.setText(cacheModel.getValueAt(i, ii).toString());
				else textArea.setText(""); //$NON-NLS-1$

				int hei = textArea.getPreferredScrollableViewportSize().height;
				if (hei > maxheight)
					maxheight = hei;
			}

			// set top height
			table.setRowHeight(i, maxheight);
			// increase table height
			theight += maxheight;
		}

		// The width is the rounded column total and the height is the sum of all measured row
		// heights.
		if (sized) table.setSize(twid, theight);

		// spread the columns evenly
		for (int i = 0; i < maxCols; i++)
		{
			// Zeroing the minimum width stops TableColumn.setWidth from clamping narrow columns up
			// to its default minimum of 15.
			table.getColumnModel().getColumn(i).setMinWidth(0);
			if (DetailTableModel.renderCount != 0) return table;
			table.getColumnModel().getColumn(i).setWidth(wid / maxCols);
		}

		return table;
	}

	public CachedTableModel createPrintModel()
	{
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
	    			key = 86;
	    			break;
	    		case 1:
	    			key = 54;
	    			break;
	    		case 2:
	    			key = 126;
	    			break;
	    		case 3:
	    			key = 3;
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
