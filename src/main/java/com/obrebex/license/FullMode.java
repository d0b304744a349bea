/*
 * Licensed mode that allows all four operations: save, load, export and print. Its label adds
 * LicensedMode's suffix, so the text differs depending on whether the key was accepted.
 */
package com.obrebex.license;

import com.obrebex.tools.IconCache;

import javax.swing.ImageIcon;

public class FullMode extends LicensedMode {
    public FullMode(boolean keyAccepted) {
        super(keyAccepted);
    }

    /**
     * Looks up the mode's icon in IconCache under a decoded name.
     */
    public ImageIcon getIcon() {
        return IconCache.getIcon(decodeString4(""));
    }

    /**
     * getSuffix is non-empty only while the key is accepted, so the label shows the accepted
     * state.
     */
    public String getLabel() {
        return decodeString4("") + getSuffix();
    }

    public String getName() {
        return decodeString4("");
    }

    public boolean canSave() {
        return true;
    }

    public boolean canLoad() {
        return true;
    }

    public boolean canExport() {
        return true;
    }

    public boolean canPrint() {
        return true;
    }

    /**
     * Applies the same positional XOR scheme as the other modes, keyed with this class's own five
     * characters.
     */
    private static String decodeString4(String enc) {
        char[] chars = enc.toCharArray();
        int len = chars.length;
        int i = 0;
        boolean skipCheck = len == 1;
        do {
            if (!skipCheck && i >= len) {
                return new String(chars);
            }
            skipCheck = false;
            char bort[] = chars;
            int d = i;
            do {
                char c = bort[d];
                char k;
                switch (i % 5) {
                    case 0:
                        k = 'U';
                        break;

                    case 1:
                        k = 'p';
                        break;

                    case 2:
                        k = '.';
                        break;

                    case 3:
                        k = '[';
                        break;

                    default:
                        k = '-';
                        break;
                }
                chars[d] = (char) (c ^ k);
                i++;
            } while (len == 0);
            bort = chars;
            d = len;
        } while (true);
    }
}
