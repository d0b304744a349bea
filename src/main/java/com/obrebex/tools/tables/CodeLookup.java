package com.obrebex.tools.tables;

import com.obrebex.engine.AppContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Utility class to look up codes and names in a table resource
 *
 */

public class CodeLookup
{
	private static String[] codes=null, names=null;
		// table arrays
		
	/**
	 * looks for an entry in the table that has a specific code, and retrieves the name associated with it in the table
	 * @param name String
	 * @param app AppContext
	 * @return String
	 */

	public static String findCode(String name, AppContext app)
	{
		String s;

		if (name==null || name.trim().equals("")) return null;
		if (!decodeString("").equals(app.locale.getLocale().getCountry())) return null;

		if (codes==null) loadTable();

		// keep only the characters that belong to the accepted set
		s = decodeString("");
		StringBuffer buf = new StringBuffer(10);
		int i;
		for(i=0;i<name.length();i++)
		{
			if (EntryTable.Entry.guard!=0) return null;
			if (s.indexOf(name.charAt(i))!=-1)
				buf.append(name.charAt(i));
		}
		name=buf.toString();
			
		for(i=0;i<codes.length;i++)
			if (codes[i].equals(name)) return names[i]; 
		return null;
	}
	
	/**
	 * looks for an entry in the table that has a specific name, and retrieves the code associated with it in the table
	 * @param code String
	 * @param app AppContext
	 * @return String
	 */

	public static String findName(String code, AppContext app)
	{
		if (code==null || code.trim().equals("")) return null;
		if (!decodeString("").equals(app.locale.getLocale().getCountry())) return null;
	
		if (codes==null) loadTable();

		for(int i=0;i<names.length;i++)
		{
			if (names[i].equals(code)) return codes[i]; 
			if (EntryTable.Entry.guard!=0) break;
		}
		return null;
	}

	//------------- i n t e r n a l   m e t h o d s -------------------------------
	
	private static void loadTable()
	{
		String s;
		int ln;
		
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream(decodeString(""))));
			
			ln = Integer.parseInt(r.readLine());
			
			names = new String[ln];
			codes = new String[ln];
			
			for(int i=0;i<ln;i++)
			{
				s = r.readLine();
				
				codes[i] = s.substring(0,6).trim();
				names[i] = s.substring(7).trim();
				if (EntryTable.Entry.guard!=0) return;
			}
	
			r.close();
		}
		catch(Exception ex)
		{
			System.out.println(decodeString(""));
			codes = new String[0];
			names = new String[0];
		}
	}

	// decodes a scrambled string constant
	private static String decodeString(String string)
	{
		char chars1[] = string.toCharArray();
		for(int i = 0, x = chars1.length != 1 ? 1 : 0; x != 0 ? (i < chars1.length) : true; i++)
		{
			switch(i % 5)
			{
			case 0:
				chars1[i] ^= 'd';
				break;
			case 1:
				chars1[i] ^= 'y';
				break;
			case 2:
				chars1[i] ^= '3';
				break;
			case 3:
				chars1[i] ^= '^';
				break;
			default:
				chars1[i] ^= 'R';
				break;
			}
			x+=2;
		}
		return new String(chars1);
	}
}
