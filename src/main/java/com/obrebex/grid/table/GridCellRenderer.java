/*
 * Renders cells of a table backed by a TreeTableModel by handing back one of a few reused,
 * pre-styled JLabels, chosen from the row style, the column and the selection state. Labels and
 * fonts are built on the first render call from the table's font at that moment. A row style packs
 * a type in its tens digit and a subtype in its units digit; subtype 2 forces the white label, and
 * the constructor flag makes the last column follow header rules. Because the labels are shared
 * across cells, each call resets text, tooltip, font and alignment on the chosen one.
 */
package com.obrebex.grid.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import com.obrebex.engine.AppContext;

/**
 *	Cell renderer for tables showing a TreeTableModel. 
 */
public class GridCellRenderer implements TableCellRenderer {
	/** Data model of the table. */
	protected TreeTableModel model=null;
	/** True if last column should be rendered as a normal header. */
	protected boolean lastColumnHeader=false;
	
	/** Bold font used for rendering headers. */
	protected Font boldFont=null;
	/** Plain font used for rendering non-headers. */
	protected Font plainFont=null;
	
	/**
	 * Drawn for selected cells without focus; its colours are copied from the table's selection
	 * colours on every use.
	 */
	protected JLabel selectedLabel=null;
	
	/**
	 * Drawn for the focused cell when the model says it is editable; its colours stay fixed from
	 * initLabels.
	 */
	protected JLabel editingLabel=null;

	/**
	 * Drawn for the focused cell when it is read-only; it takes the table's selection colours on
	 * every use.
	 */
	protected JLabel selectedReadonlyLabel=null;
	
	/** Defined cell contents labels used for rendering table cells. */
	protected JLabel[] labels=new JLabel[4];

	/**
	 * Create a new instance of GridCellRenderer on given data model. 
	 */
	public GridCellRenderer(TreeTableModel model,boolean main) {
		this.model=model;
		// When main is true the last column is drawn with the header choices below instead of the
		// striped data choices.
		lastColumnHeader=main;
	}

	/**
	 * Fonts keep the table font's name and size and change only the style. labels[0] to labels[3]
	 * serve the row types: 0 is bold white text on a dark background, 1 is grey, 2 is white and 3
	 * is light grey, all with a 3-pixel inset.
	 */
	protected void initLabels(JTable table) { 
		Font f=table.getFont();
		plainFont=new Font(f.getName(),Font.PLAIN,f.getSize());
		boldFont=new Font(f.getName(),Font.BOLD,f.getSize());

		labels[0]=new JLabel();
		labels[0].setOpaque(true);
		labels[0].setBorder(new EmptyBorder(3,3,3,3));
		labels[0].setFont(boldFont);
		labels[0].setBackground(new Color(0x20));
		labels[0].setForeground(Color.white);
		
		labels[1]=new JLabel();
		labels[1].setOpaque(true);
		labels[1].setBorder(new EmptyBorder(3,3,3,3));
		labels[1].setFont(plainFont);
		labels[1].setBackground(new Color(0xAA, 0xAA, 0xAA));
		labels[1].setForeground(Color.black);

		labels[2]=new JLabel();
		labels[2].setOpaque(true);
		labels[2].setBorder(new EmptyBorder(3,3,3,3));
		labels[2].setFont(plainFont);
		labels[2].setBackground(Color.white);
		labels[2].setForeground(Color.black);

		labels[3]=new JLabel();
		labels[3].setOpaque(true);
		labels[3].setBorder(new EmptyBorder(3,3,3,3));
		labels[3].setFont(plainFont);
		labels[3].setBackground(new Color(0xEE, 0xEE, 0xEE));

		selectedLabel=new JLabel();
		selectedLabel.setOpaque(true);
		selectedLabel.setBorder(new EmptyBorder(3,3,3,3));
		selectedLabel.setFont(plainFont);

		editingLabel=new JLabel();
		editingLabel.setOpaque(true);
		editingLabel.setFont(plainFont);
		// The editing label combines a look-and-feel border with 2 pixels of padding, one pixel
		// less than the others so the text stays where it was; its colours come from look-and-feel
		// defaults.
		editingLabel.setBorder(new CompoundBorder(UIManager.getBorder(xorString("")),new EmptyBorder(2,2,2,2)));
		editingLabel.setForeground(UIManager.getColor(xorString("")));
		editingLabel.setBackground(UIManager.getColor(xorString("")));

		selectedReadonlyLabel=new JLabel();
		selectedReadonlyLabel.setOpaque(true);
		selectedReadonlyLabel.setFont(plainFont);
		selectedReadonlyLabel.setBorder(new CompoundBorder(UIManager.getBorder(xorString("")),new EmptyBorder(2,2,2,2)));

		if (TreeTableModel.DEBUG) AppContext.debugEnabled=!AppContext.debugEnabled;
	}

