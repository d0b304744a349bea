/*
 * Base for modes that are tied to a key. Such a mode is always enabled and is active exactly when
 * its key was accepted. It is allowed either then or when LicenseManager.isActivated returns true.
 */
package com.obrebex.license;

import com.obrebex.activation.LicenseManager;

public abstract class LicensedMode extends LicenseMode {
    public LicensedMode(boolean keyAccepted) {
        super(keyAccepted);
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isAllowed() {
        // Because of short-circuit evaluation, isActivated, which opens the wizard and may show a
        // dialog, runs only when the key was not accepted.
        return isKeyAccepted() || LicenseManager.isActivated();
    }

    public boolean isActive() {
        return isKeyAccepted();
    }

    /**
     * Returns a decoded suffix for an accepted key and an empty string otherwise; subclasses add
     * it to their labels.
     */
    protected String getSuffix() {
        if (isKeyAccepted()) {
            return decodeString("");
        } else {
            return "";
        }
    }

    /**
     * XORs each character with a key character picked by position modulo 5, using this class's own
     * five keys.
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
                        k = 'e';
                        break;

                    case 1:
                        k = '\036';
                        break;

                    case 2:
                        k = '7';
                        break;

                    case 3:
                        k = 'w';
                        break;

                    default:
                        k = 'b';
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
