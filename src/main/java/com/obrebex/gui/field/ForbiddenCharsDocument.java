/*
 * Rejects any insertion that contains a character listed in forbiddenChars; the toolkit beeps and
 * the text stays unchanged. With the three-argument constructor the document also keeps the
 * field's original border. It swaps in a thick black border when a removal empties the document
 * and restores the original after a non-empty insert. Unlike the digit and highlight documents, it
 * does not highlight the field at construction.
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

public class ForbiddenCharsDocument extends PlainDocument {
  protected Toolkit toolkit;
  protected String forbiddenChars;
  protected JTextField field=null;
  protected Border normalBorder=null;
  protected Border errorBorder=null;

  public ForbiddenCharsDocument(Toolkit toolkit, String forbiddenChars) {
    super();
    this.toolkit = toolkit;
    this.forbiddenChars = forbiddenChars;
  }

  public ForbiddenCharsDocument(Toolkit toolkit, String forbiddenChars,

                                JTextField field) {
    super();
    this.toolkit = toolkit;
    this.forbiddenChars = forbiddenChars;
    this.field = field;
    normalBorder = field.getBorder();
    errorBorder = new CompoundBorder(new LineBorder(Color.black, 2),
                                     new EmptyBorder(3, 3, 3, 3));
  }

  public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
    int check;
    int i=0;
    while(true) {
      if(i<str.length()) {
        // indexOf returns -1 when the character is not forbidden. For example, with forbiddenChars
        // "/:" the input "a:b" is refused as a whole at the ':'.
        check=forbiddenChars.indexOf(str.charAt(i));
        if (ParameterVerifier.flag != 0) break;
        if (check!=-1) {
          toolkit.beep();
          return;
        }
        i++;
        continue;
      }

      super.insertString(offset, str, attr);
      check=str.length();
      break;
    }
    // On the insert path check holds the length of str, so an empty insertion does not touch the
    // border.
    if(check==0) return;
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
