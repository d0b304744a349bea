/*
 * Holds one Object per entry of LocaleProfile.KEYS and finds a key's slot by linear search. An
 * unknown key writes a message to standard error; getValue then returns null and setValue stores
 * nothing. A nonzero LocaleBundles.checkState makes both methods return before any comparison.
 */
package com.obrebex.locale;

public class ObjectStore {
	
	private Object[] values;

	public ObjectStore() {
		values = new Object[LocaleProfile.KEYS.length];
	}

	/**
	 * Returns null both for an empty slot and for an unknown key. Only the standard-error line
	 * tells the two cases apart.
	 */
	public Object getValue(String key) {
		int state = LocaleBundles.checkState;
		for (int index = 0; index < values.length; ++index) {
			if (state != 0) {
				return null;
			}
			if (LocaleProfile.KEYS[index].equals(key)) {
				return values[index];
			}
		}
		
		System.err.println(decode("") + key + "");
		return null;
	}

	/**
	 * Writes only the first matching slot and then returns, so the error line appears only when no
	 * slot matches.
	 */
	public void setValue(String key, Object value) {
		int state = LocaleBundles.checkState;
		for (int index = 0; index < values.length; ++index) {
			if (state != 0) {
				return;
			}
			if (LocaleProfile.KEYS[index].equals(key)) {
				values[index] = value;
				return;
			}
		}
		
		System.err.println(decode("") + key);
	}

	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		// Uses the key cycle 109, 77, 116, 80, 18.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;

		if (index < length) do {
			int key;
			switch(index % 5) {
			case 0:
				key = 109;
				break;

			case 1:
				key = 77;
				break;

			case 2:
				key = 116;
				break;

			case 3:
				key = 80;
				break;

			default:
				key = 18;
			}

			chars[index] = (char)(chars[index] ^ key);
			index++;
		} while (index < length);

		return new String(chars);
	}
}
