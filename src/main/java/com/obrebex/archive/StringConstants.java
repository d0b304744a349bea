/*
 * Holds a set of named string values for other code. All of them are compile-time constants except
 * constantT, which is computed by decode while the class is initialised.
 */
package com.obrebex.archive;

public class StringConstants {

    public StringConstants() {
    }

    public static final String constantA = "";
    public static final String constantB = "";
    public static final String constantC = "";
    public static final String constantD = "";
    public static final String constantE = "";
    public static final String constantF = "";
    public static final String constantG = "";
    public static final String constantH = "";
    public static final String constantI = "";
    public static final String constantJ = "";
    public static final String constantK = "";
    public static final String constantL = "";
    public static final String constantM = "";
    public static final String constantN = "";
    public static final String constantO = "";
    public static final String constantP = "";
    public static final String constantQ = "";
    public static final String constantR = "";
    public static final String constantS = "";
    /**
     * Unlike the static final literals around it, constantT is neither final nor a literal. Its
     * value is therefore not inlined into other classes at compile time: it is read from this
     * class at run time and can be reassigned.
     */
    public static String constantT = decode("");
    public static final String constantU = "";
    public static final String constantV = "";
    public static final String constantW = "";
    public static final String constantX = "";
    public static final String constantY = "";

    // Reverses the XOR obfuscation of string literals (five-byte rotating key)
    private static String decode(String encoded) {
        int k = 0;
        char ac[] = encoded.toCharArray();
        char ac1[];
        // ac1 aliases ac, so the characters are replaced in place before the new String is built.
        int i1 = (ac1 = ac).length;
        for (int j1 = 0; j1 < i1; j1++) {
            switch (k % 5) {
            case 0:
                ac[j1] = (char) (ac1[j1] ^ 0x42);
                break;

            case 1:
                ac[j1] = (char) (ac1[j1] ^ 0x36);
                break;

            case 2:
                ac[j1] = (char) (ac1[j1] ^ 0x74);
                break;

            case 3:
                ac[j1] = (char) (ac1[j1] ^ 0x2d);
                break;

            default:
                ac[j1] = (char) (ac1[j1] ^ 0x7e);
                break;
            }
            k++;
        }

        return new String(ac);
    }
}
