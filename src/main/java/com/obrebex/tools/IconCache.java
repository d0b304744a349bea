/*
 * Loads Swing icons from class-path resources and keeps each one in a static table keyed by
 * resource name, so repeated requests return the same ImageIcon. It also holds the shared debug
 * flag read by other classes in this package.
 */
package com.obrebex.tools;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class IconCache {
	
	/**
	 * Holds only icons that loaded successfully, so a missing resource is looked up again on every
	 * call; values are cast back to ImageIcon by getIcon.
	 */
	private static Hashtable cache = new Hashtable(30, 30);
	public static boolean debug = false;
	
    /**
     * Returns the icon for the given resource name, loading and caching it on first use.
    */
    public static ImageIcon getIcon(String strComponent)
    {
        ImageIcon icoTemp = (ImageIcon)(cache.get(strComponent));
                
        if (icoTemp != null)
        {
        	return icoTemp;
        }
                	
        /* else, create it: */ 
        URL url = (loaderClass == null ? (loaderClass = IconCache.class) : loaderClass).getClassLoader().getResource(decode("") + strComponent);
        if(url != null)
        {
            ImageIcon image = new ImageIcon(url);
            cache.put(strComponent, image);
            return image;
        }
        else
        {
            // A missing resource is reported on standard error and null is returned, so callers
            // must handle null.
            System.err.println(decode("") + strComponent);
        }
              
        return null;
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * original as its cause.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    static Class loaderClass;
	
	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			// Each char is XORed with the key char at i modulo the key length, so applying the
			// method twice restores the input.
			chars[i] = (char) (chars[i] ^ "^l6[<".charAt(i % "^l6[<"
					.length()));
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
