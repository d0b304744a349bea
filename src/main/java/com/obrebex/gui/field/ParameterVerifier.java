/*
 * Reformats a text field's numeric content when focus leaves it. The text is parsed into a plain
 * number and written back with the configured decimal and group characters, rounding resolution,
 * scale divisor, optional percentage conversion, and a unit placed before or after the value.
 * parseValue and formatValue apply the same settings in opposite directions: parsing multiplies by
 * scale and percentage base, and formatting divides them out again. Settings come either from
 * constructor arguments or from an XML entry in a zip file, which load reads by position in the
 * order save writes them. verify returns true on every path, so focus is never held in the field.
 */
package com.obrebex.gui.field;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

/**
 * Verifier class for specifying and enforcing pattern restrictions on a
 * TextField.
 * 
 */
public class ParameterVerifier extends InputVerifier
{
	private AppContext owner;

	// Bundles for messages
	ResourceBundle[] bundles = new ResourceBundle[LocaleProfile.locales.length];

	/** Unit to be shown */
	private String unit = "";

	/** True - unit before value, false - unit after value */
	private boolean unitBefore;

	/** True - show a unit, false - value only */
	private boolean showUnit;

	/** Decimal point character, for example "," or "." */
	private char decimalChar;

	/** No group character available */
	public static final char NO_SEPARATOR = 'E';

	/** Group character, for example "," or "." */
	private char groupChar;

	/**
	 * Values for precision. WHOLE rounds to an integer with no decimal part, HUNDREDTHS keeps two
	 * decimals, and TWENTIETHS rounds the fraction to steps of 0.05 but still prints two digits.
	 */
	public static final int RESOLUTION_WHOLE = 1;
	public static final int RESOLUTION_HUNDREDTHS = 2;
	public static final int RESOLUTION_TWENTIETHS = 3;

	/** Rounding mode, one of the RESOLUTION_ constants */
	private int precision;

	/** 1 - standard, 1000 - thousands, 1000000 - millions */
	private int scale = 1;

	/** True - display a percentage */
	private boolean percentage = false;

	/** Percentage unit to be shown */
	private String percentUnit = "";

	/** Percentage base value */
	private double percentBase = 100.0;

	/** Switch for alternate code paths; zero by default */
	public static int flag;

