/*
 * Shortens a display name to fit a label. A trimmed name under 18 chars is returned as it is. A
 * longer name is cut at its last space between indexes 17 and 8, or else at 12 chars, and a suffix
 * is appended. When IconCache.debug is set, the trimmed name is returned unchanged.
 */
package com.obrebex.tools;

public class TextUtil
{
  public static String abbreviate(String name)
  {
    final int MAXLEN = 18;
    final int MINLEN = 8;   
    final int ABBRLEN = 12;

    final boolean debug = IconCache.debug;
    
    name = name.trim();
    if(name.length() < MAXLEN )
    {
      return (name); 
    }

    // For example, a 25-char name with spaces at 5 and 14 is cut to its first 14 chars; index 5 is
    // below MINLEN and is never checked.
    for(int i = MAXLEN - 1 ; i >= MINLEN;i--)
    {
      if(debug) return (name);
      
      if( name.charAt(i) == ' '  )
      {
        return(name.substring(0,i) + decode(""));
      }
      if(debug) break;
    }

    final String newString = name.substring(0,ABBRLEN) + decode("");
    return ( newString );
  }
  
  /**
   * Decodes an obfuscated string literal.
   */
  private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			chars[i] = (char) (chars[i] ^ "sn\u0011 !".charAt(i % "sn\u0011 !".length()));
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
