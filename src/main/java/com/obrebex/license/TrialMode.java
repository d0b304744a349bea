/*
 * Mode used when no key is stored. It is built with keyAccepted false and reports itself as not
 * enabled, not allowed and not active, while every one of its can-methods returns true.
 */
package com.obrebex.license;

import com.obrebex.tools.IconCache;

import javax.swing.ImageIcon;

public class TrialMode extends LicenseMode {
    public TrialMode() {
        super(false);
    }

    /**
     * Reports not enabled regardless of state, unlike LicensedMode, which always reports enabled.
     */
    public boolean isEnabled() {
        return false;
    }

    public boolean isAllowed() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public String getLabel() {
        return decodeString("");
    }

    public String getName() {
        return decodeString("");
    }

    public ImageIcon getIcon() {
        return IconCache.getIcon(decodeString(""));
    }

    /**
     * Permits saving even though the mode is neither allowed nor active.
     */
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
     * XORs each character with one of five key characters chosen by position modulo 5, using this
     * class's own keys.
     */
    private static String decodeString(String enc) {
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
                        k = 'a';
                        break;

                    case 1:
                        k = 'C';
                        break;

                    case 2:
                        k = '\017';
                        break;

                    case 3:
                        k = 'Q';
                        break;

                    default:
                        k = 'F';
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
