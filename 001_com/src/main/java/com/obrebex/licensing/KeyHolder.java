package com.obrebex.licensing;

import java.security.PublicKey;

class KeyHolder {

    // Values decoded once when the class is loaded.
    private static String firstDecodedString = decodeString("");
    private static String secondDecodedString = decodeString("");
    private static String thirdDecodedString = decodeString("");
    private static String fourthDecodedString = decodeString("");
    private static PublicKey decodedPublicKey = null;
    private static final char[] ENCODING_TABLE = {};
}
