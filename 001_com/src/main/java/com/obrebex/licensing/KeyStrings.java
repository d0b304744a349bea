package com.obrebex.licensing;

import java.security.PublicKey;

class KeyStrings {
    // Values decoded once when the class is loaded
    private static String firstString = decodeString("");
    private static String secondString = decodeString("");
    private static String generator = decodeString("");
    private static String fourthString = decodeString("");
    private static PublicKey publicKey = null;
    private static final char[] emptyChars = {};
}
