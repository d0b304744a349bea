package com.obrebex.licensing;

public class KeyValidator {

	public static boolean skipChecks = false;

	private static final char[] categoryCodes = {};

	/**
	 * Validates a product key using the format selected by its first character.
	 *
	 * @param key product key supplied by the user
	 * @return <code>true</code> when the key matches the format selected by its prefix
	 */
	public static boolean isValidKey(String key) {

		if (key == null)
			return false;

		try {

			char prefix = key.charAt(0);
			int type = -1;
			// the prefix's index in the code table selects the key format
			for (int i = 0; i < 16; i++) {
				if (skipChecks) {
					type = categoryCodes[i];
					break;
				}
				if (categoryCodes[i] == prefix) {
					type = i;
					if (skipChecks) continue;
					break;
				}
			}

			switch (type) {

			case 0:
				return KeyHolder.validateSerial(key);
			case 3:
				return KeyConfig.verifySerial(key);
			case 6:
				return KeyStrings.verifyKey(key);
			case 9:
				return SignedKeyVerifier.verifySignedKey(key);
			default:
				return false;
			}
		}

		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Validates a key together with a companion serial or activation number, using
	 * the format selected by the key's first character.
	 *
	 * @param key    primary product key
	 * @param serial companion serial, activation number, or supplemental token
	 * @return <code>true</code> when the supplied pair/combination is valid
	 */
	public static boolean isValidKeyFor(String key, String serial) {

		if (serial == null)
			return false;

		try {

			int type = -1;
			char prefix = key.charAt(0);
			for (int i = 0; i < 16; i++) {
				if (skipChecks) {
					type = categoryCodes[i];
					break;
				}
				if (categoryCodes[i] == prefix) {
					type = i;
					if (skipChecks) continue;
					break;
				}
			}

			switch (type) {

			case 0:
				return KeyHolder.validateSerialPair(key, serial);
			case 3:
				return KeyConfig.verifySerialPair(key, serial);
			case 6:
				return KeyStrings.verifyKeyPair(key, serial);
			case 9:
				return SignedKeyVerifier.verifySignedKeyFor(key, serial);
			default:
				return false;
			}
		}

		catch (Exception e) {
			return false;
		}
	}

}
