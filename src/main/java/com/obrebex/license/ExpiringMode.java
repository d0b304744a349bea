/*
 * Licensed mode that allows saving and exporting but not loading or printing. Its icon, label and
 * name come from strings passed through its own positional XOR routine, and getLabel adds
 * LicensedMode's suffix to its label.
 */
package com.obrebex.license;

import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;

import javax.swing.ImageIcon;

public class ExpiringMode extends LicensedMode {
    public ExpiringMode(boolean keyAccepted) {
        super(keyAccepted);
    }

    /**
     * Looks up the mode's icon in IconCache under a decoded name.
     */
    public ImageIcon getIcon() {
        return IconCache.getIcon(decodeString3(""));
    }

    public String getLabel() {
        int hold = Workstation;
        String s = decodeString3("") + getSuffix();
        if (hold != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
        return s;
    }

    public String getName() {
        return decodeString3("");
    }

    /**
     * Permits saving in this mode.
     */
    public boolean canSave() {
        return true;
    }

    public boolean canLoad() {
        return false;
    }

    public boolean canExport() {
        return true;
    }

    public boolean canPrint() {
        return false;
    }

    /**
     * Transforms each character with one of five key characters chosen by position modulo 5, using
     * this class's own key characters; an empty input returns an empty string.
     */
    private static String decodeString3(String enc) {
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
                        k = 'j';
                        break;

                    case 1:
                        k = '+';
                        break;

                    case 2:
                        k = 'Z';
                        break;

                    case 3:
                        k = 'j';
                        break;

                    default:
                        k = '\034';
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
