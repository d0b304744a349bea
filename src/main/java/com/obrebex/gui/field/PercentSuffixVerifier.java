/*
 * Normalizes a percentage text field: verify runs the text through parse and then format, and
 * accepts every input. Unparsable or out-of-range text is replaced by the formatted zero. parse
 * strips '%' signs and enforces 0..100 when limitRange is set. format rounds to one decimal and
 * appends a fixed suffix, and both methods map the infinities to fixed strings.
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

public class PercentSuffixVerifier extends InputVerifier implements NumberConverter
{
	protected boolean limitRange = true;
	protected Border originalBorder = null;
	protected Border errorBorder = new CompoundBorder(new LineBorder(Color.red,1), new EmptyBorder(3,3,3,3));

	public PercentSuffixVerifier()
	{
		this(true);
	}

	public PercentSuffixVerifier(boolean limitRange)
	{
		this.limitRange = limitRange;
	}

	public boolean verify(JComponent comp)
	{
		JTextField textField = (JTextField)comp;
		String value = textField.getText().trim();

		// The first call stores the field's border, and later calls restore it, so a border set
		// elsewhere is reset on each verify.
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
			textField.setText(format(parse(value)));
			return true;
		}
		catch (Exception e)
		{
			// With the range limit on, "150" throws in parse, so the field shows format(0.0).
			// "Infinity" also parses, then fails the 0..100 check.
			textField.setText(format(0.0));
			return true;
		}
	}

	public double parse(String input) throws Exception
	{
		// Each '%' becomes a space before trimming, so "50%" yields "50", but "5%0" yields "5 0"
		// and fails to parse.
		input = input.replace('%', ' ').trim();
		if (input.equals(decodeText(""))) return Double.POSITIVE_INFINITY;
		else if (input.equals(decodeText(""))) return Double.NEGATIVE_INFINITY;
		else
		{
			double value = Double.parseDouble(input);
			if (limitRange && (value < 0 || value > 100))
				throw new NumberFormatException();
			return value;
		}
	}

	public String format(double input)
	{
		try
		{
			if (input == Double.POSITIVE_INFINITY)
				return decodeText("");
			else
				if (input == Double.NEGATIVE_INFINITY)
					return decodeText("");
			else
			{
				// 12.345 becomes 123.45, rounds to 123 and prints as 12.3 before the suffix; NaN
				// rounds to 0.
				input = Math.round(input*10d)/10d;
				return ""+input+decodeText("");
			}
		}
		catch (Exception e)
		{
			System.err.println(e);
			e.printStackTrace(System.err);
			return "";
		}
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
				i = 114;
				break;

			case 1: 
				i = 71;
				break;

			case 2: 
				i = 34;
				break;

			case 3: 
				i = 103;
				break;

			default:
				i = 83;
				break;
			}
			charArray[k] = (char)(charArray[k] ^ i);
			k++;
		} while(k < j);
		return new String(charArray);
	}
}
