/*
 * Decides whether 19-character serials carry valid DSA signatures, taking the expected signature
 * from one of two static tables. Both validate methods follow the same steps: they read characters
 * 1 to 3 through parseSerialDigits, use 999 minus that value as the index, and rewrite dashes as
 * spaces. They then load the shared public key on first use and verify. A wrong length, an index
 * out of range or an exception anywhere in these steps yields false.
 */
package com.obrebex.licensing;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;

// Verifies DSA signatures over serial strings.
class KeyHolder {
    // Values decoded once when the class is loaded.
    private static String firstDecodedString = decodeString("");
    private static String secondDecodedString = decodeString("");
    private static String thirdDecodedString = decodeString("");
    private static String fourthDecodedString = decodeString("");
    /**
     * Stays null until the first validation calls loadPublicKey; both validate methods then reuse
     * it.
     */
    private static PublicKey decodedPublicKey = null;
    private static final char[] ENCODING_TABLE = {};
    // the signature tables are not part of the source
    private static final String[] GlobalFlags = {};
    private static final String[] Sample = {};

    private static void loadPublicKey() throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(decodeString(""));
        BigInteger gValue = new BigInteger(firstDecodedString);
        BigInteger pValue = new BigInteger(secondDecodedString);
        BigInteger qValue = new BigInteger(thirdDecodedString);
        BigInteger yValue = new BigInteger(fourthDecodedString);
        // DSAPublicKeySpec takes y, p, q, g in that order, so the fourth decoded string is the
        // public value and the first is the generator.
        DSAPublicKeySpec pubSpec = new DSAPublicKeySpec(yValue, pValue, qValue, gValue);
        decodedPublicKey = keyFactory.generatePublic(pubSpec);
    }

    static boolean validateSerial(String serial) {
        try {
            if (serial.length() != 19) {
                return false;
            } else {
                // A value of 0 selects entry 999 and 999 selects entry 0; a value of 1000 or more
                // gives a negative index, which the next test rejects.
                int sig = 999 - parseSerialDigits(serial.substring(1, 4)).intValue();
                if (sig >= 0 && sig <= 999) {
                    String msg = normalizeSerial(serial);
                    if (decodedPublicKey == null) {
                        loadPublicKey();
                    }

                    // A new Signature object is made on each call and only the key is cached;
                    // getBytes uses the platform default charset.
                    Signature rsvalidator = Signature.getInstance(decodeString(""));
                    rsvalidator.initVerify(decodedPublicKey);
                    rsvalidator.update(msg.getBytes());
                    return rsvalidator.verify((new BigInteger(GlobalFlags[sig])).toByteArray()) ? true : false;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * serial1 only supplies the prefix that selects the Sample entry; serial2 is the text whose
     * signature is checked.
     */
    static boolean validateSerialPair(String serial1, String serial2) {
        try {
            if (serial1.length() == 19 && serial2.length() == 19) {
                int sig = 999 - parseSerialDigits(serial1.substring(1, 4)).intValue();
                if (sig >= 0 && sig <= 999) {
                    String msg = normalizeSerial(serial2);
                    if (decodedPublicKey == null) {
                        loadPublicKey();
                    }

                    Signature rsvalidator = Signature.getInstance(decodeString(""));
                    rsvalidator.initVerify(decodedPublicKey);
                    rsvalidator.update(msg.getBytes());
                    return rsvalidator.verify((new BigInteger(Sample[sig])).toByteArray()) ? true : false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    // Replaces each '-' with a space.
    private static String normalizeSerial(String serial) {
        // With KeyValidator.skipChecks set, a non-empty serial is returned as given on the first
        // pass, dashes included.
        boolean flag = KeyValidator.skipChecks;
        StringBuffer normalized = new StringBuffer(19);

        for (int i = 0; i < serial.length(); ++i) {
            if (flag) {
                return serial;
            }
            if (serial.charAt(i) == '-') {
                normalized.append(' ');
            } else {
                normalized.append(serial.charAt(i));
            }
        }

        return normalized.toString();
    }

    // Reads the string as a number whose digits are the positions in ENCODING_TABLE.
    private static BigInteger parseSerialDigits(String serial) {
        // Each character's position in the table becomes the next digit; with
        // KeyValidator.skipChecks set, the method returns right after the first multiplication,
        // before any character is read.
        boolean flag = KeyValidator.skipChecks;
        try {
            BigInteger value = new BigInteger("");
            char[] serialdigits = serial.toCharArray();
            BigInteger base = new BigInteger(decodeString(""));

            for (int i = 0; i < serialdigits.length; ++i) {
                value = value.multiply(base);
                if (flag) {
                    return value;
                }
                int digit = -1;

                // All 16 entries are scanned without stopping, so if a character appears twice the
                // later position wins.
                for (int j = 0; j < 16; ++j) {
                    if (ENCODING_TABLE[j] == serialdigits[i]) {
                        digit = j;
                    }
                }

                if (digit == -1) {
                    // A character missing from the table ends parsing with the same fallback value
                    // that the catch block returns.
                    return new BigInteger(decodeString(""));
                }

                value = value.add(new BigInteger(String.valueOf(digit)));
            }

            return value;
        } catch (Exception ex) {
            return new BigInteger(decodeString(""));
        }
    }

    // XOR-decodes a string with a repeating five-character key.
    private static String decodeString(String toDecode) {
        // XOR is its own inverse and the key cycles every five characters; for example, position 9
        // gives 9 % 5 = 4 and uses key 2.
        char[] chars = toDecode.toCharArray();
        int i = 0;

        if (i < chars.length) do {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'o';
                    break;
                case 1:
                    key = 'X';
                    break;
                case 2:
                    key = 'S';
                    break;
                case 3:
                    key = 'w';
                    break;
                default:
                    key = 2;
            }

            chars[i] = (char) (chars[i] ^ key);
            ++i;
        } while (i < chars.length);

        return new String(chars);
    }
}
