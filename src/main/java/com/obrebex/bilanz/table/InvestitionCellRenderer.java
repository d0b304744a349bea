/*
 * Renders a two-column table, centering column 0 and right-aligning the others; the static
 * BilanzTableModel.inverted flag decides whether column 0 keeps its centering.
 */
package com.obrebex.bilanz.table;

import com.obrebex.modules.tables.bilanz.av.DialogInvestition;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class InvestitionCellRenderer extends DefaultTableCellRenderer 
{

  private final DialogInvestition dialog;

  /**
   *  rechtsbuendig fuer zahlenfelder und zentriert fuer spalte 0 (=Zeitraum)
   */  
  InvestitionCellRenderer(DialogInvestition dialog) 
  {
    super();
    this.dialog = dialog;
  }
  
  /**
   *  rechtsbuendig fuer zahlen, zentriert fuer periodenangaben
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) 
  {
    // One reused label serves every cell, so each call must set its alignment again or the last
    // cell's setting would carry over.
    Component c = super.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);
    if (c instanceof JLabel) 
    {
      if (column == 0) 
      { 
        /**
         *  zentriert fuer 1.Spalte
         */
        ((JLabel) c).setHorizontalAlignment(JLabel.CENTER);
        // With inverted true, column 0 is right-aligned after all.
        if(!BilanzTableModel.inverted) 
          return c;
      }
      /**
       *  ansonsten rechtsbuendig
       */
      ((JLabel) c).setHorizontalAlignment(JLabel.RIGHT);
    }
    return c;
  }

}
