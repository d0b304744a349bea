/*
 * Renders the cells of a 21-row grid table by handing back one of a few pre-styled JLabels instead
 * of configuring a fresh component for each cell. Each table row is shifted by two and looked up
 * in styleMap to get a style. That style and the column index then pick a label from labelGrid,
 * which buildLabels fills on the first render using the table's font. Because a label is shared by
 * every cell with the same style and column, each call sets its text and, outside the style 3
 * rows, resets its background. Selected cells instead get a new label that copies the shared
 * label's font, alignment and border.
 */
package com.obrebex.b.table;

import com.obrebex.engine.AppContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class GridCellRenderer extends DefaultTableCellRenderer {
	
	protected MatrixTableModel dataModel=null;
	protected int groupSize;
	/**
	 * Returned for separator rows (style -1) and for any style/column slot that buildLabels leaves
	 * empty, such as column 3 of styles 0 and 1.
	 */
	protected JLabel blankLabel=new JLabel();
	/**
	 * Indexed [style][column], and several slots hold the same JLabel, so changing a property on
	 * one changes every cell that uses it; stays null until the first render calls buildLabels.
	 */
	protected JLabel[][] labelGrid=null;
	protected int[] styleMap;
	
	public GridCellRenderer(MatrixTableModel model,int groupSize) {
		
		dataModel=model;
		// the label style of each of the 23 rows of the model (-1: blank separator row)
		styleMap=new int[]{3, -1, 0, 1, 1, 1, 1, 2, -1, 0, 1, 1, 2, -1, 0, 1, 1, 1, 1, 2, -1, 2, 3};
		this.groupSize=groupSize;
	}
	
	/**
	 * Called from the first getTableCellRendererComponent call, since the fonts come from the
	 * table's own font: plainFont and boldFont keep its name and size and change only the style.
	 * Each border pairs a matte line, whose widths are given as top, left, bottom, right, with
	 * empty padding inside it.
	 */
	protected void buildLabels(JTable table) {
		
		int mode=MatrixTableModel.interruptFlag;
		labelGrid=new JLabel[4][4];
		
		Font font=table.getFont();
		Font plainFont=new Font(font.getName(),Font.PLAIN,font.getSize());
		Font boldFont=new Font(font.getName(),Font.BOLD,font.getSize());
		
// create a set of labels, which will be re-used; indexed by [row style][column]
		
	// style 0
		labelGrid[0][0]=new JLabel();
		labelGrid[0][0].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,2,0,Color.darkGray),
				BorderFactory.createEmptyBorder(1,3,1,3)));
		labelGrid[0][0].setFont(boldFont);
		labelGrid[0][1]=labelGrid[0][0]; // ...columns 1 and 2 share the label of column 0
		labelGrid[0][2]=labelGrid[0][0];
	// style 1
		labelGrid[1][0]=new JLabel(); // first column
		labelGrid[1][0].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,0,1,Color.darkGray),
				BorderFactory.createEmptyBorder(1,3,1,3)));
		labelGrid[1][0].setFont(plainFont);
		labelGrid[1][1]=new JLabel(); // middle column
		labelGrid[1][1].setOpaque(true);
		labelGrid[1][1].setBackground(Color.white);
		labelGrid[1][1].setHorizontalAlignment(SwingConstants.RIGHT);
		labelGrid[1][1].setFont(plainFont);
		labelGrid[1][2]=new JLabel(); // last column
		labelGrid[1][2].setOpaque(true);
		labelGrid[1][2].setBackground(Color.white);
		labelGrid[1][2].setHorizontalAlignment(SwingConstants.RIGHT);
		labelGrid[1][2].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,0,2,Color.darkGray),
				BorderFactory.createEmptyBorder(1,3,1,1)));
		labelGrid[1][2].setFont(plainFont);
	// style 2	
		labelGrid[2][0]=new JLabel(); // first column
		labelGrid[2][0].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(2,0,2,0,Color.black),
				BorderFactory.createEmptyBorder(1,3,1,3)));
		labelGrid[2][0].setFont(boldFont);
		labelGrid[2][1]=new JLabel(); // middle columns
		labelGrid[2][1].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(2,0,2,0,Color.black),
				BorderFactory.createEmptyBorder(1,3,1,1)));
		labelGrid[2][1].setFont(boldFont);
		// Style 2 uses one label for columns 1 and 2 and a separate right-aligned one for column
		// 3, all with 2-pixel black lines above and below.
		labelGrid[2][2]=labelGrid[2][1];
		labelGrid[2][3]=new JLabel(); // right column
		labelGrid[2][3].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(2,0,2,0,Color.black),
				BorderFactory.createEmptyBorder(1,3,1,1)));
		labelGrid[2][3].setHorizontalAlignment(SwingConstants.RIGHT);
		labelGrid[2][3].setFont(boldFont);
	// style 3
		labelGrid[3][0]=new JLabel(); // first column
		labelGrid[3][0].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,2,0,Color.black),
				BorderFactory.createEmptyBorder(1,3,1,3)));
		// Only the style 3 labels and the style 1 data labels are opaque; the others don't paint
		// their background, so the white or highlight colour set later only shows on opaque
		// labels.
		labelGrid[3][0].setOpaque(true);
		labelGrid[3][0].setBackground(Color.lightGray);
		labelGrid[3][0].setFont(boldFont);
		labelGrid[3][1]=new JLabel(); // middle columns
		labelGrid[3][1].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,2,0,Color.black),
				BorderFactory.createEmptyBorder(1,3,1,1)));
		labelGrid[3][1].setOpaque(true);
		labelGrid[3][1].setBackground(Color.lightGray);
		labelGrid[3][1].setFont(boldFont);
		labelGrid[3][2]=labelGrid[3][1];
		labelGrid[3][3]=new JLabel(); // right column
		labelGrid[3][3].setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,2,0,Color.black),
					BorderFactory.createEmptyBorder(1,3,1,3)));
		labelGrid[3][3].setHorizontalAlignment(SwingConstants.RIGHT);
		labelGrid[3][3].setOpaque(true);
		labelGrid[3][3].setBackground(Color.lightGray);
		labelGrid[3][3].setFont(boldFont);
		
		if(mode!=0) {
			
			AppContext.debugEnabled=!AppContext.debugEnabled;
		}
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table,Object value,
			boolean isSelected,boolean hasFocus,int row,int column) {
		
		int mode=MatrixTableModel.interruptFlag;
		// Read before row is shifted, so it asks about the table's own row index.
		boolean editable=table.isCellEditable(row,column);
		// Renderer rows count from 2 to match styleMap's layout: table row 0 reads styleMap[2]
		// (style 0), table row 5 reads styleMap[7] (style 2), and table row 20 reads styleMap[22]
		// (style 3).
		row+=2; // offset used for the style lookup
		
		if(labelGrid==null) {
		
			buildLabels(table);
		}
		
		JLabel returner=null; // this will be the returned component; typically, one of the static labels
		int type=styleMap[row];
		
		if(type==-1) {
			
			returner=blankLabel;
		}
		else {
			
			// Slots that buildLabels never fills are null, e.g. labelGrid[1][3] for column 3 of a
			// style 1 row, and fall back to blankLabel.
			if(labelGrid[type][column]==null) {
				
				returner=blankLabel;
			}
			else {
				
				returner=labelGrid[type][column];
			}
		}
		
	// set the background and text as appropriate: the static labels already have appropriate fonts
	// and borders
		if(row!=0&&row!=22) {
			
			returner.setBackground(Color.white); // generic handling
			returner.setToolTipText("");
		}
		
	// special handling for a selected set of coordinates
		if(isSelected) {
			
			// A fresh label, so the selection colours never land on a shared label and carry over
			// into unselected cells.
			JLabel label=new JLabel();
			label.setFont(returner.getFont());
			label.setHorizontalAlignment(returner.getHorizontalAlignment());
			
			// row-2 undoes the shift so the table is asked about its real row; the focused
			// editable cell takes the look-and-feel border found under the key decodeString
			// returns instead of the style border.
			if(hasFocus&&table.isCellEditable(row-2,column)) {
				
				label.setBorder(UIManager.getBorder(decodeString("")));
				
				if(mode!=0) {
					
					label.setBorder(returner.getBorder());
				}
			}
			else {
				
				label.setBorder(returner.getBorder());
			}
			
			// Selection colours are applied unless the cell is both focused and editable; that
			// cell keeps a non-opaque label with default colours.
			if(!hasFocus||!table.isCellEditable(row-2,column)) {
				
				label.setOpaque(true);
				label.setForeground(table.getSelectionForeground());				
				label.setBackground(table.getSelectionBackground());				
			}
			
			returner=label;
			
			// When mode is 0 a selected cell returns here, so the editable highlight below never
			// reaches it.
			if(mode==0) {
				
				returner.setText(value.toString());
				
				return returner;
			}
		}
		
	// editable cells get a highlight background
		if(editable) {

			// This also changes the shared label, which is why the next call resets the background
			// to white before reusing it.
			returner.setBackground(new Color(0xe1e1ff));
		}
		
		// value must not be null, since toString is called on it directly.
		returner.setText(value.toString());
		
		return returner;
	}//method
	
	/**
	 * Each character is XORed with one of five fixed characters chosen by its index modulo 5;
	 * since XOR undoes itself, running the result through again gives back the input.
	 */
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for (int i=0; i < chars.length; i++) {
			switch (i%5) {
			case 0: chars[i] = (char)(chars[i] ^ 'c'); break;
			case 1: chars[i] = (char)(chars[i] ^ 'G'); break;
			case 2: chars[i] = (char)(chars[i] ^ '\003'); break;
			case 3: chars[i] = (char)(chars[i] ^ 'l'); break;
			case 4: chars[i] = (char)(chars[i] ^ 'u');
			}
		}
		return new String(chars);
	}
}//class
