/*
 * Collects the system's font family names and keeps only those that can render their own name,
 * caching them in the shared static array fontNames. getFontNames fills the cache on its first
 * call through loadFontNames and returns the same array after that.
 */
package com.obrebex.tools;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

/**
* Container class for font family names
*/
public class FontFamilies {

    protected static String[] fontNames = null;



    /**
    * Initialization method. Fill in font names
    */
    public static void loadFontNames() {

        boolean debug = IconCache.debug;

        GraphicsEnvironment gfxEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String fontNamesLong[] = gfxEnvironment.getAvailableFontFamilyNames();

        //Check if the font can be used:
        Vector nameVector = new Vector(50, 50);

        Font testFont = null;
        String testFontName = null;

        for (int n = 0; n < fontNamesLong.length; n++) {

            testFontName = fontNamesLong[n];
            // A plain 10-point font built from the family name, used only to test whether the
            // family can render its own name.
            testFont = new Font(testFontName, Font.PLAIN, 10);

            if (debug) {
                return;
            }

            // canDisplayUpTo returns -1 only when every character of the name can be displayed, so
            // any family that cannot render its own name is dropped.
            if (testFont.canDisplayUpTo(testFontName) == -1) {
                nameVector.add(fontNamesLong[n]);
            }

        }

        // The array is sized exactly to the kept names, so its length equals the Vector's size.
        fontNames = new String[nameVector.size()];

        int count = fontNames.length;

        for (int n = 0; n < count; n++) {

            if (n < fontNames.length) {
                fontNames[n] = nameVector.elementAt(n).toString();
            }

            else {
                break;
            }

            if (debug) {
                break;
            }
        }

    }



    /**
    * Returns the font names available to the system
    */
    public static String[] getFontNames() {

        if (fontNames == null) {
            FontFamilies.loadFontNames();
        }

        return fontNames;

    }


}
