package com.obrebex.licensing;

import java.security.PublicKey;

class KeyConfig {
  private static String decodedFirst = decodeString("");
  private static String decodedSecond = decodeString("");
  private static String decodedThird = decodeString("");
  private static String decodedFourth = decodeString("");
  private static PublicKey publicKey = null;
  private static final char[] charTable = {};
}
