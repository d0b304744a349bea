/*
 * Shows a SummaryTableModel in a gridless JTable and builds a page-wide copy of it for printing.
 * The constructor sets the column model, the model and a StyledCellRenderer. createPrintComponent
 * snapshots the live model into a CachedTableModel, builds a new JTable on it and spreads four
 * equal columns across the page's imageable width. The static rendererClass is shared by all
 * instances, set to String.class on first use, and is the cell class both renderers are registered
 * for.
 */
package com.obrebex.ui.table3;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.table2.ColumnWidthModel;
import com.obrebex.swing.table.StyledCellRenderer;
import com.obrebex.ui.common.CachedTableModel;
import com.obrebex.ui.common.PrintableTable;

import java.awt.Dimension;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableColumnModel;

public class SimplePageTable extends JTable
	implements PrintableTable
{
	private AppContext project;
	SummaryTableModel model = null;

	public SimplePageTable (AppContext project, String key)
	{
		this.project = project;

		int [] widths = {300};
		int [] options = {150};
		TableColumnModel columnmodel = 
			new ColumnWidthModel (widths, options);

		model = new SummaryTableModel (project, key);
		setColumnModel (columnmodel);
		setModel (model);

		// Only a null shared value is replaced with String.class; once set, every instance
		// registers its renderer for that same class.
		Class cellclass;
		if (rendererClass == null) {
			cellclass = String.class;
			rendererClass = cellclass;
		} else {
			cellclass = rendererClass;
		}
		setDefaultRenderer (cellclass, new StyledCellRenderer (model));
		setShowGrid (false);
		setIntercellSpacing (new Dimension(0,0));
	}

	static Class rendererClass;
	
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
		int w = pagewidth;

		int rows = printmodel.getRowCount ();
		printmodel.getColumnCount ();

		// four columns of equal width
		int cw = w / 4;

		// The component height is the row count times the single default row height, so there is
		// no per-row sizing.
		printtable.setSize (w, rows * printtable.getRowHeight());

		// now make sure the columns have the correct width
		for (int col = 0; col < 4; col++) {

			// Exactly four columns are set, so the print model needs at least four. With page
			// width 451, cw is 112 and 3 pixels stay unused. A zero minimum lets setWidth keep
			// narrow widths unclamped.
			printtable.getColumnModel().getColumn(col).setMinWidth (0);
			printtable.getColumnModel().getColumn(col).setWidth (cw);
		}

		return (printtable);
	}

	public CachedTableModel createPrintModel ()
	{
		// Each call returns a fresh cache built from the live model.
		CachedTableModel printmodel = new CachedTableModel (model, model, model);
		return printmodel;
	}

	static Class loadClass (String className) {
		Class c = null;
		try {
			c = Class.forName(className);
		}
		catch (ClassNotFoundException x) {
			// A ClassNotFoundException is rethrown as an unchecked error that carries it as the
			// cause.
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
				key = 5;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 106;
				break;
			default:
				key = 96;
				break;
			}
			// The key cycles through five positions; applying the routine twice returns the
			// original text.
			ac[i] ^= key;
			i++;
		} while (i < ac.length);

		return new String(ac);
	}

}
