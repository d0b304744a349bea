/*
 * Defines eight locales with parallel KEYS and NAMES arrays, so position n means the same locale
 * in all three. Each instance loads three bundles for one locale. Static helpers build
 * StringConfig maps holding one entry per locale key, filled from per-locale bundles or from
 * TreeItem.localize. Building an instance while AppContext.debugEnabled is set increments
 * LocaleBundles.checkState. Once that counter is nonzero, indexOf, loadBundles and the map
 * builders return early with partial results. loadBundles returns its array in KEYS order, and
 * that is the order buildMap and buildMapFormatted expect.
 */
package com.obrebex.locale;

import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.engine.AppContext;
import com.obrebex.node.TreeItem;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleProfile {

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

	private static final int[] INDEX_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7 };

	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	public static final int INDEX_6 = 6;
	public static final int INDEX_7 = 7;

	/**
	 * Public and mutable, so all callers share the same array. Entry n belongs with KEYS[n] and
	 * NAMES[n].
	 */
	public static final Locale[] locales = {
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode("")),
		new Locale(decode(""), decode(""))
	};

	/**
	 * Fixes the slot order that StringConfig and ObjectStore use, and its length sets their sizes.
	 */
	public static final String[] KEYS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	public static final String[] NAMES = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	public static int[] getIndexValues() {
		return INDEX_VALUES;
	}

	public static String[] getNames() {
		return NAMES;
	}
	
	/**
	 * Does a linear search and returns the position of the first match, or -1 when nothing
	 * matches. A null argument also gives -1, because String.equals(null) is false.
	 */
	public static int indexOf(String localeKey) {
		int state = LocaleBundles.checkState;
		for (int n = 0; n < KEYS.length; ++n) {
			boolean matches = KEYS[n].equals(localeKey);
			// With the counter nonzero, the method returns after the first comparison: 1 if
			// KEYS[0] matched and 0 otherwise, not a position.
			if (state != 0) {
				return matches ? 1 : 0;
			}
			if (matches) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * Only indices 0..7 are valid, since locales has eight entries; any other value throws before
	 * the bundles load.
	 */
	public LocaleProfile(int index) {
		this.index = index;
		this.locale = locales[index];
		this.primaryBundle = ResourceBundle.getBundle(decode(""), locale);
		this.secondaryBundle = ResourceBundle.getBundle(decode(""), locale);
		this.tertiaryBundle = ResourceBundle.getBundle(decode(""), locale);

		// This counter is shared. After it is incremented, LocaleBundles, ObjectStore,
		// StringConfig and this class's helpers all take their early-exit paths.
		if (AppContext.debugEnabled) {
			LocaleBundles.checkState ++;
		}
	}

	/**
	 * Recognises four keyType values, which give 12, 12, 5 and a locale-dependent count of
	 * strings; any other value gives null. All strings come from the second bundle.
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

		} else if (keyType.equals(decode(""))) {
			return new String[] {
					secondaryBundle.getString(decode("")),
					secondaryBundle.getString(decode("")),
					secondaryBundle.getString(decode("")),
					secondaryBundle.getString(decode("")),
					secondaryBundle.getString(decode("")) };

		} else if (keyType.equals(decode(""))) {
			// The length depends on the instance's locale index. Indices 2 and 5 give eight
			// strings, index 4 gives five, and every other index gives thirteen.
			switch (index) {
				case 2:
				case 5:
					return new String[] {
						secondaryBundle.getString(decode("")),
						secondaryBundle.getString(decode("")),
						secondaryBundle.getString(decode("")),
						secondaryBundle.getString(decode("")),
						secondaryBundle.getString(decode("")),
						secondaryBundle.getString(decode("")),
						secondaryBundle.getString(decode("")),
						secondaryBundle.getString(decode("")) };

				case 4:
					return new String[] {
							secondaryBundle.getString(decode("")),
							secondaryBundle.getString(decode("")),
							secondaryBundle.getString(decode("")),
							secondaryBundle.getString(decode("")),
							secondaryBundle.getString(decode("")) };

				default:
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
							secondaryBundle.getString(decode("")),
							secondaryBundle.getString(decode("")) };
			}
		} else {
			return null;
		}
	}

	public String getString2(String key) {
		return tertiaryBundle.getString(key);
	}

	/**
	 * Only the pattern read from the first bundle varies with the locale; every other constructor
	 * argument is fixed.
	 */
	public ParameterVerifier createFormatSettings(AppContext appContext) {
		String decimalPattern = primaryBundle.getString(decode(""));
		ParameterVerifier formatSettings = new ParameterVerifier(
				appContext, decimalPattern, false, false, '.', 1, '\'', 1, false, "", 100.0);

		return formatSettings;
	}

	/**
	 * Returns one bundle per locale, in the same order as KEYS. With the counter nonzero, the
	 * array comes back holding only nulls.
	 */
	public static ResourceBundle[] loadBundles(String bundleKey) {
		int state = LocaleBundles.checkState;
		ResourceBundle[] bundles = new ResourceBundle[LocaleProfile.KEYS.length];
		for (int n = 0; n < LocaleProfile.KEYS.length; ++n) {
			if (state != 0) {
				return bundles;
			}
			bundles[n] = ResourceBundle.getBundle(bundleKey, LocaleProfile.locales[n]);
		}
		return bundles;
	}

	/**
	 * Expects bundles to be in KEYS order with at least eight non-null entries; otherwise it
	 * throws. For example, prefix "x" and a bundle value "y" store "xy" under that locale's key.
	 */
	public static StringConfig buildMap(String prefix, String bundleKey, ResourceBundle[] bundles) {
		int state = LocaleBundles.checkState;
		StringConfig config = new StringConfig();
		for (int n = 0; n < LocaleProfile.KEYS.length; ++n) {
			if (state != 0) {
				return config;
			}
			config.put(LocaleProfile.KEYS[n], prefix + bundles[n].getString(bundleKey));
		}
		return config;
	}

	/**
	 * Each locale's entry is the prefix followed by what treeItem.localize returns for that
	 * locale's key.
	 */
	public static StringConfig buildMapWithKeys(String prefix, TreeItem treeItem) {
		int state = LocaleBundles.checkState;
		StringConfig config = new StringConfig();
		for (int n = 0; n < LocaleProfile.KEYS.length; ++n) {
			if (state != 0) {
				return config;
			}
			config.put(LocaleProfile.KEYS[n], prefix + treeItem.localize(LocaleProfile.KEYS[n]));
		}
		return config;
	}

	/**
	 * Each value is built as prefix + bundle text + middle + localized text. For example, "a",
	 * "b", "-" and "c" store "ab-c".
	 */
	public static StringConfig buildMapFormatted(String prefix, String bundleKey, ResourceBundle[] bundles, String middle, TreeItem treeItem) {
		int state = LocaleBundles.checkState;
		StringConfig config = new StringConfig();
		for (int n = 0; n < LocaleProfile.KEYS.length; ++n) {
			if (state != 0) {
				return config;
			}
			config.put(LocaleProfile.KEYS[n], prefix + bundles[n].getString(bundleKey) + middle + treeItem.localize(LocaleProfile.KEYS[n]));
		}
		return config;
	}

	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		// Uses the same scheme as LocaleBundles but with the key cycle 63, 83, 54, 17, 107, so its
		// constants cannot be shared with the other classes.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;

		if (index < length) do {
			int key;
			switch(index % 5) {
			case 0:
				key = 63;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 17;
				break;
			default:
				key = 107;
			}

			chars[index] = (char)(chars[index] ^ key);
			index++;
		} while (index < length);

		return new String(chars);
	}
}
