/*
 * Wraps a table model that must implement RowFlags, and may also implement RowMetrics or
 * CellStyleSource, in a gridless screen table, and builds a separate copy for printing on request.
 * The constructor picks the cell renderer: a StyledCellRenderer when the model supplies styles,
 * otherwise an instance of the given renderer class made through its one-argument constructor.
 * createPrintComponent repeats that choice over a CachedTableModel, shows it in a StyledTable, and
 * spreads the page width over the columns by fixedWidths and weights. The static class fields get
 * defaults on first use and are shared by all instances.
 */
package com.obrebex.table4;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.table2.ColumnWidthModel;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.swing.table.StyledCellRenderer;
import com.obrebex.ui.common.CachedTableModel;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.LabelCellRenderer;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PrintableTable extends JTable implements com.obrebex.ui.common.PrintableTable {

	private TableModel tableModel;
	private RowMetrics pageModel = null;
	private CellStyleSource refreshableModel = null;
	private RowFlags rowModel;

	private Constructor rendererConstructor;
	private int[] fixedWidths;
	private int[] weights;

	public PrintableTable(TableModel tableModel, Class rendererClass, int[] fixedWidths, int[] weights) {
		this.tableModel = tableModel;
		this.fixedWidths = fixedWidths;
		this.weights = weights;

		if (tableModel instanceof RowMetrics) {
			this.pageModel = (RowMetrics) tableModel;
		}
		if (tableModel instanceof CellStyleSource) {
			this.refreshableModel = (CellStyleSource) tableModel;
		}

		// The cast throws ClassCastException for a model that is not a RowFlags.
		this.rowModel = (RowFlags) tableModel;

		TableCellRenderer cellrenderer = null;
		try {
			if (tableModel instanceof CellStyleSource) {
				cellrenderer = new StyledCellRenderer((CellStyleSource) tableModel);
			}
			else {
				// The renderer class needs a public constructor taking a RowMetrics. It is passed
				// pageModel, which stays null when the model is not a RowMetrics. Any failure is
				// printed and leaves cellrenderer null.
				if (pageModelClass == null)
					pageModelClass = RowMetrics.class;
				rendererConstructor = rendererClass.getConstructor(
					new Class[] {pageModelClass});

				cellrenderer = (TableCellRenderer) rendererConstructor.newInstance(
					new Object[] {this.pageModel});
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		setColumnModel(new ColumnWidthModel(fixedWidths, weights));
		setModel(tableModel);
		if (cellrenderer != null) {
			// The chosen renderer is registered for String cells only; other column classes keep
			// JTable's defaults.
			setDefaultRenderer(cellRendererClass == null ? (cellRendererClass = String.class) : cellRendererClass, cellrenderer);
		}
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));

		setRowHeight(Fonts.smallFont.getSize() + 3);
	}

	public JComponent createPrintComponent(PageFormat pgfmt, JTextPane textpane) {
		// a non-zero check level stops each width pass after its first column
		int force = BaseTableModel.checkLevel;
		int pgw = (int) pgfmt.getImageableWidth() - 2;

		CachedTableModel cachedModel = new CachedTableModel(this.tableModel, this.rowModel, this.refreshableModel, fixedWidths.length, weights.length);
		cachedModel.setTextPane(textpane);

		TableCellRenderer renderer = null;
		if (tableModel instanceof CellStyleSource) {
			renderer = new StyledCellRenderer(cachedModel);
		}
		else {
			try {
				renderer = (TableCellRenderer) rendererConstructor.newInstance(new Object[] {cachedModel});
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		JTable table = new StyledTable(cachedModel);
		// The print copy uses the tiny font height, while the screen table uses the small one.
		table.setRowHeight(Fonts.tinyFont.getSize() + 3);
		table.setDefaultRenderer(cellRendererClass == null ? (cellRendererClass = String.class) : cellRendererClass, renderer);
		// StyledTable picks between these two per cell, using the class the cached model reports
		// for that cell.
		table.setDefaultRenderer(defaultRendererClass == null ? (defaultRendererClass = Object.class) : defaultRendererClass, new LabelCellRenderer());
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));

		int rowCount = cachedModel.getRowCount();
		int colCount = cachedModel.getColumnCount();
		int[] colWidths = new int[colCount];

		// Fixed widths and weights are summed into one total, so fixed widths act as weights too.
		// For example, with no early stop, a page 470 wide gives pgw 468. With fixedWidths {60},
		// weights {2, 1} and three columns, the total is 63 and the widths are 445, 14 and 7, each
		// cut down to an int. Weights repeat in a cycle for columns past the weights array, so
		// that array must be non-empty when the column count exceeds fixedWidths.length.
		double total = 0.;
		int i = 0;
		while (i < fixedWidths.length) {
			total += fixedWidths[i];
			i++;
			if (force != 0)
				break;
		}
		sumWeights: {
			while (i < colCount) {
				total += weights[(i - fixedWidths.length) % weights.length];
				i++;
				if (force != 0)
					break sumWeights;
			}
			i = 0;
		}

		fixedColumns: {
			while (i < fixedWidths.length) {
				colWidths[i] = (int) (pgw * fixedWidths[i] / total);
				i++;
				if (force != 0)
					break fixedColumns;
			}
			i = fixedWidths.length;
		}
		while (i < colCount) {
			colWidths[i] = (int) (pgw * weights[(i - fixedWidths.length) % weights.length] / total);
			i++;
			if (force != 0)
				break;
		}

		int tablew = 0;
		sizing: {
			for (i = 0; i < colCount; i++) {
				tablew += colWidths[i];
				if (force != 0)
					break sizing;
			}
			// The print table is sized to hold every row at once: the sum of the column widths by
			// rowCount times the row height.
			table.setSize(tablew, rowCount * table.getRowHeight());
		}

		for (i = 0; i < colCount; i++) {
			// The minimum is dropped to zero first because TableColumn.setWidth clamps to the
			// minimum width, which would widen narrow columns.
			table.getColumnModel().getColumn(i).setMinWidth(0);
			if (force != 0)
				break;
			table.getColumnModel().getColumn(i).setWidth(colWidths[i]);
		}

		if (AppContext.debugEnabled) BaseTableModel.checkLevel = force + 1;

		return table;
	}

	/**
	 * Gives the same cached model as the print component uses, without building a table or sizing
	 * columns.
	 */
	public CachedTableModel createPrintModel() {
		return new CachedTableModel(this.tableModel, this.rowModel, this.refreshableModel, fixedWidths.length, weights.length);
	}

	/**
	 * A missing class surfaces as an unchecked NoClassDefFoundError, with the
	 * ClassNotFoundException kept as its cause.
	 */
	static Class loadClass(String s) {
		Class<?> c = null;
		try {
			c = Class.forName(s);
		}
		catch (ClassNotFoundException e) {
			Error _x = new NoClassDefFoundError();
			_x.initCause(e);
			throw _x;
		}
		return c;
	}

	/**
	 * These are null until first read, then set to RowMetrics, String and Object.
	 */
	static Class pageModelClass;
	static Class cellRendererClass;
	static Class defaultRendererClass;

	// XOR-decodes an embedded string with a five-character key
	private static String DEOBFUSCATE(String s) {
		char[] ac = s.toCharArray();
		int i = 0;
		if (i < ac.length) do {
			char c1 = ac[i];
			char c2;
			switch (i % 5) {
				case 0:
					c2 = 'r';
					break;

				case 1:
					c2 = '2';
					break;

				case 2:
					c2 = ';';
					break;

				case 3:
					c2 = '\007';
					break;

				default:
					c2 = 'N';
					break;
			}
			ac[i] = (char) (c1 ^ c2);
			i++;
		}
		while (i < ac.length);
		return new String(ac);
	}
}
