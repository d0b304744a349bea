/*
 * Variant of the base renderer whose labels are right-aligned on a 0xddddff background. Focus
 * colouring applies only when the table itself is focusable, and text is shown without the base
 * class's leading space.
 */
package com.obrebex.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import com.obrebex.table.model.CellSource;

class FocusCellRenderer
  extends BaseCellRenderer
{
  private Color highlightColor = new Color(0xddddff);

  public
  FocusCellRenderer( CellSource styleSource )
  {
    super( styleSource );

    // With parityFlag set, only label 0 is right-aligned and tinted.
    for(int i=0; i<labels.length; i++)
      {
        labels[i].setOpaque(true);
        labels[i].setBackground(highlightColor);
        labels[i].setHorizontalAlignment(SwingConstants.RIGHT);

	if( parityFlag )
	  {
	    break;
	  }
      }
  }

  public
  Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
  {
    int labelsX = styleSource.getRowSpan(row);

    JLabel label = labels[labelsX];

    label.setText(value.toString());

    // A non-focusable table always paints highlightColor, even for the focused cell.
    if(table.isFocusable() && hasFocus)
      {
	if(table.isCellEditable(row,column))
	  {
	    label.setBackground(selectedColor);
	    // This branch ends on highlightColor and returns early, after the same styleCell call that
	    // the normal path makes.
	    if( parityFlag )
	      {
		label.setBackground(warningColor);
		label.setBackground(highlightColor);
		styleCell(table, row, column, label);
		return(label);
	      }
	  }
	else
	  {
	    label.setBackground(warningColor);
	    if( parityFlag )
	      {
		label.setBackground(highlightColor);
	      }
	  }
      }
    else
      {
	label.setBackground(highlightColor);
      }

    styleCell(table, row, column, label);

    return(label);
  }
}
