/*
 * Marks a JTextField as needing input: it shows a thick black line border with padding while the
 * document is empty and restores the field's original border once text is inserted. The
 * constructor saves the original border and starts in the error state; insertString and remove
 * then switch between the two borders.
 */
package com.obrebex.gui.field;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class BorderHighlightDocument extends PlainDocument {
  protected JTextField field=null;
  protected Border normalBorder=null;
  protected Border errorBorder=null;

  public BorderHighlightDocument(JTextField field) {
    super();
    this.field = field;
    normalBorder = field.getBorder();
    errorBorder = new CompoundBorder(new LineBorder(Color.black, 2),
                                     new EmptyBorder(3, 3, 3, 3));
    // Starts highlighted because a new document holds no text.
    field.setBorder(errorBorder);
  }

  public void insertString(int offset, String str, AttributeSet attr)
                           throws BadLocationException {
    super.insertString(offset, str, attr);
    if(str.length()==0) return;
    // Reset border
    if(field.getBorder()!=normalBorder)
      field.setBorder(normalBorder);
  }

  public void remove(int offset, int length) throws BadLocationException {
    super.remove(offset, length);
    // Put error border
    if(field!=null && getLength()==0)
      field.setBorder(errorBorder);
  }
}
