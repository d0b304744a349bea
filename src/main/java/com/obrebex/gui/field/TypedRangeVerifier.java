/*
 * Validates a text field as int, float or percent according to type, optionally within an
 * inclusive integer range. Valid input is written back in canonical form; invalid input gets a red
 * error border and false. When AppContext.debugEnabled is set, the ranged constructor raises the
 * static ParameterVerifier.flag that the other verifiers here read, so constructing one changes
 * their padding and border behaviour.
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

import com.obrebex.engine.AppContext;

public class TypedRangeVerifier extends InputVerifier
{
	protected Border originalBorder = null;
	protected Border errorBorder = new CompoundBorder(new LineBorder(Color.red,1), new EmptyBorder(3,3,3,3));
	/**
	 * These are mutable statics, but verify switches on the literals 0, 1 and 2, so reassigning
	 * them does not change dispatch.
	 */
	public static int TYPE_INT = 0;
	public static int TYPE_FLOAT = 1;
	public static int TYPE_PERCENT = 2;
	protected int minValue = -1, maxValue = -1;
	protected boolean rangeEnabled = false;
	protected int type = -1;

	public TypedRangeVerifier(int type)
	{
		super();
		this.type = type;
	}

	public TypedRangeVerifier(int type, int minValue, int maxValue)
	{
		super();
		int z = ParameterVerifier.flag;
		this.type = type;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.rangeEnabled = true;
		// Under debug, each ranged construction adds one to the shared flag, so the flag grows
		// with the number of such instances.
		if (AppContext.debugEnabled)
		{
			z++;
			ParameterVerifier.flag = z;
		}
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
			// A type other than 0, 1 or 2 skips parsing and returns true with the text unchanged.
			switch (type)
			{
				case 0:
				{
					int i = Integer.parseInt(value);
					if (rangeEnabled && (i < minValue || i > maxValue))
						throw new NumberFormatException();
					// Writing the value back normalizes it: "007" becomes "7" and "+5" becomes
					// "5", while "3.0" fails Integer.parseInt.
					textField.setText(Integer.toString(i));
				}
				break;
				case 1:
				{
					float f = Float.parseFloat(value);
					if (rangeEnabled && (f < minValue || f > maxValue))
						throw new NumberFormatException();
					// "1.50" is written as "1.5", and "1e3" as "1000.0".
					textField.setText(Float.toString(f));
				}
				break;
				case 2:
				{
					value = value.replace('%', ' ').trim();
					float f = Float.parseFloat(value);
					if (rangeEnabled && (f < minValue || f > maxValue))
						throw new NumberFormatException();
					textField.setText(new Float(f).toString()+decodeText(""));
				}
				break;
			}
			return true;  // Number within range
		}
		catch (NumberFormatException e)
		{
			textField.setBorder(errorBorder);
			return false;
		}
	}

	public double toDouble(String text) throws NumberFormatException
	{
		return Double.parseDouble(text);
	}

	public String toText(double num)
	{
		return Double.toString(Math.round(num*100d)/100d);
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
				i = 61;
				break;

			case 1: 
				i = 74;
				break;

			case 2: 
				i = 50;
				break;

			case 3: 
				i = 25;
				break;

			default:
				i = 113;
				break;
			}
			charArray[k] = (char)(charArray[k] ^ i);
			k++;
		} while(k < j);
		return new String(charArray);
	}
}
