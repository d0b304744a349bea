/*
 * Right-aligns the inherited labels and paints them on white, otherwise following the base class's
 * focus colours and styleCell foreground rules.
 */
package com.obrebex.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import com.obrebex.table.model.CellSource;

class RightCellRenderer
  extends BaseCellRenderer
{
  public
  RightCellRenderer( CellSource styleSource )
  {
    super( styleSource );

    // With parityFlag set, only label 0 is right-aligned.
    for(int i=0; i<labels.length; i++)
      {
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

    // Unlike the base renderer, no leading space is added, so the right-aligned text sits directly
    // against the 3-pixel right padding.
    label.setText(value.toString());

    if(hasFocus)
      {
	if(table.isCellEditable(row,column))
	  {
	    label.setBackground(selectedColor);
	    // This branch ends on a white background and returns early, with the same styleCell result
	    // as the fall-through path.
	    if( parityFlag )
	      {
		label.setBackground(warningColor);
		label.setBackground(Color.white);
		styleCell(table, row, column, label);
		return(label);
	      }
	  }
	else
	  {
	    label.setBackground(warningColor);
	    if( parityFlag )
	      {
		label.setBackground(Color.white);
	      }
	  }
      }
    else
      {
	label.setBackground(Color.white);
      }

    styleCell(table, row, column, label);

    return(label);
  }
}
