/*
 * Opens a JavaHelp viewer for a window and loads the help set on first use. showHelpTopic and
 * showHelp each build the HelpSet and DefaultHelpBroker when either is null. They find the help
 * set through the class loader of the class cached in cache. On failure they show an error dialog
 * and return without displaying anything; otherwise the broker, tied to the window and sized to
 * it, is reused and moved to a topic before being displayed.
 */
package com.obrebex.help;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;

import java.awt.Window;
import java.net.URL;
import java.util.ResourceBundle;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.swing.JOptionPane;

public class HelpManager {
    private ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
    /**
     * Both stay null until a load succeeds, and either one being null makes the next call try the
     * load again.
     */
    HelpSet helpSet = null;
    DefaultHelpBroker helpBroker = null;
    private Window window;

    public HelpManager(Window window) {
	int count = usageCount;

	this.window = window;

	// usageCount is static and public, so a count raised by any earlier showHelp call makes each
	// new HelpManager toggle debugEnabled.
	if (count != 0)
	{
	    AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	};

    /**
     * Opens the viewer at the given topic id, loading the help set first if needed.
     */
    public void showHelpTopic(String id)
    {
	if ((helpSet == null) != false || (helpBroker == null) != false)
	{
	    try
	    {
		Class anchorClass = null;

		URL hsURL;
		// cache is filled with HelpManager.class on first use and reused after that; its class
		// loader looks up the help set resource by name.
		if ((cache == null) != false)
		{
		    anchorClass = (cache = HelpManager.class);
		}
		else
		{
		    anchorClass = cache;
		}

		ClassLoader cl = anchorClass.getClassLoader();

		hsURL = cl.getResource(decryptString(""));

		helpSet = new HelpSet(cl, hsURL);

		helpBroker = new DefaultHelpBroker(helpSet);
		helpBroker.setActivationWindow(window);
		helpBroker.setSize(window.getSize());
	    }
	    catch (Exception e)
	    {
		// Message and title come from the bundle, and the exception goes to standard output.
		// Returning here keeps a half-built state from being used; if either field is still null,
		// the next call repeats the load.
		JOptionPane.showMessageDialog(window, bundle.getString(decryptString("")), bundle.getString(decryptString("")), JOptionPane.ERROR_MESSAGE);
		System.out.println(e);
		return;
	    }
	}

	// A failure to select the id is ignored here, and the viewer is still displayed.
	try
	{
	    helpBroker.setCurrentID(id);
	}
	catch (Exception e)
	{
	}

	helpBroker.setDisplayed(true);

	};

    /**
     * Same lazy load as showHelpTopic, but it opens at a fixed topic id and prints selection
     * failures instead of ignoring them.
     */
    public void showHelp()
    {
	int count = usageCount;

	if ((helpSet == null) != false || (helpBroker == null) != false)
	{
	    try
	    {
		Class anchorClass = null;

		URL hsURL;
		if ((cache == null) != false)
		{
		    anchorClass = (cache = HelpManager.class);
		}
		else
		{
		    anchorClass = cache;
		}

		ClassLoader cl = anchorClass.getClassLoader();

		hsURL = cl.getResource(decryptString(""));

		helpSet = new HelpSet(cl, hsURL);

		helpBroker = new DefaultHelpBroker(helpSet);
		helpBroker.setActivationWindow(window);
		helpBroker.setSize(window.getSize());
	    }
	    catch (Exception e)
	    {
		JOptionPane.showMessageDialog(window, bundle.getString(decryptString("")), bundle.getString(decryptString("")), JOptionPane.ERROR_MESSAGE);
		System.out.println(e);
		return;
	    }
	}

	try
	{
	    helpBroker.setCurrentID(decryptString(""));
	}
	catch (Exception e)
	{
	    System.out.println(e);
	}

	helpBroker.setDisplayed(true);

	// usageCount grows by one per call only while debugEnabled is set, and is stored back into the
	// shared static.
	if (AppContext.debugEnabled)
	{
	    count++;
	    usageCount = count;
	}

	};

    static Class cache;

    /**
     * Wraps Class.forName and turns a missing class into a NoClassDefFoundError carrying the
     * original exception as its cause.
     */
    static Class loadClass(String name)
    {
        Class result = null;

        try
        {
            result = Class.forName(name);
        }
        catch (ClassNotFoundException e1)
        {
            throw ((NoClassDefFoundError)(new NoClassDefFoundError().initCause(e1)));
        }

        return result;
    };

    /**
     * Shared by every HelpManager and writable from any class.
     */
    public static int usageCount;

    // Undoes the XOR obfuscation of string constants
    private static String decryptString(String string)
    {
        // Uses the same per-index XOR cycle of length five, with this class's key; an empty input
        // returns empty.
        char[] array1 = string.toCharArray();

        for (int i = 0; i < array1.length; i++)
        {
            int newChar;

            switch (i % 5)
            {
                case 0:
                    newChar = 120;
                    break;
                case 1:
                    newChar = 57;
                    break;
                case 2:
                    newChar = 48;
                    break;
                case 3:
                    newChar = 16;
                    break;
                default:
                    newChar = 103;
                    break;
            }

            array1[i] = (char)(array1[i] ^ newChar);
        }

        return new String(array1);
    }

}
