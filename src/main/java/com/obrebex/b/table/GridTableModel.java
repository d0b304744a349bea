/*
 * Presents one group of three columns of a MatrixTableModel as a 21-row, 4-column Swing table
 * model, with the row labels in column 0. Every read, write and editability check goes to the
 * backing model after mapping the indices. The model listens to the backing model, so any change
 * there refreshes this view.
 */
package com.obrebex.b.table;

import com.obrebex.engine.AppContext;

import java.util.ResourceBundle;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

class GridTableModel extends DefaultTableModel implements TableModelListener {
	
	private ResourceBundle bundle;
	private MatrixTableModel data;
	private int groupIndex;
	private String[] columnNames;
	
	public GridTableModel(AppContext context,MatrixTableModel model,int groupIndex) {
		
		// The bundle name and the four header keys all pass through decodeText, and the headers
		// are read in the context's locale.
		bundle=ResourceBundle.getBundle(decodeText(""),context.locale.getLocale());
		data=model;
		data.addTableModelListener(this);
		this.groupIndex=groupIndex;
		columnNames=new String[]{bundle.getString(decodeText("")),bundle.getString(decodeText("")),
			bundle.getString(decodeText("")),bundle.getString(decodeText(""))};
	}
	
	@Override
	public Class getColumnClass(int columnIndex) {
				
		// Every column reports String, whatever columnIndex is.
		return columnClassCache==null?(columnClassCache=String.class):columnClassCache;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		
		return columnNames[columnIndex];
	}
	
	@Override
	public int getRowCount() {
		
		// Covers backing rows 2 to 22, given the offset of 2 used by the methods below.
		return 21;
	}
	
	@Override
	public int getColumnCount() {
		
		return 4; // column 0 has the row labels, columns 1-3 are the actual data
	}
	
	@Override
	public boolean isCellEditable(int rowIndex,int columnIndex) {
		
		if(columnIndex==0) return false; // row labels will not be editable
		
		// Table row r maps to backing row r+2, and data column c of group g maps to backing column
		// c-1+3g; e.g. in group 2, columns 1 to 3 read backing columns 6 to 8.
		return data.isCellEditable(rowIndex+2,columnIndex-1+3*groupIndex);
	}
	
	@Override
	public Object getValueAt(int rowIndex,int columnIndex) {
			
		if(columnIndex==0) {
			
			return data.getRowLabel(rowIndex+2);
		}
		
		return data.getValueAt(rowIndex+2,columnIndex-1+3*groupIndex);
	}
	
	@Override
	public void setValueAt(Object value,int rowIndex,int columnIndex) {
			
		data.setValueAt(value,rowIndex+2,columnIndex-1+3*groupIndex);
	}
	
	@Override 
	public void tableChanged(TableModelEvent e) {
		
		// Any change in the backing model, whichever rows it touches, triggers a full refresh of
		// this view.
		fireTableDataChanged();
	}
	
	static Class classForName(String str) {
		
		try {
			return Class.forName(str);
		}
		
		catch(ClassNotFoundException x) {
			
		    throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
		}
	}
	
	/**
	 * Same XOR scheme as GridCellRenderer.decodeString, but with a different cycle of five key
	 * characters.
	 */
	private static String decodeText(String s) {
		
		 char[] chars = s.toCharArray();
		 
		 for(int i=0;i<chars.length;i++) {
			 
			 switch (i%5) {
			 
			 	case 0:chars[i]=(char)(chars[i] ^ '\001');break;
			 	case 1:chars[i]=(char)(chars[i] ^ '\\');break;
			 	case 2:chars[i]=(char)(chars[i] ^ 'e');break;
			 	case 3:chars[i]=(char)(chars[i] ^ 'B');break;
			 	case 4:chars[i]=(char)(chars[i] ^ '\n');break;
			 }
		 }
		 
		 return new String(chars);
	 }
	
	static Class columnClassCache;
}
