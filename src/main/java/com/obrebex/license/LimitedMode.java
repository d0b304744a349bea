/*
 * Licensed mode that allows exporting and printing but not saving or loading. Its icon, label and
 * name come from strings decoded by its own positional XOR routine, and its label adds
 * LicensedMode's suffix, so the text depends on whether the key was accepted.
 */
package com.obrebex.license;

import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;

import javax.swing.ImageIcon;

public class LimitedMode extends LicensedMode {
    public LimitedMode(boolean keyAccepted) {
        super(keyAccepted);
    }

    /**
     * Looks up the mode's icon in IconCache under a decoded name.
     */
    public ImageIcon getIcon() {
        return IconCache.getIcon(decodeString5(""));
    }

    public String getLabel() {
        int hold = Workstation;
        String s = decodeString5("") + getSuffix();
        if (AppContext.debugEnabled) {
            hold++;
            Workstation = hold;
        }
        return s;
    }

    public String getName() {
        return decodeString5("");
    }

    /**
     * Refuses saving in this mode.
     */
    public boolean canSave() {
        return false;
    }

    public boolean canLoad() {
        return false;
    }

    public boolean canExport() {
        return true;
    }

    public boolean canPrint() {
        return true;
    }

    /**
     * Uses the shared five-key positional XOR scheme with this class's own key characters; empty
     * input gives an empty result.
     */
    private static String decodeString5(String enc) {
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
                        k = '\n';
                        break;

                    case 1:
                        k = '!';
                        break;

                    case 2:
                        k = 'q';
                        break;

                    case 3:
                        k = '\032';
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
