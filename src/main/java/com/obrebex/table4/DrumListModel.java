package com.obrebex.table4;

import com.obrebex.engine.parameter.ParameterSet;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.ui.common.RowMetrics;

import java.util.Vector;

import javax.swing.table.TableModel;

public class DrumListModel
		extends BaseTableModel 
		implements ShiftTarget, 
		RowMetrics, RowFlags,
		CellStyleSource {

	private AppContext owner;
	private String name;
	protected String footerText = null;
	private Vector items = new Vector(10, 10);

	public DrumListModel (AppContext owner, String name) {

		this.owner = owner;
		this.name = name;

		refresh();

		owner.engineState.add(this);
	}

	private void refresh() {

		items.clear();

		owner.data.effects.engineStore
					.getSoundNode()
					.collectRows(items, true, 0, true, false, false);
		
		owner.data.effects.engineStore
			.getProgramNode()
			.collectRows(items, true, 0, true, false, false);
		
		owner.data.effects.engineStore
			.addSoundPage(items, true, false, false);
	}

	public String getColumnName (int column) {

		if (column == 0)
			return "";
		return owner.data.tempo.cellTexts[owner.getClock()][column - 1].lookup(name);
	}

	public boolean isCellEditable (int row, int column) {
		return false;
	}

	public Object getValueAt (int row, int column) {

		if (row == 0) 
			return getColumnName(column);

		if (row == getRowCount() - 1 && footerText != null)
			return footerText;

		row--;

		ParameterSet entry = (ParameterSet) items.elementAt(row);

		if (column == 0) {
			return entry.getLabels().lookup(name);
		}

		column--;

		return entry.getValue(column);
	} 

	public int getRowCount() {

		if (items == null) {
			return 0;
		}
        return items.size() + 1 + ((footerText != null) ? 1 : 0);
	} 

	public ParameterSet getItem(int index) {
        return (ParameterSet) items.elementAt(index);
	} 

	public String getSummary() {
		return footerText;
	} 

	public int getColumnCount() {
		return 1 + owner.data.tempo.cellsPerRow;
	} 

	public Class getColumnClass (int columnIndex) {

      return 
      cachedColumnClass == null ?
          (cachedColumnClass = String.class) : 
            cachedColumnClass;
	}

	public int[] getValues() {
		return null;
	} 

	public int getCount() {
		return 9500;
	} 

	public void setValue (int x, Object old) {
		refresh();
		fireTableStructureChanged();
	} 

	public int[] getColumnIndices() {

		int[] retval = new int[getColumnCount()];
		retval[0] = 5;
		for (int i = 1; i < retval.length; i++)
			retval[i] = 2;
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
      char[] key = {'?', '\u0005', ')', 's', '-'};

      for (int i = 0; i < ca.length; i++) {
        ca[i] = (char) (ca[i] ^ key[i % key.length]);
      }
      
      return new String(ca);	
	}

	static Class cachedColumnClass;

}
