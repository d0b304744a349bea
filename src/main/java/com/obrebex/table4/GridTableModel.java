/*
 * Shows the key store as a read-only grid with two extra leading columns. Column 0 holds the
 * second field of each row's data, column 1 the row object's value for this model's sample name,
 * and columns from 2 on the store's own columns shifted by two. Row 0 repeats the column names as
 * a header, and an optional footer row follows the data. Cells are read from the store on every
 * call, and each store row's mode decides its kind, span, height and style.
 */
package com.obrebex.table4;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class GridTableModel
		extends DefaultTableModel 
		implements ShiftTarget,
			RowMetrics, RowFlags,
			CellStyleSource {

	private AppContext owner;
	private String sampleName;
	/**
	 * Null means there is no footer row, so getRowCount counts only the header and the store rows.
	 */
	private String footerText = null;

	public GridTableModel(AppContext owner, String sampleName) {

		this.owner = owner;
		this.sampleName = sampleName;

		footerText = owner.data.midiConfig.formatString(sampleName);

		owner.engineState.add(this);
	} 

	public String getColumnName (int column) {

		// The two leading columns have no name; the others come from the store at column - 2.
		if (column == 0 || column == 1)
			return "";
		
		return owner.data.effects.keyStore.getColumnName(column - 2);
	} 

	public boolean isCellEditable(int row, int column) {
		return false;
	} 

	public Object getValueAt (int row, int column) {

		if (row == 0) 
			return getColumnName(column);
		// The footer text fills every column of the last row.
		if (row == getRowCount() - 1 && footerText != null)
			return footerText;

		// After the header check, row r maps to store row r - 1.
		row--;

		if (column == 0) {
			return owner.data.effects.keyStore.getRowData()[row][1];
		}

		if (column == 1) {
			return owner.data.effects.keyStore.getRowObjects()[row].lookup(sampleName);
		} 

		return owner.data.effects.keyStore.getValueAt(row, column - 2);
	} 

	/**
	 * For example, 5 store rows with a footer give 5 + 1 + 1 = 7 rows, and a null owner gives 0.
	 */
	public int getRowCount() {
		return (owner == null) ? 
			0 
			: owner.data.effects.keyStore.getRowCount() 
				+ 1 
				+ ((footerText != null) ? 1 : 0);
	} 

	public int getColumnCount() {
		return 2 + owner.data.effects.keyStore.getColumnCount();
	}

	public Class getColumnClass (int columnIndex) {

      return 
      cachedColumnClass == null ?
          (cachedColumnClass = String.class) : 
            cachedColumnClass;
	}

	public int getRowKind(int row) {

		if (row == 0)
			return -2; 

		if (row == getRowCount() - 1 && footerText != null)
			return -1; 

		row--;

		// Store mode -1 becomes kind 0, mode 0 becomes kind 1, and any other mode becomes kind 2.
		switch (owner.data.effects.keyStore.getMode(row)) {

			case -1:
				return 0; 
			case 0:
				return 1; 
			default:
				return 2;
		}
	}

	public int getLeadingColumns () {
		return 0;
	}

	/**
	 * A kind 0 row reports 2 and the row right after it reports 1. Row 1 never matches the second
	 * test, because row 0 is always kind -2.
	 */
	public int getRowSpan (int row) {

		if (row == 0)
			return 1;

		if (getRowKind(row) == 0)
			return 2; 

		if (getRowKind(row - 1) == 0)
			return 1; 

		return 0;
	}

	public int getIndent(int row) {
		return 0;
	}

	public int getRowHeight2(int row) {

		// Only rows whose store mode is 0 report 1.
		if (getRowKind(row) == 1)
			return 1;

		return 0;
	}

	public CellStyle getCellStyle (int row, int column) {

		// Footer first, then header, then store rows styled by their mode.
		if (row == getRowCount() - 1 && footerText != null) {
			
			CellStyle result = new CellStyle(Color.black, Color.white, 4);
			result.selectable = false;
			result.font = Fonts.smallFont;
			result.spans = true;
			result.spanStart = 0;
			result.spanCount = -1;
			return result;
		} 

		if (row == 0) {
			
			return new CellStyle(Color.black, Color.white, false,
					Fonts.smallBoldFont, (column == 0) ? 2 : 4,
					(column < 2) ? 0 : 1, 0, (column < 2) ? 0 : 1, (column == 0) ? 0 : 1, Color.black,
					BorderFactory.createEmptyBorder(1, 3, 1, 3), "");
		} 

		row--;

		CellStyle result = new CellStyle();
		result.selectable = false;
		result.cellBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
		// Alignment is 0 for column 0, 2 for column 1 and 4 for the store columns.
		result.horizontalAlignment = (column == 0) ? 0 : ((column == 1) ? 2 : 4);
		result.setForeground(Color.black);

		switch (owner.data.effects.keyStore.getMode(row)) {

			case -1:
				
				result.setBackground(Color.white);
				result.font = Fonts.smallFont;
				
				return result;
			case 0:
				
				if (column != 0) {
					result.borderTop = 1;
					result.borderRight = 1;
				} 

				result.setBackground(Color.white);
				result.font = Fonts.smallFont;

				// Among store columns, odd indices from 3 on (3, 5 and so on) are drawn in dark
				// gray; these are the columns that getColumnIndices sets to 7.
				if ((column > 2) && (column % 2 != 0)) {
					result.setForeground(Color.darkGray);
				}

				return result;
		}

		// Rows of any mode other than -1 and 0 get full boxed borders and bold text, while column
		// 0 stays plain white.
		if (column != 0) {
			result.borderTop = 1;
			result.borderBottom = 1;
			result.borderRight = 1;
		} 

		result.setBackground((column != 0) ? 
				new Color(14277081) 
				: 
				Color.white);

		result.font = Fonts.smallBoldFont;

		return result;
	} 

	public int[] getValues() {
		return null;
	} 

	public int getCount () {
		return 9500;
	} 

	/**
	 * Only the footer needs refreshing because cells are read live; the structure change covers a
	 * changed column count in the store.
	 */
	public void setValue (int x, Object old) {

		footerText = owner.data.midiConfig.formatString(sampleName);

        fireTableStructureChanged();
        
	} 

	/**
	 * After the first two entries, sizes come in pairs. With 4 store columns the result is 2, 30,
	 * 12, 7, 12, 7; with an odd count such as 3 it is 2, 30, 12, 7, 0, because the last entry
	 * stays 0.
	 */
	public int[] getColumnIndices() {

		int[] retval = new int[getColumnCount()];
		retval[0] = 2;
		retval[1] = 30;
		for (int i = 2; i + 1 < retval.length; i += 2) {
			retval[i] = 12;
			retval[i + 1] = 7;
		}

		return retval;
	} 

	public int getRowCount2() {
		return 1;
	} 

	public TableModel getTableModel() {
		return this;
	} 

	static Class loadClass(String name) {
		
      try {
        return Class.forName(name);
      } catch (ClassNotFoundException e) {
        NoClassDefFoundError toThrow =  new NoClassDefFoundError();
        toThrow.initCause(e);
        throw toThrow;
      }
	}

	// XOR-decodes a string with a repeating five-character key
	private static String xorString(String st) {
		
      char[] ca = st.toCharArray();
      char[] key = {'A', 'n', 'z', '\u0018', 'Q'};

      for (int i = 0; i < ca.length; i++) {
        // The key index wraps every five characters.
        ca[i] = (char) (ca[i] ^ key[i % key.length]);
      }

      return new String(ca);
	}

	/**
	 * Set to String.class on the first getColumnClass call and reused after that.
	 */
	static Class cachedColumnClass;

}
