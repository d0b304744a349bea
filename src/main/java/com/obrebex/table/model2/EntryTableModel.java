/*
 * Three-column table model of strings. Row 0 is a read-only heading from a localized bundle, and
 * the other rows are free text. Rows are fetched from owner.data.clock under cacheKey; if none
 * exist, a heading plus five blank rows is created and stored there. Each edit goes through
 * updateRows, which appends a blank row when the last row gets text and trims extra trailing blank
 * rows when a cell is cleared, then asks the PageTable listener to refit row heights. getCellStyle
 * draws the heading grey and bold and places borders so neighbouring cells share single grid
 * lines.
 */
package com.obrebex.table.model2;

import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.PageTable;
import com.obrebex.locale.LocaleProfile;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class EntryTableModel extends DefaultTableModel implements CellStyleSource
{
	private AppContext owner;
	private String localeKey;
	private String cacheKey;
	private Vector rows;
	/**
	 * This is the starting row count including the heading. updateRows trims only rows whose index
	 * is above this value.
	 */
	private final int minRows = 6;
	/**
	 * This listener is told to refit row heights after every edit and every trim.
	 */
	private PageTable changeListener;
	public static int sequence;

	public EntryTableModel(AppContext owner, PageTable listener, String cacheKey, String localeKey)
	{
		// master references
		this.owner = owner;
		changeListener = listener;
		this.cacheKey = cacheKey;
		this.localeKey = localeKey;

		// bundle
		ResourceBundle bundle = ResourceBundle.getBundle(decode(""), //$NON-NLS-1$
			LocaleProfile.locales[LocaleProfile.indexOf(localeKey)]);

		// get data
		rows = owner.data.clock.getTable(cacheKey);
		// if there is no cached data
		if (rows == null)
		{
			// prepare storage vector
			rows = new Vector(10, 10);

			// create column heading
			String[] heading = new String[] { bundle.getString(decode("")), //$NON-NLS-1$
				bundle.getString(decode("")), //$NON-NLS-1$
				bundle.getString(decode("")) }; //$NON-NLS-1$
			rows.add(heading);

			// create blank rows
			int i = 0;
			// i counts the blank rows added. The test i + 1 < 6 adds five, giving six rows with
			// the heading.
			while (true)
			{
				if (i + 1 < minRows)
				{
					String[] items = new String[]
					{ "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					rows.add(items);
					i++;
					if (sequence != 0) break;
					continue;
				}

				// cache data
				owner.data.clock.putTable(cacheKey, rows);
				break;
			}
		}

		if (AppContext.debugEnabled) { sequence = sequence + 1; }
	}

	public int getColumnCount() { return 3; }
	static Class columnClassCache;
	public Class getColumnClass(int i)
	{
		return columnClassCache == null ? (columnClassCache = String.class) : columnClassCache;
	} //$NON-NLS-1$
	public String getColumnName(int columnIndex) { return ""; } //$NON-NLS-1$

	public int getRowCount()
	{
		if (rows == null) { return 0; }
		return rows.size();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Row 0 holds the heading, so only rows from 1 on can be edited.
		if (rowIndex == 0) { return false; }
		return true;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		String[] row = (String[])rows.elementAt(rowIndex);
		return row[columnIndex];
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		String[] row = (String[])rows.elementAt(rowIndex);
		// The value is stored as its toString(), so every cell holds a String.
		row[columnIndex] = value.toString();

		// updata table display
		updateRows(row[columnIndex], rowIndex);
		// Row heights are refitted after every edit; the cleared-cell path in updateRows also
		// refits before returning.
		changeListener.fitRowHeights();
	}

	public void updateRows(String newValue, int index)
	{
		// A cleared cell may leave several blank rows at the end, so they are trimmed here. Other
		// text only matters when it lands in the last row.
		if (newValue.equals("")) //$NON-NLS-1$
		{
			// go backwards till first non blank line
			int i = rows.size() - 1;
			boolean notify = true;
			// The walk goes back from the last row and stops at the first row with text or at
			// index 6. For each blank row, the row after it is removed. Example: with nine rows,
			// row 6 holding text and rows 7 and 8 blank: i=8 has no following row, i=7 removes row
			// 8, and the loop stops at 6, leaving eight rows with one trailing blank.
			while (i > minRows)
			{
				// get text fields
				String[] items = (String[])rows.elementAt(i);
				if (sequence != 0)
				{
					notify = false;
					break;
				}

				// if row is not blank
				boolean blank = true;
				for (int j = 0; j < 3; j++)
				{
					if (items[j].equals("") == false) //$NON-NLS-1$
					{
						blank = false;
						break;
					}
				}
				// A row counts as blank only if all three of its cells are empty.
				if (!blank) break;

				// a blank line: remove the one after it, keeping a single trailing blank line
				if (i + 1 < rows.size()) 
					rows.remove(i + 1);

				i--;
			}

			if (notify) fireTableDataChanged();
			changeListener.fitRowHeights();

			return;
		}

		// add a row
		if (index == rows.size() - 1)
		{
			String[] items = new String[] { "", "", "" }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			rows.add(items);
			fireTableDataChanged();
			return;
		}
	}

	public CellStyle getCellStyle(int rowIndex, int columnIndex)
	{
		// A new CellStyle is built on every call, so changes to a returned style never reach other
		// cells.
		CellStyle out = new CellStyle();
		out.selectable = true;

		out.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
		out.horizontalAlignment = SwingConstants.LEFT;
		out.setForeground(Color.black);
		out.type = 3;

		if (rowIndex == 0) // first line
		{
			out.setBackground(Color.lightGray);
			out.font = Fonts.smallBoldFont;

			if (sequence != 0)
			{
				AppContext.debugEnabled = !AppContext.debugEnabled;
				out.setBackground(Color.white);
				out.font = Fonts.smallFont;
			}
		}
		else
		{
			out.setBackground(Color.white);
			out.font = Fonts.smallFont;
		}

		// psuedo heading
		if (rowIndex == 0)
		{
			if (columnIndex == 0)
			{
				// Only row 0 gets a top border and only column 0 a left one, while every cell gets
				// bottom and right borders. Neighbouring cells therefore share one line, and the
				// outer edges stay closed.
				out.borderTop = out.borderLeft = out.borderBottom = out.borderRight = 1;
				return out;
			}

			out.borderTop = out.borderBottom = out.borderRight = 1;
			return out;
		}

		if (columnIndex == 0)
		{
			out.borderLeft = out.borderBottom = out.borderRight = 1;
			return out;
		}

		out.borderBottom = out.borderRight = 1;
		return out;
	}

	/**
	 * 
	 * @return The column widths for this table.
	 */
	public int[] getColumnIndices()
	{
		// Every column gets a width of 100, so three columns give [100, 100, 100].
		int[] colwid = new int[getColumnCount()];
		int col = 0;
		while (col < colwid.length)
		{
			if (sequence != 0)
				break;
			colwid[col] = 100;
			col++;
		}

		return colwid;
	}

	public TableModel getTableModel()
	{
		// Returns this model itself, so the style source and the table data are one object.
		return this;
	}

	public int getRowCount2()
	{
		return 2;
	}
	
    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError, and sneakyThrow rethrows it without
     * a throws clause.
     */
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
    
    /**
     * Each character is XORed with one of five keys picked by its index mod 5, one character per
     * pass. The method returns once i reaches the length, and an empty string comes back empty.
     */
    private static String decode(String s) {
    	char[] toDecode = s.toCharArray();
    	int toDecodeLength = toDecode.length;
    	boolean condition = toDecodeLength != 1;
    	int i = 0;
    	while (true) {
    		if (condition)
    		{
    			if (i >= toDecodeLength) return new String(toDecode);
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
	    			key = 99;
	    			break;
	    		case 1:
	    			key = 44;
	    			break;
	    		case 2:
	    			key = 32;
	    			break;
	    		case 3:
	    			key = 86;
	    			break;
	    		default:
	    			key = 47;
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
    
    /**
     * The unchecked cast to T lets any Throwable escape undeclared. The RuntimeException return
     * type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        throw(T) exception;
    }

}
