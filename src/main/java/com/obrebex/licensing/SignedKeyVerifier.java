/*
 * Checks a 19-character key by verifying a stored signature value over the key's normalized bytes
 * with a DSA public key. Key parameters and algorithm names are XOR-encoded strings decoded at
 * class initialization; the public key is built on first use and cached.
 */
package com.obrebex.licensing;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;

class SignedKeyVerifier {

	private static String generator = xorDecode("");
	private static String prime = xorDecode("");
	private static String subgroupOrder = xorDecode("");
	private static String publicValue = xorDecode("");

	/**
	 * Stays null until the first verification calls initPublicKey, after which it is reused.
	 */
	private static PublicKey publicKey = null;
	private static String signatureValue = xorDecode("");

	private static void initPublicKey() throws Exception {

		KeyFactory keyFactory = KeyFactory.getInstance(xorDecode(""));
		BigInteger g = new BigInteger(generator);
		BigInteger p = new BigInteger(prime);
		BigInteger q = new BigInteger(subgroupOrder);
		BigInteger y = new BigInteger(publicValue);
		// DSAPublicKeySpec takes the public value first, then prime, subgroup order and generator.
		DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
		publicKey = keyFactory.generatePublic(spec);
	}

	static boolean verifySignedKey(String key) {

		if (key.length() != 19)
			return false;

		try {

			key = normalizeKey(key);

			if (publicKey == null)
				initPublicKey();

			Signature signature = Signature.getInstance(xorDecode(""));
			signature.initVerify(publicKey);
			signature.update(key.getBytes());
			// The stored value is parsed as a decimal integer and its two's-complement bytes are
			// the signature checked.
			BigInteger rs = new BigInteger(signatureValue);
			byte[] values = rs.toByteArray();
			if (!signature.verify(values))
				return false;

			else
				return true;
		}

		catch (Exception e) {
			return false;
		}
	}

	static boolean verifySignedKeyFor(String key, String serialOrActNum) {

		// The companion serial is ignored; only the key is checked.
		return verifySignedKey(key);
	}

	// replace dashes with spaces
	private static String normalizeKey(String key) {

		// For example, "ABCD-EFGH" becomes "ABCD EFGH".
		StringBuffer keyBuffer = new StringBuffer(19);
		for (int i = 0; i < key.length(); i++) {
			if (KeyValidator.skipChecks) return key;
			if (key.charAt(i) == '-') {
				keyBuffer.append(' ');
				if (KeyValidator.skipChecks)
					keyBuffer.append(key.charAt(i));
			}

			else
				keyBuffer.append(key.charAt(i));
		}

		key = keyBuffer.toString();

		return key;
	}

	// decodes a stored string by XOR with a repeating five-value key
	private static String xorDecode(String s) {

		char[] result = s.toCharArray();
		final int key[] = { 0x04, 0x27, 0x2A, 0x22, 0x15 };
		if (result.length > 0)
			for (int i = 0; i < result.length; i++) {
				// The index modulo 5 repeats the key, so the sixth character reuses 0x04.
				result[i] = (char) (result[i] ^ key[i % key.length]);
			}

		return new String(result);
	}
}
