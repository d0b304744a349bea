/*
 * Starts the desktop application: resolves the application directory, picks and stores a locale,
 * detects the operating system, and installs a look and feel with its fonts. It then shows a
 * one-time version notice, checks the license, and opens a file passed to start or shows the
 * library window, with a splash window up meanwhile. Settings live in Preferences nodes whose
 * paths begin with getPrefsPath(). The static updateCount steers control flow: at zero each chain
 * of tests stops at its first match, and when nonzero the branches fall through to later cases.
 */
package com.obrebex;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.acid.AcidTheme;
import com.incors.plaf.alloy.themes.bedouin.BedouinTheme;
import com.incors.plaf.alloy.themes.glass.GlassTheme;
import com.obrebex.engine.AppContext;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.activation.LicenseManager;
import com.obrebex.locale.LocaleBundles;
import com.obrebex.printing.PrintController;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.browser.LibraryFrame;
import com.obrebex.ui.browser.SplashWindow;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public final class Application {

	public static final boolean DEBUG_MODE = false;
	public static final boolean TRIAL_MODE = false;
	public static int versionID = 13700;
	public static String version = Application.decode("");

	public static final int OS_TYPE_1 = 1;
	public static final int OS_TYPE_2 = 2;
	public static final int OS_TYPE_3 = 3;
	public static final int OS_TYPE_4 = 4;

	/**
	 * Set by detectOs to one of the OS_TYPE constants; it stays 0 until then.
	 */
	private static int osType;
	/**
	 * Null until initLocale runs, so every dialog that reads it must come after that call.
	 */
	private static LocaleBundles strings;
	private static String appDir;
	
	public static int getOsType() {
		return osType;
	}
	
	public static String getAppDir() {
		return appDir;
	}

	public static LocaleBundles getStrings() {
		return strings;
	}
	
	public static void start(File fileArg) throws Exception {

		int uCount = Application.updateCount;
		appDir = new File(System.getProperties().getProperty(Application.decode(""), "")).getAbsolutePath();
		// Runs first because checkVersionNotice and later dialogs read strings.
		initLocale();
		detectOs();
		// Runs before any window, including the splash, is created.
		initLookAndFeel();
		checkVersionNotice();
		LicenseManager.checkLicense();

		SplashWindow splashWindow = new SplashWindow();
		ProjectManager.getInstance();
		
		// handleFile shows the library window itself on most paths; with updateCount nonzero,
		// debugEnabled is flipped and the window is shown again.
		if (fileArg != null) {
			handleFile(fileArg);
			if (uCount != 0) {
				AppContext.debugEnabled = !AppContext.debugEnabled;
				showMainWindow();
			}
		} else {
			showMainWindow();
		}
		
		// The splash closes only after the window calls above return.
		splashWindow.hide();
		splashWindow.dispose();
	}


	private static void showMainWindow() {
		LibraryFrame.showWindow();
	}


	private static void handleFile(File inputFile) {
		int uCount = Application.updateCount;
		// A project-suffix match opens the file and, with updateCount zero, returns without
		// showing the library window. An import-suffix match asks yes or no, imports on yes, and
		// shows the window either way. Any other file just shows the window. Any exception brings
		// up an error dialog and still shows the window.
		try {
			if (inputFile.getAbsolutePath().endsWith(Application.decode(""))) {

				ProjectManager.getInstance().open(inputFile);
				if (uCount == 0)
					return;
			}

			if (inputFile.getAbsolutePath().endsWith(Application.decode(""))) {

				// Fills the {0} placeholder of the prompt pattern with the file name.
				Object[] options = { inputFile.getName() };
				
				String[] messageOptions = {
						Application.strings.getString(Application.decode("")),
						Application.strings.getString(Application.decode(""))
				};
		
				int prompt = JOptionPane.showOptionDialog(
								null,
								MessageFormat.format(Application.strings.getString(Application.decode("")), options),
								Application.strings.getString(Application.decode("")),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null,
								messageOptions,
								messageOptions[0]);
				
				if (prompt == JOptionPane.YES_OPTION) 
				{
					ProjectManager.getInstance().importFile(inputFile);
				}
				LibraryFrame.showWindow();
				if (uCount == 0)
					return;
			}
			LibraryFrame.showWindow();
		} catch (Exception ignored2) {
			JOptionPane.showMessageDialog(
					null,
					Application.strings.getString(Application.decode("")),
					Application.strings.getString(Application.decode("")),
					JOptionPane.ERROR_MESSAGE);
			LibraryFrame.showWindow();
		}
	}


 
	private static void checkVersionNotice() {
		try {
			Preferences prefs = Preferences.userRoot().node(getPrefsPath() + Application.decode(""));
			boolean notedAccompli = prefs.getBoolean(Application.decode(""), false);
			if (!notedAccompli) {
				String syswareVersion = java.lang.System.getProperties().getProperty(Application.decode(""), "");
				// Joins the first and third characters: 1.3.1 gives "1" + "3" = 13, which is below
				// 14, so the notice appears, while 1.6.0 gives 16 and shows nothing. A shorter
				// value, or one whose third character is not a digit, throws and lands in the
				// catch.
				int version = Integer.parseInt(syswareVersion.substring(0, 1) +
														syswareVersion.substring(2, 3));
				if (version < 14) {
					Object[] options = { syswareVersion };

					JOptionPane.showMessageDialog(null, MessageFormat.format(Application.strings.getString(Application.decode("")), options));
					Preferences prefsAgain = Preferences.userRoot().node(getPrefsPath() + Application.decode(""));
					// The flag is stored only after the notice, so values of 14 or more are
					// checked again on every start.
					prefsAgain.putBoolean(Application.decode(""), true);
				}
			}
		} catch (Exception Db) {
			System.out.println(Application.decode(""));
			Db.printStackTrace(System.err);
		}
	}


	private static void initLocale() {

		int uCount = Application.updateCount;

		int localeSelection = Preferences.userRoot().node(getPrefsPath() + Application.decode("")).getInt(Application.decode(""), -1);
		
		// Any other negative stored value passes through unchanged.
		if (localeSelection == -1 || localeSelection > 7) {
			localeSelection = 0;

			Locale loc = Locale.getDefault();

			String lang = loc.getLanguage();

			// pick a locale from the system language; stored below for later starts
			selection: {
				// The first language also checks the country, giving 0 on a match and 1 otherwise.
				// With updateCount nonzero the tests fall through, so later assignments overwrite
				// earlier ones; a country match, for example, still ends at 1. Languages that
				// match no test keep 0.
				if (lang.equals(Application.decode(""))) {
					if (loc.getCountry().equals(Application.decode("")))
					{
						localeSelection = 0;
						if (uCount == 0)
							break selection;
					}
					localeSelection = 1;
					if (uCount == 0)
						break selection;
				}
				if (lang.equals(Application.decode("")))
				{
					localeSelection = 5;
					if (uCount == 0)
						break selection;
				}
				if (lang.equals(Application.decode("")))
				{
					localeSelection = 4;
					if (uCount == 0)
						break selection;
				}
				if (lang.equals(Application.decode("")))
				{
					localeSelection = 2;
					if (uCount == 0)
						break selection;
				}
				if (lang.equals(Application.decode("")))
				{
					localeSelection = 3;
					if (uCount == 0)
						break selection;
				}
				if (lang.equals(Application.decode(""))) {
					localeSelection = 6;
					if (uCount == 0)
						break selection;
				}
				if (lang.equals(Application.decode("")))
				{
					localeSelection = 7;
				}
			}

			Preferences.userRoot().node(getPrefsPath() + Application.decode("")).putInt(Application.decode(""), localeSelection);
		}
		Application.strings = new LocaleBundles(localeSelection);
	}

	
	private static void detectOs() {

		int uCount = Application.updateCount;

		String sysType = System.getProperties().getProperty(Application.decode(""), "").toLowerCase();

		// With updateCount zero the first matching substring wins (3, then 1, then 2) and anything
		// else gets 4; with it nonzero every branch falls through and osType always ends at 4.
		if (sysType.indexOf(Application.decode("")) != -1) {
			osType = Application.OS_TYPE_3;
			if (uCount == 0)
				return;
		}
		if (sysType.indexOf(Application.decode("")) != -1) {
			osType = Application.OS_TYPE_1;
			if (uCount == 0)
				return;
		}
		if (sysType.indexOf(Application.decode("")) != -1) {
			osType = Application.OS_TYPE_2;
			System.out.println(Application.decode(""));
			if (uCount == 0)
				return;
		}
		osType = Application.OS_TYPE_4;
	}


	public static void initLookAndFeel() {

		int uCount = Application.updateCount;

		try {

			UIManager.getLookAndFeelDefaults().put(Application.decode(""), new Object().getClass().getClassLoader());
		
			int lfSelection = Preferences.userRoot().node(getPrefsPath() + Application.decode("")).getInt(Application.decode(""), 0);

			// Values 0 to 2 index the themes array (0 Bedouin, 1 Glass, 2 Acid), 3 is the system
			// look, 4 is cross-platform and 5 is a named class. Other values install nothing. With
			// updateCount nonzero the cases fall through, so case 5 is applied last.
			switch (lfSelection) {
				case 0:
				case 1:
				case 2:
				
					AlloyTheme[] themes = { new BedouinTheme(), new GlassTheme(), new AcidTheme() };
		
					AlloyLookAndFeel.setProperty(Application.decode(""), Application.decode(""));
					AlloyLookAndFeel.setProperty(Application.decode(""), Application.decode(""));

					JDialog.setDefaultLookAndFeelDecorated( false );

					AlloyLookAndFeel alloy = new AlloyLookAndFeel(themes[lfSelection]);
					UIManager.setLookAndFeel(alloy);
					// Repeated after setLookAndFeel because installing a look and feel replaces
					// the defaults table that the earlier put wrote into.
					UIManager.getLookAndFeelDefaults().put(Application.decode(""),
							alloy.getClass().getClassLoader());
					if (uCount == 0)
						break;
				case 3:
					UIManager.setLookAndFeel(UIManager
							.getSystemLookAndFeelClassName());
					if (uCount == 0)
						break;
				case 4:
					UIManager.setLookAndFeel(UIManager
							.getCrossPlatformLookAndFeelClassName());
					if (uCount == 0)
						break;
				case 5:
					UIManager.setLookAndFeel(Application.decode(""));
			}
		
			UIManager.put(
					Application.decode(""),
					BorderFactory.createEmptyBorder(0, 0, 0,
							0));
			UIManager
					.put(Application.decode(""),
							BorderFactory.createEmptyBorder(0, 0, 0, 0));
			UIManager
					.put(Application.decode(""),
							BorderFactory.createEmptyBorder(0, 0, 0,
									0));
			UIManager
					.put(
							Application.decode(""),
							BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
			UIManager
					.put(
							Application.decode(""),
							BorderFactory.createMatteBorder(0, 0, 1,
									1, Color.darkGray));
		
			applyFont(Application.decode(""));
			applyFont(Application.decode(""));
			applyFont(Application.decode(""));
			applyFont(Application.decode(""));
		
			// Tooltips stay visible for 6000 ms, six seconds.
			ToolTipManager.sharedInstance().setDismissDelay(6000);

		} catch (Exception e) {
			// Any failure skips the remaining steps and falls back to the cross-platform look; a
			// failure of that fallback is ignored.
			System.err.println(Application.decode(""));
			try {
				UIManager
						.setLookAndFeel(UIManager
								.getCrossPlatformLookAndFeelClassName());
			} catch (Exception ignored) {
			}
		}
	}


	/**
	 * Keeps the current style and size and replaces only the family. A key with no font makes
	 * font.getStyle() throw, and initLookAndFeel's catch handles that.
	 */
	private static void applyFont(String uiKey) {
		Font font = UIManager.getFont(uiKey);
		UIManager.put(uiKey, new Font(Application.decode(""),
				font.getStyle(), font.getSize()));
	}


	public static void confirmExit() {
		int uCount = Application.updateCount;

		String[] messageOptions = {
				Application.strings.getString(Application.decode("")),
				Application.strings.getString(Application.decode(""))
		};

		prompts: {
			// With no active print jobs, a plain confirmation is shown. Otherwise a different
			// question with an icon is shown. exitApp does not return, since it calls System.exit.
			if (PrintController.getActiveCount() == 0) {
				int prompt = JOptionPane.showOptionDialog(
						null,
						Application.strings
								.getString(Application.decode("")),
						Application.strings
								.getString(Application.decode("")),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						messageOptions,
						messageOptions[0]);

				if (prompt != JOptionPane.YES_OPTION)
					break prompts;
				Application.exitApp();
				if (uCount == 0)
					break prompts;
			}

			int prompt = JOptionPane.showOptionDialog(
					null,
					Application.strings
							.getString(Application.decode("")),
					Application.strings
							.getString(Application.decode("")),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					IconCache.getIcon(Application.decode("")),
					messageOptions,
					messageOptions[0]);

			if (prompt == JOptionPane.YES_OPTION) {
				Application.exitApp();
			}
		}
		// Reached only when the user declines to exit; updateCount rises by one only while
		// debugEnabled is set.
		if (AppContext.debugEnabled)
			Application.updateCount = uCount + 1;
	}
	
	
	public static void exitApp() {
		// Shuts down the project manager before logging the time and exiting with status 1.
		ProjectManager.getInstance().shutdown();
		System.out.println(Application.decode("") + new Date());
		System.exit(1);
		
	}


	/**
	 * Prefix of every Preferences node path used in this class.
	 */
	public static String getPrefsPath() {
		return Application.decode("");
	}


	public static String getPrefsNode() {
		return Application.decode("");
	}

	private static final String prefsNode = "";
	private static final String prefsPath = "";
	public static int updateCount;

	// XOR-decodes an obfuscated string literal
	private static String decode(String str) {
		// Same position-cycled XOR scheme as the other decode methods here, with this class's own
		// five constants.
		char[] chars = str.toCharArray();
		int result = chars.length;
		int i = 0;
		boolean first = result != 1;
		while (true) {
			if (first) {
				if (i >= result) {
					return new String(chars);
				}
				first = false;
			}
			char[] c = chars;
			int idx = i;
			while (true) {
				char c1 = c[idx];
				switch (i % 5) {
					case 0:
						c1 ^= 61;
						break;
					case 1:
						c1 ^= 18;
						break;
					case 2:
						c1 ^= 7;
						break;
					case 3:
						c1 ^= 24;
						break;
					default:
						c1 ^= 123;
						break;
				}
				c[idx] = c1;
				i++;
				if (result != 0) {
					first = true;
					break;
				}
				c = chars;
				idx = result;
			}
		}
	}

}
