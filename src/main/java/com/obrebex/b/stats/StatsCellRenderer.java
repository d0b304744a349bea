/*
 * A Swing table cell renderer that styles each cell by the render type the ParameterTableModel
 * reports for its row and column. Labels are built on the first render call from the table's font,
 * then reused for every cell, so each call reconfigures a shared label before returning it.
 * Selected cells use the default renderer with only font, alignment and border adjusted.
 * Unselected cells use a label chosen by type, and tables whose model is not the constructor's
 * model take a simpler fallback path. AppContext.debugEnabled switches several font, background
 * and border choices.
 */
package com.obrebex.b.stats;

import com.obrebex.engine.AppContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer extends DefaultTableCellRenderer {
	
	protected ParameterTableModel data=null;
	protected Font boldFont=null;
	protected Font plainFont=null;
	/**
	 * Four styled labels indexed 0 to 3: bold white on black, bold on dark grey, plain on light
	 * grey and plain on white; they stay null until initLabels runs.
	 */
	protected JLabel[] cellLabels;
	/**
	 * Maps render types 0 to 4 onto labels; types 2 and 3 share one label, so a background set for
	 * one shows for the other.
	 */
	protected JLabel[] rowLabels;
	
	public StatsCellRenderer(ParameterTableModel model) {
		
		cellLabels=new JLabel[4];
		rowLabels=new JLabel[5];
		data=model;
	}
	
	protected void initLabels(JTable table) {
		
		Font tableFont=table.getFont();
		// Both fonts keep the table font's name and size and change only the style.
		plainFont=new Font(tableFont.getName(),Font.PLAIN,tableFont.getSize());
		boldFont=new Font(tableFont.getName(),Font.BOLD,tableFont.getSize());
		
// cell labels index the differently-styled cells in the tables
		
		cellLabels[0]=new JLabel();
		cellLabels[0].setOpaque(true);
		cellLabels[0].setBorder(new EmptyBorder(3,3,3,3));
		cellLabels[0].setFont(boldFont);
		cellLabels[0].setBackground(Color.black);
		cellLabels[0].setForeground(Color.white);
		cellLabels[1]=new JLabel();
		cellLabels[1].setOpaque(true);
		cellLabels[1].setBorder(new EmptyBorder(3,3,3,3));
		cellLabels[1].setFont(boldFont);
		cellLabels[1].setBackground(new Color(0x999999));
		cellLabels[1].setForeground(Color.black);
		cellLabels[2]=new JLabel();
		cellLabels[2].setOpaque(true);
		cellLabels[2].setBorder(new EmptyBorder(3,3,3,3));
		cellLabels[2].setFont(plainFont);
		cellLabels[2].setBackground(new Color(0xbbbbbb));
		cellLabels[2].setForeground(Color.black);
		cellLabels[3]=new JLabel();
		cellLabels[3].setOpaque(true);
		cellLabels[3].setBorder(new EmptyBorder(3,3,3,3));
		cellLabels[3].setFont(plainFont);
		cellLabels[3].setBackground(Color.white);
		cellLabels[3].setForeground(Color.black);
		
// row labels are indexed by render type; most of them reuse the cell labels
		
		rowLabels[0]=cellLabels[0];
		rowLabels[1]=cellLabels[1];
		rowLabels[2]=cellLabels[3];
		rowLabels[3]=cellLabels[3];
		rowLabels[4]=new JLabel();
		rowLabels[4].setOpaque(true);
		rowLabels[4].setBorder(new EmptyBorder(3,3,3,3));
		rowLabels[4].setFont(plainFont);
		rowLabels[4].setBackground(new Color(0xcce2ff));
		rowLabels[4].setForeground(Color.black);
		
		// initLabels runs only once per renderer, so this clears the flag at most once here, and
		// later render calls read the cleared value.
		if(AppContext.debugEnabled) {
			
			AppContext.debugEnabled=!AppContext.debugEnabled;
		}
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,
			boolean hasFocus,int row,int column) {
		
		// Read once so the whole call sees one value of the flag.
		boolean flag=AppContext.debugEnabled;
		
		// Setup is lazy because it needs the JTable's font, which the constructor does not have.
		if(cellLabels[0]==null) {
			
			initLabels(table);
		}
		
		// The type is read before the model check, so data is queried even for another table's row
		// and column.
		int type=data.getRenderType(row,column);
		
		if(table.getModel()!=data) {
			
			return renderFallback(value,type,column);
		}
		
		if(isSelected) {
			
			Component returner=super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			
// apply fonts as appropriate
			if(type<2) {
				
				returner.setFont(boldFont);
				
				if(flag) {
					
					returner.setFont(plainFont); // alternate path
				}
			}
			else {
				
				returner.setFont(plainFont);
			}
			
// handling for text alignment executes for a selected state only
			if(returner instanceof JLabel) {
				
				((JLabel)returner).setHorizontalAlignment(SwingConstants.RIGHT);
				
				// With focus and the flag cleared, the existing border is wrapped with 2 pixels of
				// padding and returned; with the flag set, the plain 3-pixel border below replaces
				// it.
				if(hasFocus) {
					
					((JLabel)returner).setBorder(new CompoundBorder(((JLabel)returner).getBorder(),
							new EmptyBorder(2,2,2,2)));
					
					if(!flag) {
						
						return returner; // preempt default empty border for label view
					}
				}
				
				((JLabel)returner).setBorder(new EmptyBorder(3,3,3,3)); // use the default empty border
			}
			
			return returner;
		}
		
// handles cell display state unselected: configure the rowLabel to display the value
		
		JLabel activeLabel=rowLabels[type];
		
		// The label is shared, so its background is reset on each call; otherwise an editable
		// cell's highlight would carry over to the next read-only cell.
		if(type==2||type==3) {
			
			if(table.isCellEditable(row,column)) {
				
				activeLabel.setBackground(new Color(0xe1e1ff)); // editable cells get a highlight background
				
				if(flag) {
					
					activeLabel.setBackground(Color.white); // alternate path
				}
			}
			else {
				
				activeLabel.setBackground(Color.white); // read-only cells
			}
		}
		
		if(type<2) {
			
			activeLabel.setFont(boldFont);
			
			if(flag) {
				
				activeLabel.setFont(plainFont);
			}
		}
		else {
			
			activeLabel.setFont(plainFont);
		}
		
		activeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// The value must be non-null, or toString throws.
		activeLabel.setText(value.toString());
		
		activeLabel.setToolTipText(data.getRowName(row));
		
		return activeLabel;
	}
	
	protected Component renderFallback(Object value,int type,int column) {
		
		JLabel returner=null;
				
		// Types 4 and above use cellLabels[2]; a negative type throws.
		if(type<4) {
			
			returner=cellLabels[type];
		}
		else {
			
			returner=cellLabels[2];
		}
		
		// The fallback always sets bold, even on labels built as plain.
		returner.setFont(boldFont);
		returner.setText(value.toString());
		
		// Column 0 is left-aligned and others centered; with the flag set the early return is
		// skipped, so column 0 is centered too.
		if(column==0) {
			
			returner.setHorizontalAlignment(SwingConstants.LEFT);
			
			if(!AppContext.debugEnabled) {
				
				return returner;
			}
		}
		
		returner.setHorizontalAlignment(SwingConstants.CENTER);
		
		return returner;
	}
}
