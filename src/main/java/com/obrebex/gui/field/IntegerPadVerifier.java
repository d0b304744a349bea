/*
 * Rewrites an integer text field with leading padding and returns true from every return
 * statement. The mode picks the padding: short and medium prefix a single '0' to values below 10,
 * while long runs the cascade after the switch. Several steps also depend on the shared
 * ParameterVerifier.flag.
 */
package com.obrebex.gui.field;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
*  IntegerPadVerifier performs auto-pad on an integer input field
*/

public class IntegerPadVerifier extends InputVerifier
{
  //---------------------------------- Constants
  public static final int MODE_SHORT = 0;
  public static final int MODE_MEDIUM = 1;
  public static final int MODE_LONG = 2;
  
  //----------------------------------- Members
  protected int mode;
  
  //----------------------------------- Methods
  public IntegerPadVerifier(int mode) {
    super();
    this.mode = mode;
  }
  
  public boolean verify(JComponent component) {
	int z = ParameterVerifier.flag;
    String value = ((JTextField)component).getText().trim();
    if (value.equals("")) return true;  // Nothing to do in this case
    // Text that is not an integer, such as "4.5", throws NumberFormatException out of verify
    // rather than returning false.
    int i = Integer.parseInt(value);
    StringBuffer tempS = new StringBuffer(4);
    tempS.append(Integer.toString(i));

    switch (mode) {
      case MODE_SHORT:
      case MODE_MEDIUM:
      	// "7" becomes "07" and "42" is written back unchanged. With a nonzero flag, a value under
      	// 10 leaves the switch instead and continues through the long-mode padding.
      	if(i < 10)
      	{
      		tempS.insert(0,'0');
			if(z != 0)
      			break;
      	}
        ((JTextField)component).setText(tempS.toString());
        return true;
      case MODE_LONG: // Do nothing.  Flow to the end.
        break;
      default:
        ((JTextField)component).setText(tempS.toString());
        return true;
    }

    if(i < 10)
    {
    	tempS.insert(0,'0');
    }
    if(i < 30)
    {
    	tempS.insert(0 , decodeText(""));
		if(z == 0)
		{
			((JTextField)component).setText(tempS.toString());
			return true;
		}
    }
    if(i < 100)
    {
    	tempS.insert(0 , decodeText(""));
		if(z == 0)
		{
			((JTextField)component).setText(tempS.toString());
			return true;
		}
    }
    // Reached only when the earlier steps did not return. "250" skips both prefix steps and
    // becomes "1250", while "1500" is left as typed.
    if(i < 1000)
    {
    	tempS.insert(0,'1');
    }

    // Flow to the end
    ((JTextField)component).setText(tempS.toString());
    return true;
  }
  	/**
  	 * Applying it twice restores the input, because each position is XORed with the same value
  	 * both times; the length never changes.
  	 */
  	private static String decodeText(String text)
	{
		// XOR each character with a five-value key chosen by its position
		char[] charArray = text.toCharArray();
		int j = charArray.length;
		int k = 0;
		int i;
		if (k < j) do
		{
			switch(k % 5)
			{
			case 0:
				i = 7;
				break;

			case 1:
				i = 15;
				break;

			case 2:
				i = 13;
				break;

			case 3:
				i = 122;
				break;

			default:
				i = 74;
				break;
			}
			charArray[k] = (char)(charArray[k] ^ i);
			k++;
		} while(k < j);
		return new String(charArray);
	}
}
