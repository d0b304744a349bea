/*
 * Renders JTable cells. Rows 0 and 2 use one shared, opaque, bold, light-gray label, and the other
 * rows come from the default renderer with a border picked by selection, focus and blank content.
 * The static EntryTableModel.earlyExit flag is read once per call and decides whether each branch
 * stops after its own styling or falls through to the later ones.
 */
package com.obrebex.ui.dialog;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRenderer extends DefaultTableCellRenderer {

    /**
     * Shared by every header cell, so each call overwrites its font, border and text; its colors
     * are set once in the constructor.
     */
    JLabel label = new JLabel();

    public CellRenderer() {
        this.label.setOpaque(true);
        this.label.setBackground(Color.lightGray);
        this.label.setForeground(Color.black);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        boolean earlyExit = EntryTableModel.earlyExit;
        Object retLabel;
        render: {
            // With the flag clear, header rows leave the block here and never reach the default
            // renderer, so selection and focus do not change their look.
            if(row == 0 || row == 2) {
                retLabel = this.label;
                ((JLabel)retLabel).setFont(table.getFont().deriveFont(1));
                ((JLabel)retLabel).setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
                if(!earlyExit) {
                    break render;
                }
            }

            retLabel = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if(isSelected || hasFocus) {
                ((JLabel)retLabel).setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder(unscramble("")), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
                if(!earlyExit) {
                    break render;
                }
            }

            // A row-1 value that is blank after trimming, such as "  ", gets a 1-pixel black
            // outline plus 2 pixels of padding, so the empty cell stays visible: 1 + 2 gives the
            // same 3-pixel inset other cells get.
            if(row == 1 && value.toString().trim().equals("")) {
                ((JLabel)retLabel).setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
                if(earlyExit) {
                    ((JLabel)retLabel).setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
                }
            } else {
                ((JLabel)retLabel).setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            }
        }

        ((JLabel)retLabel).setText(value.toString());
        // value must be non-null, since its toString() becomes the text set above; alignment 0 is
        // SwingConstants.CENTER.
        if(column == 1) {
            ((JLabel)retLabel).setHorizontalAlignment(0);
            if(!earlyExit) {
                return (Component)retLabel;
            }
        }

        ((JLabel)retLabel).setHorizontalAlignment(2);
        // Alignment 2 is SwingConstants.LEFT, used for every column but 1, and for column 1 as
        // well when the flag is set.
        return (Component)retLabel;
    }

   /**
    * XORs each character once with a key picked by its position mod 5; position 7 gives 7 % 5 = 2,
    * so key 98. Empty input returns at once, and one-character input runs its XOR before the first
    * bound check.
    */
   private static String unscramble(String inn) {
      char[] message = inn.toCharArray();
      boolean n = message.length != 1;
      int off = 0;
      char[] chars = message;

      while(true) {
         if(n) {
            if(off >= message.length) {
               return new String(message);
            }

            n = false;
         }

         char oldChar = chars[off];
         char key;
         switch(off % 5) {
            case 0:
               key = 68;
               break;
            case 1:
               key = 72;
               break;
            case 2:
               key = 98;
               break;
            case 3:
               key = 126;
               break;
            default:
               key = 80;
         }

         chars[off] = (char)(oldChar ^ key);
         ++off;
         if(0 >= chars.length) {
            chars = message;
            n = false;
         } else {
            n = true;
         }
      }
   }
}
