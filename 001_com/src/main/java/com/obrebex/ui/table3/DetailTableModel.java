package com.obrebex.ui.table3;

import com.obrebex.engine.AppContext;
import com.obrebex.engine.event.EngineListener;
import com.obrebex.grid.cell.CellAttributeSource;
import com.obrebex.grid.cell.CellAttributes;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.levels.Levels;
import com.obrebex.model.tree.ValueNode;
import com.obrebex.ui.RowStyleSource;
import com.obrebex.ui.TableFonts;
import com.obrebex.ui.TableSource;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DetailTableModel extends AbstractTableModel implements EngineListener, TableSource, RowStyleSource, CellAttributeSource {
	//==Class Fields==
	static Class columnClass;

	//==Instance Fields==
	private AppContext host;
	private String key;
	protected Vector rows;
	protected Vector rowTypes;
	protected String footer = null;
	protected Vector rowLevels;
	int columnCount = -1;

	public DetailTableModel(AppContext host, String key) {
		this.host = host;
		this.key = key;
		this.footer = host.data.formatter.footerText(key);
		this.buildRows();
		host.engineState.addListener(this);
	}

	protected void buildRows() {
		ResourceBundle res = ResourceBundle.getBundle(decode(""), LocaleProfile.locales[LocaleProfile.indexOf(key)]);
		rows = new Vector(15, 15);
		rowTypes = new Vector(15, 15);
		rowLevels = new Vector(15, 15);
    
		int numberOfColumns = host.data.columns.count;
		columnCount = numberOfColumns + 1;
    
		String[] row;

		ValueNode group = host.data.results.tree.find(decode(""));

		double[] parts = new double[numberOfColumns];
		parts[0] = group.values[0] - group.getOffset();
		for (int i = 1; i < numberOfColumns; i++) {
			parts[i] = group.values[i] - group.values[i - 1];
		}
    
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.columns.labels[i];
		}
		rows.add(row);
		rowTypes.add(new Integer(3));
		rowLevels.add(new Integer(1));

		Levels levels = host.data.results.limits.getLevels();

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.formatter.format(levels.upper(i));
		}
		rows.add(row);
		rowTypes.add(new Integer(1));
		rowLevels.add(new Integer(0));

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.formatter.format(levels.upper(i) - levels.lower(i));
		}
		rows.add(row);
		rowTypes.add(new Integer(1));
		rowLevels.add(new Integer(0));

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.formatter.format(host.data.results.series.valueAt(i));
		}
		rows.add(row);
		rowTypes.add(new Integer(1));
		rowLevels.add(new Integer(0));
    
		row = new String[numberOfColumns + 1];
		rows.add(row);
		rowTypes.add(new Integer(0));
		rowLevels.add(new Integer(2));

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.columns.labels[i];
		}
		rows.add(row);
		rowTypes.add(new Integer(3));
		rowLevels.add(new Integer(1));
    
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		rows.add(row);
		rowTypes.add(new Integer(0));
		rowLevels.add(new Integer(1));

		ValueNode left = host.data.results.tree.left();

		for (int j = 0; j < left.getChildCount(); j++) {
			ValueNode sub = (ValueNode)left.getChildAt(j);

			row = new String[numberOfColumns + 1];
			row[0] = ((ValueNode)left.getChildAt(j)).localize(key);
			for (int i = 0; i < numberOfColumns; i++) {
				row[i + 1] = host.data.formatter.format(sub.values[i]);
			}
			rows.add(row);
			rowTypes.add(new Integer(1));
			rowLevels.add(new Integer(0));
		}
    
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.formatter.format(left.values[i]);
		}
		rows.add(row);
		rowTypes.add(new Integer(2));
		rowLevels.add(new Integer(0));

		row = new String[numberOfColumns + 1];
		rows.add(row);
		rowTypes.add(new Integer(0));
		rowLevels.add(new Integer(2));
    
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		rows.add(row);
		rowTypes.add(new Integer(5));
		rowLevels.add(new Integer(1));

		ValueNode right = host.data.results.tree.right();

		for (int j = 0; j < right.getChildCount(); j++) {
			ValueNode sub = (ValueNode)right.getChildAt(j);

			row = new String[numberOfColumns + 1];
			row[0] = ((ValueNode)right.getChildAt(j)).localize(key);
			for (int i = 0; i < numberOfColumns; i++) {
				row[i + 1] = host.data.formatter.format(sub.values[i]);
			}
			rows.add(row);
			rowTypes.add(new Integer(1));
			rowLevels.add(new Integer(0));
		}

		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.formatter.format(right.values[i]);
		}
		rows.add(row);
		rowTypes.add(new Integer(2));
		rowLevels.add(new Integer(0));

		row = new String[numberOfColumns + 1];
		rows.add(row);
		rowTypes.add(new Integer(0));
		rowLevels.add(new Integer(2));
    
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.columns.labels[i];
		}
		rows.add(row);
		rowTypes.add(new Integer(3));
		rowLevels.add(new Integer(1));
    
		row = new String[numberOfColumns + 1];
		row[0] = res.getString(decode(""));
    
		ValueNode all = host.data.results.tree.find(decode(""));

		for (int i = 0; i < numberOfColumns; i++) {
			row[i + 1] = host.data.formatter.format(all.values[i]);
		}
		rows.add(row);
		rowTypes.add(new Integer(4));
		rowLevels.add(new Integer(0));
	}

	public int getRowCount() {
		return rows.size() + ((footer == null) ? 0 : 1);
	}

	public Class getColumnClass(int columnIndex) {
		return (columnClass == null)
			? columnClass = loadClass(decode(""))
			: columnClass;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if ((footer != null) && (rowIndex == getRowCount() - 1)) {
			return footer;
		}
		return ((String[])rows.elementAt(rowIndex))[columnIndex];
	}

	public int getRowType(int rowIndex) {
		if ((footer != null) && (rowIndex == getRowCount() - 1)) {
			return -1;
		}
		return (Integer)rowTypes.elementAt(rowIndex);
	}

	public int getMaxRowType() {
		return 5;
	}

	public int getRowLevel(int rowIndex) {
		if ((footer != null) && (rowIndex == getRowCount() - 1)) {
			return 0;
		}
		return (Integer)rowLevels.elementAt(rowIndex);
	}

	public int getRowOffset(int rowIndex) {
		if (getRowType(rowIndex) == 0) {
			return -1;
		} else {
			return 0;
		}
	}

	public int getRowWeight(int rowIndex) {
		if (getRowType(rowIndex) == 1) {
			return 1;
		} else if (getRowType(rowIndex) == 2) {
			return 2;
		} else if (getRowType(rowIndex) == 3) {
			return 1;
		} else {
			return 0;
		}
	}

	public int[] getRowHeights() {
		return null;
	}

	public int getPreferredWidth() {
		return 9500;
	}

	public void stateChanged(int cellPartType, Object event) {
		footer = host.data.formatter.footerText(key);
		this.buildRows();
		fireTableStructureChanged();
	}

	public CellAttributes getCellAttributes(int rowIndex, int columnIndex) {
		if ((rowIndex == getRowCount() - 1) && (footer != null)) {
			CellAttributes ta = new CellAttributes(Color.black, Color.white, 4);
			ta.editable = false;
			ta.font = TableFonts.heading;
			ta.spanning = true;
			ta.spanStart = 0;
			ta.spanCount = -1;
			return ta;
		}
		CellAttributes ta = new CellAttributes();
		ta.editable = false;
		ta.border = BorderFactory.createEmptyBorder(1, 3, 1, 3);
		ta.horizontalAlignment = (columnIndex == 0) ? 2 : 4;
		ta.setForeground(Color.black);
		switch (((Integer)rowTypes.elementAt(rowIndex)).intValue()) {
			case 0:
				ta.font = TableFonts.heading;
				ta.topBorder = 1;
				ta.setBackground(Color.white);
				break;
      
			case 1:
				ta.font = TableFonts.body;
				ta.topBorder = 1;
				ta.rightBorder = 1;
				ta.setBackground(Color.white);
				break;
      
			case 2:
				ta.font = TableFonts.body;
				ta.topBorder = 2;
				ta.rightBorder = 1;
				ta.setBackground(Color.white);
				break;
      
			case 3:
				ta.font = TableFonts.body;
				ta.topBorder = 1;
				ta.rightBorder = 1;
				ta.setBackground(new Color(0xd9d9d9));
				break;
      
			case 4:
				ta.font = TableFonts.heading;
				ta.topBorder = 1;
				ta.bottomBorder = 1;
				ta.rightBorder = 1;
				ta.setBackground(Color.white);
				break;
      
			case 5:
				ta.font = TableFonts.body;
				ta.setBackground(Color.white);
		}
		return ta;
	}

	public int[] getColumnWidths() {
		int[] widths = new int[getColumnCount()];
		widths[0] = 300;
		for (int i = 1; i < widths.length; i++) {
			widths[i] = 150;
		}
		return widths;
	}

	public TableModel getTableModel() {
		return this;
	}

	public int getLayoutType() {
		return 2;
	}

	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Undoes the XOR masking of the class's embedded strings
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 102;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 10;
					break;
				default:
					mask = 7;
					break;
			}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
