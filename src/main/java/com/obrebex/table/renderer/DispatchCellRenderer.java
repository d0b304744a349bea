/*
 * Picks one of four renderers per cell from style.getCellSpan(row, column) and forwards every
 * argument unchanged. Each delegate is built once over the same CellSource and keeps its own
 * labels, while all of them share BaseCellRenderer's static parityFlag, which each constructor
 * reads.
 */
package com.obrebex.table.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.obrebex.table.model.CellSource;

/**
 * CellRenderer multiplexor.
 */
public
class DispatchCellRenderer
  implements TableCellRenderer
{
  CellSource style;
  
  TableCellRenderer defaultRenderer;

  TableCellRenderer focusRenderer;

  TableCellRenderer rightRenderer;
  
  TableCellRenderer checkBoxRenderer; 

  /**
   * build from a CellSource.
   */
  public
  DispatchCellRenderer(CellSource style)
  {
    this.style = style;
    defaultRenderer = new BaseCellRenderer(style);

    // focusRenderer holds the checkbox renderer used for span 1, and checkBoxRenderer below holds
    // the FocusCellRenderer used for span 3.
    focusRenderer = new CheckBoxCellRenderer(style);

    rightRenderer = new RightCellRenderer(style);

    checkBoxRenderer = new FocusCellRenderer(style);
  }

  public
  Component getTableCellRendererComponent(JTable table,
					  Object value,
					  boolean isSelected,
					  boolean hasFocus,
					  int row,
					  int column)
  {
    // Spans 1, 2 and 3 go to the checkbox, right-aligned and FocusCellRenderer delegates, and any
    // other value, including 0, falls through to the default renderer.
    switch(style.getCellSpan(row,column))
      {
      case 1:
	{
	  return(focusRenderer.getTableCellRendererComponent(table,
							     value,
							     isSelected,
							     hasFocus,
							     row,
							     column));
	}

      case 2:
	{
	  return(rightRenderer.getTableCellRendererComponent(table,
							     value,
							     isSelected,
							     hasFocus,
							     row,
							     column));
	}
	
      case 3:
	{
	  return(checkBoxRenderer.getTableCellRendererComponent(table,
							     value,
							     isSelected,
							     hasFocus,
							     row,
							     column));
	}
      }
    return(defaultRenderer.getTableCellRendererComponent(table,
							 value,
							 isSelected,
							 hasFocus,
							 row,
							 column));
  }
}
