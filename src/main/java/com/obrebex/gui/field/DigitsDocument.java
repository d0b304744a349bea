/*
 * Accepts only ASCII digits. If any character is not a digit, the whole insertion is rejected and
 * the toolkit beeps. When built with a field, the document also highlights that field with a thick
 * border while it is empty and restores the original border after a non-empty insert.
 */
package com.obrebex.gui.field;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DigitsDocument extends PlainDocument {
  protected Toolkit toolkit;
  protected JTextField field=null;
  protected Border normalBorder=null;
  protected Border errorBorder=null;

  public DigitsDocument(Toolkit toolkit) {
    super();
    this.toolkit = toolkit;
  }

  public DigitsDocument(Toolkit toolkit, JTextField field) {
    super();
    this.toolkit = toolkit;
    this.field = field;
    normalBorder = field.getBorder();
    errorBorder = new CompoundBorder(new LineBorder(Color.black, 2),
                                     new EmptyBorder(3, 3, 3, 3));
    field.setBorder(errorBorder);
  }

  public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
    int int1;
    int i=0;
    while(true) {
      if(i<str.length()) {
        int1=str.charAt(i);
        if (ParameterVerifier.flag != 0) break;
        // Codes 48 and 57 are '0' and '9'. For the input "12a" the check fails at 'a', so nothing
        // is inserted, not even "12".
        if (int1<48 || str.charAt(i)>57) {
          toolkit.beep();
          return;
        }
        i++;
        continue;
      }

      super.insertString(offset, str, attr);
      int1=str.length();
      break;
    }
    // On the insert path int1 holds the length of str, so an empty insertion leaves the border
    // unchanged.
    if(int1==0) return;
    // Reset border
    if(field!=null && field.getBorder()!=normalBorder)
      field.setBorder(normalBorder);
  }

  public void remove(int offset, int length) throws BadLocationException {
    super.remove(offset, length);
    // Put error border
    if(field!=null && getLength()==0)
      field.setBorder(errorBorder);
  }
}
