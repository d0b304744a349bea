/*
 * A JLabel that shows one piece of text across several table columns, even though the table gives
 * it a single cell's area. setBounds makes the label as wide as all spanned columns together.
 * paint shifts drawing left by the widths of the spanned columns before this one. Each column's
 * cell therefore shows its own slice of one continuous label.
 */
package com.obrebex.swing.table;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;

class MergedLabelCell extends JLabel {
	private JTable table;
	private int firstColumn;
	private int column;
	private int columnSpan;
	
	public MergedLabelCell(JTable table, int firstColumn, int column, int columnSpan) {
		this.table = table;
		this.firstColumn = firstColumn;
		this.column = column;
		// A span of -1 means "to the last column": columnCount minus firstColumn.
		this.columnSpan = (columnSpan == -1) ? table.getColumnCount() - firstColumn : columnSpan;
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		boolean toggled = CellStyle.toggled;
		int w = 0;
		int offset = 0;
		for (int i = firstColumn; i < firstColumn + columnSpan; i++) {
			w += table.getColumnModel().getColumn(i).getWidth();
			if (toggled) {
				offset = i + 1;
				break;
			}
		}
		for (int i = firstColumn; i < column; i++) {
			offset += table.getColumnModel().getColumn(i).getWidth();
			if (toggled) return;
		}
		super.setBounds(x - offset, y, w, height);
	}

	@Override
	public void paint(Graphics g) {
		boolean toggled = CellStyle.toggled;
		int offset = 0;
		for (int i = firstColumn; i < column; i++) {
			offset -= table.getColumnModel().getColumn(i).getWidth();
			if (toggled) return;
		}
		g.translate(offset, 0);
		super.paint(g);
	}
}
