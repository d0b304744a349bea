/*
 * Validates a text field as a decimal number, optionally bounded, and marks a failure with a red
 * error border. The first verify call records the field's own border, and later calls put it back
 * before rechecking, so an error border clears once the input is fixed. parse and format convert
 * between doubles and text, mapping the two infinities to fixed strings and rounding to two
 * decimals.
 */
package com.obrebex.gui.field;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class DoubleRangeVerifier extends InputVerifier implements NumberConverter
{
	/**
	 * Captured from the first field verified, so if one instance serves several fields they all
	 * get that first field's border restored.
	 */
	protected Border originalBorder = null;
	protected Border errorBorder = new CompoundBorder(new LineBorder(Color.red,1), new EmptyBorder(3,3,3,3));
	protected int minValue = -1, maxValue = -1;
	protected boolean rangeEnabled = false;

	public DoubleRangeVerifier()
	{
		super();
	}

	public DoubleRangeVerifier(int minValue, int maxValue)
	{
		super();
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.rangeEnabled = true;
	}

	public boolean verify(JComponent component)
	{
		JTextField textField = (JTextField)component;
		String value = textField.getText().trim();

		if (originalBorder == null)
		{
			originalBorder = textField.getBorder();
			int z = ParameterVerifier.flag;
			if(z != 0)
				textField.setBorder(originalBorder);
		} else
		{
			textField.setBorder(originalBorder);
		}
		if (value.equals("")) return true;  // Nothing to do in this case
		try
		{
			double i = Double.parseDouble(value);
			// Bounds are inclusive and compared as doubles: with range 0..10, "10" passes and
			// "10.01" fails. An out-of-range value is thrown as NumberFormatException so it takes
			// the same error-border path as unparsable text.
			if (rangeEnabled && (i < minValue || i > maxValue))
				throw new NumberFormatException();
			return true;
		} catch (NumberFormatException e)
		{
			textField.setBorder(errorBorder);
			return false;
		}
	}

	public double parse(String input) throws Exception
	{
		if (input.equals(decodeText(""))) return Double.POSITIVE_INFINITY;
		else
			if (input.equals(decodeText(""))) return Double.NEGATIVE_INFINITY;
			else
				return Double.parseDouble(input);
	}

	public String format(double input)
	{
		// Values round half up to two decimals: 3.14159 becomes 314.159, rounds to 314 and prints
		// as "3.14". NaN rounds to 0 and prints "0.0".
		if (input == Double.POSITIVE_INFINITY) return decodeText("");
		else
			if (input == Double.NEGATIVE_INFINITY) return decodeText("");
		else return Double.toString(Math.round(input*100d)/100d);
	}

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
				i = 40;
				break;

			case 1: 
				i = 37;
				break;

			case 2: 
				i = 126;
				break;

			case 3: 
				i = 52;
				break;

			default:
				i = 59;
				break;
			}
			charArray[k] = (char)(charArray[k] ^ i);
			k++;
		} while(k < j);
		return new String(charArray);
	}
}
