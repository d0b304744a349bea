package com.obrebex.ui.table3;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.table2.ColumnWidthModel;
import com.obrebex.swing.table.StyledCellRenderer;
import com.obrebex.ui.RichTextDocument;
import com.obrebex.ui.common.CachedTableModel;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.PrintableTable;
import com.obrebex.ui.common.RowListener;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.table.TableColumnModel;

public class WrappingPageTable extends JTable
	implements RowListener, ComponentListener, PrintableTable
{
	// column widths passed to the column model
	int [] columnWidths = {60, 75, 60, 75};

	InfoTableModel model = null;

	protected int lastWidth = -1;

	protected JTextArea measureArea;
	protected int [] widthCache = null;

	// notified when row heights change
	private RichTextDocument changeListener;

	private AppContext project;

	public WrappingPageTable (AppContext project, String key)
	{
		addComponentListener (this);
		this.project = project;
		measureArea = new JTextArea();
		measureArea.setFont (Fonts.smallFont);
		measureArea.setLineWrap (true);
		measureArea.setWrapStyleWord (true);
		measureArea.setMargin (new Insets(3,3,3,3));

		TableColumnModel columnmodel = 
			new ColumnWidthModel (columnWidths, null);

		model = new InfoTableModel (project, this, key);
		setColumnModel (columnmodel);
		setModel (model);

		Class cellclass;
		if (rendererClass == null) {
			cellclass = String.class;
			rendererClass = cellclass;
		} else {
			cellclass = rendererClass;
		}
		setDefaultRenderer (cellclass, new StyledCellRenderer(model));
		setShowHorizontalLines (false);
		setShowVerticalLines (false);

		setIntercellSpacing (new Dimension(0,0));
	}

	public void setListener (RichTextDocument listener)
	{
		this.changeListener = listener;
	}

	public void componentResized (ComponentEvent event)
	{
		// if width changed update row heights
		if (lastWidth != getSize().width) {
			lastWidth = getSize().width;
			// set up width cache
			widthCache = new int [getColumnCount()];
			for (int w = 0; w < widthCache.length; w++) {
				widthCache[w] = getColumnModel().getColumn(w).getWidth();
			}
			updateRowHeights ();
		}
		// else: vertical resize
	}

	public void componentShown (ComponentEvent event)
	{
	}

	public void componentHidden (ComponentEvent event)
	{
	}

	public void componentMoved (ComponentEvent event)
	{
	}

	/**
	 * Recalculates the row heights from the wrapped cell texts and
	 * notifies the listener when a row height changed.
	 */
	public void updateRowHeights ()
	{
        InfoTableModel infomodel = (InfoTableModel)getModel ();
        // find out row heights
		// change row height if it differs
	    boolean changed = false;

	    if (widthCache == null) {
			widthCache = new int [getColumnCount()];
			for (int w = 0; w < widthCache.length; w++) {
				widthCache[w] = getColumnModel().getColumn(w).getWidth();
			}
	    }
		// loop through rows
	    int maxRowCount = getRowCount ();
		for (int row = 0; row < maxRowCount; row++) {
			int maxheight = -1;

			// loop through columns, select the largest row height
			int maxColCount = getColumnCount ();
			for (int col = 0; col < maxColCount; col++) {

				// category 3 cells span columns 1 to 3
				int category = infomodel.apply(row, col);

				int w = 0;
				if (category==3) {

					// take multiple columns into account
					w = widthCache[1] + widthCache[2] + widthCache[3];
					// just estimate big enough height
					measureArea.setSize (w, 100);
				} else {
					measureArea.setSize (widthCache[col], 100);
				}
				if (getValueAt (row, col) != null) {
					measureArea.setText (getValueAt(row, col).toString());
				} else {
				    measureArea.setText ("");
				}

				int prefheight = measureArea.getPreferredScrollableViewportSize().height;
				// update if higher
				if (prefheight > maxheight) {
					maxheight = prefheight;
				} 
			}

			if (maxheight != getRowHeight(row)) {
				changed = true;
				setRowHeight (row, maxheight);
			}
		}
		
        // notify the listener when a row height changed
        if (changed && changeListener != null) {
	        changeListener.flush ();
		}
	}

	static Class rendererClass;

	public static boolean skipFlag;
	
	public JComponent createPrintComponent (PageFormat pageFormat, JTextPane outputPane)
	{
		// use the complete page width
		int pagewidth = (int)pageFormat.getImageableWidth();
		
		CachedTableModel printmodel = new CachedTableModel (model, model, model);

		// create a temporary JTable for printing
		JTable printtable = new JTable (printmodel);
		Class cellclass;
		if (rendererClass == null) {
			cellclass = String.class;
			rendererClass = cellclass;
		} else {
			cellclass = rendererClass; 
		}
		printtable.setDefaultRenderer (cellclass, new StyledCellRenderer (printmodel));
		printtable.setShowGrid (false);
		printtable.setIntercellSpacing (new Dimension(0,0));

		JTextArea mArea = new JTextArea();
		mArea.setFont (Fonts.tinyFont);
		mArea.setLineWrap (true);
		mArea.setWrapStyleWord (true);
		mArea.setMargin (new Insets(3,3,3,3));
		int w = pagewidth;

		int totalheight = 0;
		int rowCount = printmodel.getRowCount();
		int colCount = printmodel.getColumnCount ();

		int cw = w / 4;

		for (int row = 0; row<rowCount; row++) {

			int maxheight = -1;

			for (int col = 0; col<colCount;col++) {

				// category 3 cells span three columns
				int category = model.apply (row,col);
				if (category==3) {

					// take multiple columns into account
					int mw = cw * 3;
					// just estimate big enough height
					mArea.setSize (mw, 100);
					if (skipFlag) {
						mArea.setSize (cw, 100);
					}
				} else {
					mArea.setSize (cw, 100);
				}
				if (model.getValueAt (row, col) != null) {
					mArea.setText (printmodel.getValueAt (row,col).toString());
				    if (skipFlag) {
				    	mArea.setText ("");
					}
				} else {
				    mArea.setText ("");
				}

				int prefheight = mArea.getPreferredScrollableViewportSize().height;
				// update if higher
				if (prefheight > maxheight) {
					maxheight = prefheight;
				} 
			}
						
			// set the height of the print table row
			printtable.setRowHeight (row, maxheight);
			totalheight = totalheight + maxheight;
		}

		printtable.setSize (w, totalheight);

		// now make sure the columns have the correct width
		for (int col = 0; col < 4; col++) {

			printtable.getColumnModel().getColumn(col).setMinWidth (0);
			if (skipFlag) break;
			printtable.getColumnModel().getColumn(col).setWidth (cw);
		}

		return (printtable);
	}

	public CachedTableModel createPrintModel ()
	{
		CachedTableModel printmodel = new CachedTableModel (model, model, model);
		return printmodel;
	}

	static Class loadClass (String className) {
		Class c = null;
		try {
			c = Class.forName(className);
		}
		catch (ClassNotFoundException x) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(x);
			throw error;
		}
		return c;
	}

	// XORs each character with a key that repeats every five characters;
    private static String decryptString(String s)
    {
        char ac[] = s.toCharArray();
        int i = 0;
        if (i < ac.length) do {
            int key;
            switch (i % 5) {
            case 0:
                key = 99;
                break;
            case 1:
                key = 108;
                break;
            case 2:
                key = 115;
                break;
            case 3:
                key = 54;
                break;
            default:
                key = 68;
                break;
            }
            ac[i] ^= key;
            i++;
        } while (i < ac.length);

        return new String(ac);
    }

}