	/**
	 * Constructor with explicit formatting settings.
	 */
	public ParameterVerifier(AppContext owner, String unit, boolean unitBefore,
			boolean showUnit, char decimalChar, int precision, char groupChar,
			int scale, boolean percentage, String percentUnit,
			double percentBase)
	{

		super();
		loadBundles();
		this.unit = unit;
		this.unitBefore = unitBefore;
		this.showUnit = showUnit;
		this.decimalChar = decimalChar;
		this.precision = precision;
		this.groupChar = groupChar;
		this.scale = scale;
		this.percentage = percentage;
		this.percentUnit = percentUnit;
		this.percentBase = percentBase;

		if (flag != 0)
		{
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
	}

	/**
	 * Constructor loading formatting settings from a file
	 */
	public ParameterVerifier(AppContext owner, ZipFile zfile) throws Exception
	{
		super();
		loadBundles();
		this.load(zfile);
	}

	// Loads bundles
	private void loadBundles()
	{
		for (int i = 0; i < bundles.length; i++)
		{
			// Index i of bundles matches index i of LocaleProfile.locales; formatLocalized picks
			// bundles[lang] using the index returned by LocaleProfile.indexOf.
			bundles[i] = ResourceBundle.getBundle(xorDecode(""), LocaleProfile.locales[i]);

			if (flag != 0)
			{
				break;
			}
		}
	}

	// Formats the unit label for a language
	private String formatLocalized(String language)
	{
		// Returns null when a unit is shown and scale is 1. Otherwise it writes scale in digit
		// groups followed by a space, then prefixes the localized message formatted with the unit,
		// or with percentUnit in percentage mode.
		int lang = LocaleProfile.indexOf(language);

		if (showUnit && (scale == 1))
		{
			return null;
		} else
		{
			// Add group character
			StringBuffer strBuffer = new StringBuffer(25);

			if (scale != 1)
			{
				int int3 = 0;
				int temp = scale;

				// Splits scale into base-1000 groups starting from the low end and prepends each
				// group. groupChar goes between groups unless it is NO_SEPARATOR. The loop ends
				// when no higher group remains, and then a trailing space is appended.
				while (true)
				{
					int group = temp % 1000;
					temp /= 1000;
					int check;

					if (groupChar != NO_SEPARATOR)
					{
						check = int3;

						if (flag == 0)
						{
							if (int3 != 0)
							{
								strBuffer.insert(0, groupChar);
							}

							strBuffer.insert(0, group);
							check = temp;
						}
					} else
					{
						strBuffer.insert(0, group);
						check = temp;
					}

					if (check != 0)
					{
						if (group < 100)
						{
							strBuffer.insert(0, "");
						}

						if (group < 10)
						{
							strBuffer.insert(0, "");
						}
					}

					if (temp != 0 || flag != 0)
					{
						int3 = 1;

						if (flag == 0)
						{
							continue;
						}
					}

					strBuffer.append(' ');
					break;
				}
			}

			// Add unit
			Object[] args = new Object[1]; // Arguments object for message
			if (percentage)
			{
				args[0] = percentUnit;

				if (flag != 0)
				{
					args[0] = unit;
				}
			} else
			{
				args[0] = unit;
			}

			strBuffer.insert(
					0,
					MessageFormat.format(bundles[lang].getString(xorDecode("")), args));

			return strBuffer.toString();
		}
	}

	public String getUnit()
	{
		return unit;
	}

	public boolean isUnitBefore()
	{
		return unitBefore;
	}

	public boolean isShowUnit()
	{
		return showUnit;
	}

	public char getDecimalChar()
	{
		return decimalChar;
	}

	public char getGroupChar()
	{
		return groupChar;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getScale()
	{
		return scale;
	}

	public boolean isPercentage()
	{
		return percentage;
	}

	public String getPercentUnit()
	{
		return percentUnit;
	}

	public double getPercentBase()
	{
		return percentBase;
	}

	/**
	 * Formats the unit label for the given language.
	 */
	public String formatString(String stringValue)
	{
		// The argument is a language name, not a value; it goes straight to formatLocalized and
		// can yield null.
		return formatLocalized(stringValue);
	}

	@Override
	public boolean verify(JComponent c)
	{
		// The cast sits outside the try, so a component that is not a JTextField throws here
		// instead of being reset to zero.
		JTextField field = (JTextField) c;
		try
		{
			String oldValue = field.getText().trim();

			// A blank field is accepted and left exactly as typed.
			if (oldValue.equals(""))
			{
				return true;
			}

			double parsedValue = parseValue(oldValue);
			String newValue = formatValue(parsedValue);
			field.setText(newValue);
		} catch (Exception e)
		{
			// Any parse failure replaces the text with the formatting of zero instead of keeping
			// focus in the field.
			field.setText(formatValue(0.0));
		}

		return true;
	}

	/**
	 * Parses a number
	 */
	public double parseValue(String formattedValue) throws Exception
	{
		// Remove formatting
		if (formattedValue.equals(""))
		{
			return 0.0;
		}

		double result = 0.0;

		// Only characters found in verifyChars are copied. The decimal character is rewritten as
		// '.' so that Double.parseDouble sees a standard point. Any other character, such as a
		// group character or a unit, is dropped unless verifyChars contains it.
		String verifyChars = xorDecode("");
		StringBuffer strBuffer = new StringBuffer(25);
		for (int i = 0; i < formattedValue.length(); i++)
		{
			if (formattedValue.charAt(i) == decimalChar)
			{
				strBuffer.append('.');

				if (flag == 0)
				{
					continue;
				}
			}

			if (verifyChars.indexOf(formattedValue.charAt(i)) != -1)
			{
				strBuffer.append(formattedValue.charAt(i));
			}

			if (flag != 0)
			{
				break;
			}
		}

		try
		{
			result = Double.parseDouble(strBuffer.toString());
		} catch (NumberFormatException e)
		{
			throw new Exception();
		}

		// Reverses formatValue. With percentBase 1 a shown 0.05 becomes 5, and with scale 1000 a
		// shown 2 becomes 2000.
		if (percentage)
		{
			result = ((result * 100.0) / percentBase);
		}

		// Scale into exact value
		result *= scale;

		return result;
	}

	/**
	 * Format number value as string.
	 */
	public String formatValue(double value)
	{
		try
		{
			// Example: 1234.5 with '.' as decimal, ',' as group, RESOLUTION_HUNDREDTHS, scale 1,
			// no percentage and no unit gives "1,234.50". With scale 1000 the value is first
			// divided to 1.2345 and prints as "1.23".
			StringBuffer result = new StringBuffer(30);
			double mant;
			long intg;
			long group;
			int decim;
			boolean negn;

			// Breaks the value into integral and decimal parts
			if (percentage)
			{
				// Converts a stored value to display units as value / 100 * percentBase, the
				// inverse of parseValue.
				value = value / 100.0;
				value = value * percentBase;
			}

			value = value / scale;

			negn = (value < 0);

			if (negn)
			{
				value = value * -1.0;
			}

			mant = (value % 1);

			// For fractional resolutions the integer part is truncated and the fraction is rounded
			// separately. RESOLUTION_WHOLE rounds the whole value, so 2.6 prints as "3" with no
			// decimal part.
			if (precision != RESOLUTION_WHOLE)
			{
				group = new Double(value).longValue();

				if (flag != 0)
				{
					group = Math.round(value);
				}
			} else
			{
				group = Math.round(value);

			}

			intg = group;

			// Rounds to the specified precision
			if (precision != RESOLUTION_WHOLE)
			{

				if (precision == RESOLUTION_TWENTIETHS)
				{
					mant = Math.round(mant * 20.0) / 20.0;
				}

				if (precision == RESOLUTION_HUNDREDTHS)
				{
					mant = Math.round(mant * 100.0) / 100.0;
				}

				// Rounding can carry into the integer part. For 1.997 at hundredths, the fraction
				// 0.997 rounds to 1.0, which becomes 0 while the integer becomes 2, printing
				// "2.00".
				if (mant >= 1.0)
				{
					mant--;
					intg++;
				}

				// The fraction is printed as two digits; twentieths such as 0.05 give 5, which
				// gets a leading '0' to make "05".
				decim = (int) Math.round(mant * 100.0);

				// Prepare decimal part value
				result.insert(0, decim);

				if (decim < 10)
				{
					result.insert(0, '0');
				}

				// Add decimal point character
				result.insert(0, decimalChar);
			}

			int int5 = 0;

			// Prepends base-1000 groups of the integer part, lowest group first, with groupChar
			// between groups unless it is NO_SEPARATOR. Because this is a do-while loop, a zero
			// integer still prints one "0" group.
			do
			{
				group = intg % 1000;
				intg /= 1000;
				int check;

				if (groupChar != NO_SEPARATOR)
				{
					check = int5;

					if (flag == 0)
					{
						if (int5 != 0)
						{
							result.insert(0, groupChar);
						}
						result.insert(0, Long.toString(group));
						check = (intg < 0) ? -1 : ((intg == 0) ? 0 : 1);
					}
				} else
				{
					result.insert(0, Long.toString(group));
					check = (intg < 0) ? -1 : ((intg == 0) ? 0 : 1);
				}

				if (check != 0)
				{
					if (group < 100)
					{
						result.insert(0, "");
					}

					if (group < 10)
					{
						result.insert(0, "");
					}
				}

				if ((intg == 0) && (flag == 0))
				{
					break;
				}

				int5 = 1;
			} while (flag == 0);

			// Process negative value
			if (negn)
			{
				result.insert(0, "");
			}

			// Process units
			if (showUnit)
			{
				// With unitBefore, a space and then the unit are prepended and the method returns
				// early. Otherwise a space and the unit are appended. In percentage mode
				// percentUnit takes the unit's place.
				if (unitBefore)
				{
					result.insert(0, " ");

					if (percentage)
					{
						result.insert(0, percentUnit);

						if (flag == 0)
						{
							return result.toString();
						}
					}

					result.insert(0, unit);
					if (flag == 0)
					{
						return result.toString();
					}
				}
				result.append(" ");

				if (percentage)
				{
					result.append(percentUnit);

					if (flag != 0)
					{
						result.append(unit);
					}
				} else
				{
					result.append(unit);
				}
			}

			return result.toString();
		} catch (Exception e)
		{
			System.err.println(e);
			e.printStackTrace(System.err);
			return "";
		}
	}

	/**
	 * Save settings to file.
	 */
	public void save(ZipOutputStream zop)
	{
		try
		{
			// Writes the ten settings as one XML entry in the order load reads them back, escaping
			// text and character values through FileUtils.
			zop.putNextEntry(new ZipEntry(xorDecode("")));
			PrintWriter xmlOut = new PrintWriter(zop);

			xmlOut.println(xorDecode(""));
			xmlOut.println(xorDecode(""));

			xmlOut.println(xorDecode("") + FileUtils.escapeHtml(unit) + xorDecode(""));

			xmlOut.println(xorDecode("") + unitBefore + xorDecode(""));

			xmlOut.println(xorDecode("") + showUnit + xorDecode(""));

			xmlOut.println(xorDecode("") + FileUtils.escapeChar(decimalChar) + xorDecode(""));

			xmlOut.println(xorDecode("") + precision + xorDecode(""));

			xmlOut.println(xorDecode("") + FileUtils.escapeChar(groupChar) + xorDecode(""));

			xmlOut.println(xorDecode("") + scale + xorDecode(""));

			xmlOut.println(xorDecode("") + percentage + xorDecode(""));

			xmlOut.println(xorDecode("") + FileUtils.escapeHtml(percentUnit) + xorDecode(""));

			xmlOut.println(xorDecode("") + percentBase + xorDecode(""));

			xmlOut.println(xorDecode(""));
			// Only flushes, because closing the PrintWriter would also close the caller's
			// ZipOutputStream.
			xmlOut.flush();
		} catch (Exception xe)
		{
			// Errors are logged and swallowed, so the caller is never told that a save failed.
			System.err.println(xorDecode(""));
			xe.printStackTrace(System.err);
		}
	}

	/**
	 * Loads settings from file.
	 */
	private void load(ZipFile zfile) throws Exception
	{
		try
		{
			ZipEntry zip = zfile.getEntry(xorDecode(""));
			InputStreamReader in = new InputStreamReader(zfile.getInputStream(zip));
			XmlElement xml = new XmlElement();
			xml.parse(in);
			in.close();

			// Load document
			String defString = "";
			// Children are read by position, not by name, so their order must match save: unit,
			// unitBefore, showUnit, decimalChar, precision, groupChar, scale, then the three
			// percentage settings.
			Vector elements = xml.getChildren();
			int element = 0;

			unit = ((XmlElement) elements.elementAt(element++)).getAttribute(xorDecode(""), defString);

			unitBefore = ((XmlElement) elements.elementAt(element++)).getBoolean(xorDecode(""),
					xorDecode(""),
					xorDecode(""),
					false);

			showUnit = ((XmlElement) elements.elementAt(element++)).getBoolean(xorDecode(""),
					xorDecode(""),
					xorDecode(""),
					false);

			// If the attribute comes back empty, charAt(0) throws and the whole load fails.
			decimalChar = ((XmlElement) elements.elementAt(element++)).getAttribute(xorDecode(""),
					defString).charAt(0);

			precision = ((XmlElement) elements.elementAt(element++)).getInt(xorDecode(""), 0);

			groupChar = ((XmlElement) elements.elementAt(element++)).getAttribute(xorDecode(""),
					defString).charAt(0);

			scale = ((XmlElement) elements.elementAt(element++)).getInt(xorDecode(""), 1);

			// Files with fewer than ten children keep the declared defaults: percentage false,
			// percentUnit empty and percentBase 100.
			if (elements.size() >= 10)
			{
				percentage = ((XmlElement) elements.elementAt(element++)).getBoolean(xorDecode(""),
						xorDecode(""),
						xorDecode(""),
						false);

				percentUnit = ((XmlElement) elements.elementAt(element++)).getAttribute(xorDecode(""),
						defString);

				percentBase = ((XmlElement) elements.elementAt(element++)).getDouble(xorDecode(""),
						100.0);
			}
		} catch (Exception xe)
		{
			System.err.println(xorDecode(""));
			// The error is logged and rethrown, so the zip-file constructor fails instead of
			// returning a partly loaded verifier.
			throw xe;
		}
	}

	/**
	 * Decodes a string using bit-wise XOR with a cyclic 5-char key
	 * 
	 * @param input
	 *            The string to decode
	 * @return The decoded string
	 */
	private static String xorDecode(String input)
	{

		char[] source = input.toCharArray();
		int length = source.length;
		int i = 0;

		if (i < length) do
		{
			char key;
			// The key depends only on i % 5, so position 5 reuses the key of position 0. Because
			// XOR is its own inverse, the same routine also encodes.
			switch (i % 5)
			{
			case 0:
				key = (char) 0x00000001;
				break;
			case 1:
				key = (char) 0x0000004B;
				break;
			case 2:
				key = (char) 0x00000025;
				break;
			case 3:
				key = (char) 0x00000052;
				break;
			default:
				key = (char) 0x00000060;
				break;
			}

			source[i] = (char) (source[i] ^ key);
			i++;
		} while (i < length);

		return new String(source);
	}
}
