/*
 * Holds four shared fonts of one family, plain and bold at sizes 9 and 7, created once when the
 * class loads; the family name comes from decodeText.
 */
package com.obrebex.ui.common;

import java.awt.Font;

public class Fonts {
    public static Font smallFont = new Font( decodeText( "" ), Font.PLAIN, 9 );
    public static Font smallBoldFont = new Font( decodeText( "" ), Font.BOLD, 9 );
    public static Font tinyFont = new Font( decodeText( "" ), Font.PLAIN, 7 );
    public static Font tinyBoldFont = new Font( decodeText( "" ), Font.BOLD, 7 );

    public static int flag;

    // Decodes an obfuscated string literal.
    private static String decodeText(String s) {
        // Each char is XORed with a key picked from a five-entry cycle by its index modulo 5, so
        // index 7 uses the key for 2 (64); applying it twice returns the input, and the if guard
        // skips the do-while for empty input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        if (i < length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);

        return new String(chars);
    }
}
