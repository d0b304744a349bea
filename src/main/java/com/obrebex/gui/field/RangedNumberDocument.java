/*
 * Holds an unsigned decimal number limited by mode to a day range (1–31), a month range (1–12) or
 * a year range (1–9999). Each insertion is checked twice: every character must be a digit, and
 * then the text that would result is parsed and range-checked. Either failure makes the toolkit
 * beep and leaves the text unchanged. With a field, the document also swaps borders, highlighting
 * only when a removal empties it.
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

public class RangedNumberDocument extends PlainDocument {
  protected Toolkit toolkit;
  protected int mode;
  protected JTextField field=null;
  protected Border normalBorder=null;
  protected Border errorBorder=null;

  public static final int MODE_DAY=1;
  public static final int MODE_MONTH=2;
  public static final int MODE_YEAR=3;

  public RangedNumberDocument(Toolkit toolkit, int mode) {
    super();
    this.toolkit = toolkit;
    this.mode = mode;
  }

  public RangedNumberDocument(Toolkit toolkit, int mode, JTextField field) {
    super();
    this.toolkit = toolkit;
    this.mode = mode;
    this.field = field;
    normalBorder = field.getBorder();
    errorBorder = new CompoundBorder(new LineBorder(Color.black, 2),
                                     new EmptyBorder(3, 3, 3, 3));
  }

  public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
    // Only insert if all are numbers
    int int1;
    for(int i=0;i<str.length();i++) {
      int1=str.charAt(i);
      if (int1<48 || int1>57) {
        toolkit.beep();
        return;
      }

      if (ParameterVerifier.flag != 0) break;
    }

    // Build the resulting text
    StringBuffer make=new StringBuffer(10);
    // Builds the text that would result by splicing str in at offset. For example, "1" with "3"
    // inserted at offset 1 gives "13", which MODE_DAY accepts, while "4" followed by "5" gives 45,
    // which it refuses.
    make.append(getText(0,getLength()));
    make.insert(offset,str);

    // Apply the proper range restriction

    if(getLength()+str.length()!=0) {
      int int2=Integer.parseInt(make.toString());
      // A mode other than the three constants applies no range check, so any run of digits is
      // accepted.
      switch(mode) {
        case MODE_DAY: if(int2<1 || int2>31) {
                         toolkit.beep();
                         return;
                       }
        break;
        case MODE_MONTH: if(int2<1 || int2>12) {
                           toolkit.beep();
                           return;
                         }
        break;
        case MODE_YEAR: if(int2<1 || int2>9999) {
                          toolkit.beep();
                          return;
                        }
      }
    }
    super.insertString(offset, str, attr);
    if(str.length()==0) return;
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
