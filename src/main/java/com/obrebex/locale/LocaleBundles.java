/*
 * Maps an index from 0 to 7 onto one of eight fixed locales and loads three resource bundles for
 * that locale. The first and third bundles serve plain key lookups, and the second serves fixed
 * groups of twelve strings. The static key, value and index arrays are handed out by reference, so
 * every caller shares them. The constructor reads the shared LocaleBundles.checkState counter
 * before loading anything, and every string literal passes through the class's own XOR routine.
 */
package com.obrebex.locale;

import com.obrebex.engine.AppContext;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleBundles {

	private int index;
	private Locale locale;

	public int getIndex() {
		return index;
	}

	public Locale getLocale() {
		return locale;
	}

	private ResourceBundle primaryBundle;
	private ResourceBundle secondaryBundle;
	private ResourceBundle tertiaryBundle;

	// becomes nonzero once a LocaleProfile is built while AppContext.debugEnabled is set;
	// the locale classes then cut their loops short
	public static int checkState;

	/**
	 * Eight entries that line up by position with INDEX_VALUES and KEYS_B. getKeys returns this
	 * array itself, so a write into it is seen by every caller.
	 */
	private static final String[] KEYS_A = {
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode("") };

	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	public static final int INDEX_6 = 6;
	public static final int INDEX_7 = 7;
	private static final int[] INDEX_VALUES= { 0, 1, 2, 3, 4, 5, 6, 7 };
	private static final String[] KEYS_B = {
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode("") };

	/**
	 * Per-instance table that the constructor indexes with its argument. The fourth entry is built
	 * from a language only; the other seven take a language and a country.
	 */
	private Locale[] locales = {
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode(""))
	};

	public static String[] getKeys() {
		return KEYS_A;
	}

	public static int[] getIndexValues() {
		return INDEX_VALUES;
	}

	public static String[] getValues() {
		return KEYS_B;
	}
	
	/**
	 * An index outside 0..7 throws ArrayIndexOutOfBoundsException before any bundle is loaded.
	 * Each getBundle call throws MissingResourceException when no bundle is found for its name.
	 */
	public LocaleBundles(int index) {
		int state = checkState;
		this.index = index;
		locale = locales[index];
		this.primaryBundle = ResourceBundle.getBundle(decode(""), locale);
		this.secondaryBundle = ResourceBundle.getBundle(decode(""), locale);
		this.tertiaryBundle = ResourceBundle.getBundle(decode(""), locale);

		// The counter was read at entry, so the value seen before loading is what decides this.
		// Each such construction flips the flag, so two of them in a row restore it.
		if (state != 0) {
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
	}

	public String getString(String key) {
		return primaryBundle.getString(key);
	}

	/**
	 * Returns twelve values from the second bundle for either of two recognised keyType values,
	 * and null for any other. A null keyType throws NullPointerException, and a key missing from
	 * the bundle throws MissingResourceException.
	 */
	public String[] getStrings(String keyType) {
		if (keyType.equals(decode(""))) {
			return new String[] {
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")) };
		} else if (keyType.equals(decode(""))) {
			return new String[] {
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")),
				secondaryBundle.getString(decode("")) };
		} else {
			return null;
		}
	}

	public String getAltString(String key) {
		return tertiaryBundle.getString(key);
	}

	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		// Position i is XORed with key[i % 5] from the cycle 68, 47, 33, 31, 58. For example,
		// position 7 gives 7 % 5 = 2, which selects 33. Because XOR undoes itself, running the
		// routine twice returns the input.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;

		// The check before the do-while keeps a zero-length input out of the loop body.
		if (index < length) do {
			int key;
			switch(index % 5) {
			case 0:
				key = 68;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 33;
				break;
			case 3:
				key = 31;
				break;
			default:
				key = 58;
			}

			chars[index] = (char)(chars[index] ^ key);
			index++;
		} while (index < length);

		return new String(chars);
	}
}
