/*
 * Launches an external program for a URL. It reads a system property and returns early unless the
 * lowercased value contains an expected marker. Otherwise it picks the program from that value and
 * the IconCache.debug flag, runs it and waits for it to end.
 */
package com.obrebex.tools;

public final class BrowserLauncher2
{

  public final static void openUrl(String url)
  {
	  try
	    {
	     String os = "";
	      // An empty default keeps jvmOs non-null, so the toLowerCase and indexOf calls below
	      // cannot throw when the property is missing.
	      final String jvmOs = System.getProperties().getProperty(decode(""), "");
	      if (jvmOs.toLowerCase().indexOf(decode("")) == -1)
	      {
	        return; 
	      }
	      else if ((jvmOs.indexOf("") != -1) || (jvmOs.indexOf(decode("")) != -1))
	      {
	        os = decode(""); 
	        if (IconCache.debug) os = decode(""); 
	      }
	      else
	      {
	        os = decode("");
	      }
	      
	      final String[] browsercall = { os, decode(""), decode(""), decode(""),
	    		  "" + url + "" };
	    
	      // exec with an array passes each element as one argument, so a URL containing spaces
	      // stays a single argument.
	      final Process process = Runtime.getRuntime().exec(browsercall);
	      try
	      {
	        // Blocks the caller until the launched process exits; failures while waiting are
	        // ignored here, while failures from exec reach the outer handler.
	        process.waitFor();
	        process.exitValue();
	      }
	      catch (Exception e)
	      {}
	      
	      
	    }
	    catch (Exception x)
	    { 
	      x.printStackTrace(System.err);
	    }
  }
	
	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			chars[i] = (char) (chars[i] ^ "\u007Fmy6\u007F".charAt(i % "\u007Fmy6\u007F".length()));
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
