package com.obrebex.tools;

import com.obrebex.Application;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JOptionPane;

public class UpdateChecker {

	public static void checkForUpdate()
	{
		
		final String appDir = Application.getAppDir();
		
		try
		{
			Properties localVersionFile = new Properties();
			localVersionFile.load(new FileInputStream(appDir + decode("")));
			
			String host = localVersionFile.get(decode("")).toString();
			String url = localVersionFile.get(decode("")).toString();
			String vfile = localVersionFile.get(decode("")).toString();
			
			URL updateUrl = new URL(url + vfile);
			
			Properties remoteVers =  new Properties();		
			remoteVers.load(updateUrl.openStream());
			
			int version = Integer.parseInt(remoteVers.get(decode("")).toString());
			String appName = remoteVers.get(decode("")).toString();
			String projectUrl = remoteVers.get(decode("")).toString();
			
			if (com.obrebex.Application.versionID >= version)
			{
				JOptionPane.showMessageDialog(null, 
						decode(""),
						decode(""), 
						JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				String[] options = {decode(""), decode("")};
				
				int dCh = JOptionPane.showOptionDialog(null, 
						decode("") +
						Application.version +
						decode("") +
						decode("") +
						appName + 
						decode("") + 
						decode("") +
						decode(""),
						decode(""),
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE, null, 
						options,
						options[0]);
								
				if (dCh == 0) { 
					Runtime.getRuntime().exec(appDir + decode(""));
					Application.exitApp();
				}
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, decode(""));
		}
	}
	
	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			chars[i] = (char) (chars[i] ^ "\f4\u000E^(".charAt(i % "\f4\u000E^(".length()));
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
