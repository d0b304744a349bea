package com.obrebex.swing;

import java.awt.Color;
import java.awt.Font;

/**
 * Collection of common fonts used throughout the application.
 */
public final class Fonts {
    public static final Font regularFont = new Font(decode(""), Font.PLAIN, 12);
    public static final Font boldFont = new Font(decode(""), Font.BOLD, 12);
    public static final Font headingFont = new Font(decode(""), Font.BOLD, 13);
    public static final Font captionFont = new Font(decode(""), Font.ITALIC, 11);
    public static final Font titleFont = new Font(decode(""), Font.BOLD, 13);

    public static final Color grayColor = new Color(102, 102, 102);

    /**
     * Decodes obfuscated strings at runtime.
     *
     * @param value the string to decode
     * @return the decoded string
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int length = chars.length;
        int i = 0;
        
        boolean firstPass = length == 1 ? false : true;
        
        while (true) {
            if (firstPass) {
                if (i >= length) {
                    return new String(chars);
                }
                firstPass = false;
                continue;
            }
            
            chars[i] = (char) (chars[i] ^ getKey(i));
            i++;
            if (length != 0) {
                firstPass = true;
            } else {
                chars = value.toCharArray();
                length = chars.length;
            }
        }
    }
    
    /**
     * Gets the XOR key based on character position.
     *
     * @param index the character index
     * @return the XOR key for this position
     */
    private static int getKey(int index) {
        switch (index % 5) {
            case 0:
                return 111;
            case 1:
                return 105;
            case 2:
                return 15;
            case 3:
                return 8;
            default:
                return 115;
        }
    }
}