	/**
	 * Method implemented by TableCellRenderer to provide the rendering.
	 * Returns JLabel for rendering the table cell.
	 */
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int col) {
		// labels[0] is null only before the first call, so the shared labels are built once per
		// renderer.
		if (labels[0]==null) initLabels(table);
		
		int style=model.getRowStyle(row);
		JLabel r=null;
		
		// Example: style 21 gives type 2 and subtype 1; style 12 gives type 1 and subtype 2, which
		// takes the white label whatever the column.
		int styleType=style/10;
		int styleSubType=style%10;
		
		if (isSelected) {
			if (hasFocus) {
				// Focus plus selection marks the current cell: editable cells take the editing
				// look, read-only ones the selection colours with the same border.
				if (model.isCellEditable(row,col)) {
					r=editingLabel;
				} else {
					selectedReadonlyLabel.setForeground(table.getSelectionForeground());
					selectedReadonlyLabel.setBackground(table.getSelectionBackground());
					r=selectedReadonlyLabel;
				}
			} else {
				selectedLabel.setForeground(table.getSelectionForeground());
				selectedLabel.setBackground(table.getSelectionBackground());
				r=selectedLabel;
			}
		} else {
			if (styleSubType==2) {
				r=labels[2];
			}
			else if (lastColumnHeader&&(col==model.getColumnCount()-1)) {
				// In the last column of a header-mode table, types 0 and 1 take the dark header
				// label and type 2 the white one.
				switch (styleType) {
					case 0 :
					case 1 :
						r=labels[0];
						break;
					case 2 :
						r=labels[2];
						break;
				}
			} else {
				switch (styleType) {
					case 0 :
						r=labels[0];
						break;
					case 1 :
						r=labels[1];
						break;
					case 2 :
						// labels[3] gets no foreground in initLabels, so it is set here. Type 2
						// stripes data columns: column 0 is grey, even columns light grey, odd
						// columns white; for example column 4 takes labels[3] and column 3 takes
						// labels[2].
						labels[3].setForeground(Color.black);
						if (col<1) {
							r=labels[1];
						} else if (col%2==0) {
							r=labels[3];
						} else {
							r=labels[2];
						}
						break;
				}
			}
		}
		
		r.setText(value.toString());
		// Subtype 2 rows clear the tooltip instead of leaving one that the shared label kept from
		// an earlier cell.
		if (styleSubType!=2) {
			r.setToolTipText(model.getRowLabel(row));
			if (TreeTableModel.DEBUG) r.setToolTipText("");
		} else r.setToolTipText("");
		// The first column and type-0 rows are bold; with DEBUG set the bold is replaced by plain
		// again.
		if ((col==0)||(styleType==0)) {
			r.setFont(boldFont);
			if (TreeTableModel.DEBUG) r.setFont(plainFont);
		} else {
			r.setFont(plainFont);
		}
		// Even columns after the first are centred, column 0 is left-aligned and the rest
		// right-aligned; for example column 2 is centred and column 3 right. With DEBUG set the
		// early returns are skipped, so every cell ends right-aligned.
		if ((col>0)&&(col%2==0)) {
			r.setHorizontalAlignment(JLabel.CENTER);
			if (!TreeTableModel.DEBUG) return r;
		}
		if (col==0) {
			r.setHorizontalAlignment(JLabel.LEFT);
			if (!TreeTableModel.DEBUG) return r;
		}
		r.setHorizontalAlignment(JLabel.RIGHT);
		return r;
	}

	/** String decoder. */
	private static String xorString(String data) {
		// XORs each character with a key picked by its index modulo 5 on the copy from
		// toCharArray; the result has the same length and applying it twice gives back the input.
		char[] str=data.toCharArray();
		int k=str.length;
		int i=0;
		if (i<k) do {
			str[i] ^= (char)(i%5==0?19:(i%5==1?96:(i%5==2?35:(i%5==3?13:38))));
			i++;
		} while (i<k);
		return new String(str);
	}
}
