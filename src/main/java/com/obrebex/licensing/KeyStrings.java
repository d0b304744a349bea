/*
 * Checks 19-character keys by DSA signature. verifyKey checks a key against an entry of
 * signatures, and verifyKeyPair checks a second key against an altSignatures entry chosen by the
 * product key. Both read characters 1 to 3 through parseBase16, map the value v to index 999 - v,
 * turn dashes into spaces, build the shared public key on first use and then verify. Exceptions
 * are caught and reported as false.
 */
package com.obrebex.licensing;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;

// Verifies DSA-signed serial keys against tables of stored signatures.
class KeyStrings {
    // Values decoded once when the class is loaded
    private static String firstString = decodeString("");
    private static String secondString = decodeString("");
    private static String generator = decodeString("");
    private static String fourthString = decodeString("");
    /**
     * Built lazily by the first verification and kept for all later ones.
     */
    private static PublicKey publicKey = null;
    private static final char[] emptyChars = {};
    // the signature tables are not part of the source
    private static final String[] signatures = {};
    private static final String[] altSignatures = {};

    private static void loadPublicKey() throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(decodeString(""));
        BigInteger p = new BigInteger(firstString);
        BigInteger q = new BigInteger(secondString);
        BigInteger g = new BigInteger(generator);
        BigInteger y = new BigInteger(fourthString);

        // The constructor takes y, p, q, g, so the value held in q serves as the prime, g as the
        // subprime and p as the generator.
        DSAPublicKeySpec spec = new DSAPublicKeySpec(y, q, g, p);
        publicKey = keyFactory.generatePublic(spec);
    }

    static boolean verifyKey(String keyString) {
        try {
            if(keyString.length() != 19)
                return false;

            String indexString = keyString.substring(1,4);
            // A prefix worth 5 gives index 994; one worth 1000 or more gives a negative index, and
            // the key is refused before any signature work.
            int index = 999 - parseBase16(indexString).intValue();
            if(index < 0 || index > 999)
                return false;

            String s = replaceDashes(keyString);

            if(publicKey == null) loadPublicKey();

            // Only the key is cached; a new Signature is obtained on each call.
            Signature serialSignature = Signature.getInstance(decodeString(""));
            serialSignature.initVerify(publicKey);

            byte[] dataBytes = s.getBytes();
            serialSignature.update(dataBytes);

            // The table entry is parsed as a decimal number, and its two's-complement bytes are
            // passed to verify.
            byte[] sigBytes = new BigInteger(signatures[index]).toByteArray();
            if(!serialSignature.verify(sigBytes))
                return false;

            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    // Comparing product ID and a second key.
    static boolean verifyKeyPair(String productKey, String keyString) {
        try {
            if(productKey.length() != 19 || keyString.length() != 19)
                return false;

            // Only productKey's prefix is read; its other characters play no part in the check.
            String indexString = productKey.substring(1,4);
            int index = 999 - parseBase16(indexString).intValue();
            if(index < 0 || index > 999)
                return false;

            // The signed text is the second key, not the product key.
            String s = replaceDashes(keyString);

            if(publicKey == null) loadPublicKey();

            Signature serialSignature = Signature.getInstance(decodeString(""));
            serialSignature.initVerify(publicKey);

            byte[] dataBytes = s.getBytes();
            serialSignature.update(dataBytes);

            byte[] sigBytes = new BigInteger(altSignatures[index]).toByteArray();
            if(!serialSignature.verify(sigBytes))
                return false;

            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    // Replacing all dashes with spaces in the key.
    private static String replaceDashes(String keyString) {
        // With KeyValidator.skipChecks set, the key comes back untouched on the first pass;
        // otherwise "12-34" becomes "12 34".
        boolean bypass = KeyValidator.skipChecks;
        StringBuffer s = new StringBuffer(19);
        char c;
        for(int i = 0; i < keyString.length(); i++) {
            if(bypass)
                return keyString;
            c = keyString.charAt(i);
            if(c == '-')
                s.append(' ');
            else
                s.append(keyString.charAt(i));
        }

        return s.toString();
    }

    private static BigInteger parseBase16(String s) {
        boolean bypass = KeyValidator.skipChecks;
        try {
            BigInteger result = new BigInteger("");
            char b;
            char[] cArray = s.toCharArray();
            int digit = -1;
            BigInteger baseBig = new BigInteger(decodeString(""));

            // Each round multiplies the value by the decoded base and then adds the digit found;
            // with bypass set, it returns that first product without reading a character.
            for(int i = 0; i < cArray.length; i++) {
                BigInteger temp = result.multiply(baseBig);
                if(bypass)
                    return temp;

                b = cArray[i];

                digit = -1;
                for(int j = 0; j < 16; j++) {
                    char k = emptyChars[j];
                    if(k == b)
                        digit = j;
                }

                // An unknown character replaces the result with the decoded fallback and stops the
                // loop, giving the same value as the catch block.
                if(digit == -1) {
                    result = new BigInteger(decodeString(""));
                    break;
                }

                result = temp.add(new BigInteger(String.valueOf(digit)));
            }

            return result;
        }
        catch(Exception e) {
            return new BigInteger(decodeString(""));
        }
    }

    // Undoes the XOR encoding of the class's string constants
    private static String decodeString(String s) {
        // Each character is XORed with a key picked by position modulo 5 (40, 60, 104, 119, 65),
        // so position 6 uses 60; running it twice restores the input.
        char[] cArray = s.toCharArray();
        int length = cArray.length;

        int i = 0;
        if (i < length) do {
            int key;
            switch(i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 65;
                    break;
            }
            char c = cArray[i];
            cArray[i] = (char)(c ^ key);
            i++;
        } while(i < length);

        return new String(cArray);
    }
}
