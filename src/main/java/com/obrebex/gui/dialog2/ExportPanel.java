/*
 * Builds an export panel that embeds a file chooser without its own buttons, plus an OK button
 * and, in one case, an open-after-export checkbox. init builds the UI once, reading the last
 * export type, folder and checkbox state from a user preferences node to preset the chooser.
 * Pressing OK works out a target file and an export type from the chooser's filter and the file
 * name, and asks before overwriting. It then writes the choices back to the same preferences node
 * and hands the file to ExportDialogs.exportFile. ProgramTabs.mode is read in both steps and
 * decides whether the type checks stop at the first match or fall through.
 */
package com.obrebex.gui.dialog2;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.engine.AppContext;
import com.obrebex.export.ExportDialogs;
import com.obrebex.export.ExtensionFileFilter;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.BrowserLauncher2;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.FileChooserUI;

/**
 * The panel is its own ActionListener, and only the OK button is registered, so every export
 * starts from that button.
 */
class ExportPanel
		extends JPanel
		implements ActionListener
{
	private ResourceBundle bundle = ResourceBundle.getBundle(decode(""),
			Application.getStrings().getLocale());
	private AppContext owner;
	/**
	 * Guards init so the chooser and buttons are built once, however often init is called.
	 */
	private boolean initialized = false;
	private JFileChooser chooser;
	private JButton okButton;
	private final JLabel label = new JLabel();
	/**
	 * Set in buildUi; while false, openCheckBox stays null, and each later use checks this flag
	 * first.
	 */
	private boolean showCheckBox = false;
	private JCheckBox openCheckBox;

	ExportPanel(AppContext owner)
	{
		super(new BorderLayout(17, 17));
		this.owner = owner;
	}

	public void init()
	{
		if (!this.initialized)
		{
			buildUi();
			this.initialized = true;
		}
	}

	private void buildUi()
	{
		int dl;
		dl = ProgramTabs.mode;
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		// The checkbox is shown only when getOsType returns 3 and mode is 0; every other
		// combination hides it.
		if (Application.getOsType() == 3)
		{
			this.showCheckBox = true;
			if (dl != 0)
			{
				this.showCheckBox = false;
			}
		}
		else
		{
			this.showCheckBox = false;
		}

		this.label.setText(this.bundle.getString(decode("")));
		this.label.setFont(Fonts.headingFont);

		this.chooser = new JFileChooser();
		this.chooser.setControlButtonsAreShown(false);
		this.chooser
				.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.chooser.setMultiSelectionEnabled(false);
		this.chooser.addChoosableFileFilter(ExportDialogs.wavFilter);
		this.chooser.addChoosableFileFilter(ExportDialogs.midiFilter);
		this.chooser.addChoosableFileFilter(ExportDialogs.sndFilter);
		this.chooser.setAcceptAllFileFilterUsed(false);

		Preferences prefs = Preferences.userRoot()
				.node(Application.getPrefsPath() + decode(""));

		// Defaults to 0 when nothing was saved, which matches no case, so no filter is set here
		// and the extension stays the empty literal.
		int savedType = prefs.getInt(decode(""), 0);
		String exportFileExtension = "";

		// With mode 0 each case breaks after setting its own filter. Otherwise the cases fall
		// through, so a saved 3 passes through 2 and ends on the wav filter and case 1's
		// extension.
		switch (savedType)
		{
		case 3:
			this.chooser.setFileFilter(ExportDialogs.sndFilter);
			exportFileExtension = decode("");
			if (dl == 0)
			{
				break;
			}
		case 2:
			this.chooser.setFileFilter(ExportDialogs.midiFilter);
			exportFileExtension = decode("");
			if (dl == 0)
			{
				break;
			}
		case 1:
			this.chooser.setFileFilter(ExportDialogs.wavFilter);
			exportFileExtension = decode("");
		}

		// The folder is stored as bytes; with no stored entry the default bytes give an empty
		// string and the preset is skipped.
		String defaultDir = new String(prefs.getByteArray(
				decode(""),
				new String("").getBytes()));
		if (!defaultDir.equals(""))
		{
			try
			{
				this.chooser.setCurrentDirectory(new File(defaultDir));
				// The preset name joins the owner's eventBus.name with the extension picked above;
				// a failure is only printed, so the panel still builds.
				this.chooser.setSelectedFile(
						new File(owner.eventBus.name +
								exportFileExtension));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		JPanel southPanel = new JPanel(new BorderLayout(17, 17));
		if (this.showCheckBox)
		{
			this.openCheckBox = new JCheckBox(this.bundle
					.getString(decode("")));
			this.openCheckBox.setSelected(prefs.getBoolean(
					decode(""),
					true));
			southPanel.add(this.openCheckBox,
					BorderLayout.CENTER);
		}
		this.okButton = new JButton(this.bundle.getString(decode("")),
				IconCache.getIcon(decode("")));
		this.okButton.setToolTipText(
				this.bundle.getString(
						decode("")));
		this.okButton.addActionListener(this);
		southPanel.add(this.okButton, BorderLayout.EAST);

		add(this.label, BorderLayout.NORTH);
		add(this.chooser, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		int dl = ProgramTabs.mode;

		// Without export rights in the current license mode the click returns at once, with no
		// message.
		if (!LicenseManager.getMode().canExport())
		{
			return;
		}
		try
		{
			int exportType = 1;
			// Focus moves and the selection is approved before any chooser state is read below.
			this.okButton.requestFocus();
			this.chooser.approveSelection();

			ExtensionFileFilter selectedFilter = (ExtensionFileFilter) this.chooser.getFileFilter();

			// With mode 0 the first matching extension wins; otherwise every test runs and the
			// last match decides, starting from the default type 1.
			typeFromFilter:
			{
				if (selectedFilter.getExtension().equals(
						decode("")))
				{
					exportType = 3;
					if (dl == 0)
					{
						break typeFromFilter;
					}
				}
				if (selectedFilter
						.getExtension()
						.equals(decode("")))
				{
					exportType = 2;
					if (dl == 0)
					{
						break typeFromFilter;
					}
				}
				if (selectedFilter
						.getExtension()
						.equals(decode("")))
				{
					exportType = 1;
				}
			}
			File targetFile = null;
			try
			{
				// Calls a no-argument method, named by a stored string, on the chooser's UI by
				// reflection. If it returns a String, that text is joined to the current directory
				// as the target. If the method is absent or fails, the exception is only printed.
				FileChooserUI ui = this.chooser
						.getUI();
				Method m = ui.getClass().getMethod(
						decode(""),
						(Class[]) null);
				Object name = m.invoke(ui, (Object[]) null);
				if ((name instanceof String))
				{
					targetFile = new File(this.chooser
							.getCurrentDirectory().getAbsolutePath() +
							File.separatorChar + (String) name);
				}
			}
			catch (Exception ex)
			{
				System.out.println(decode(""));
				ex.printStackTrace();
			}
			// Falls back to the chooser's selected file when reflection gave nothing.
			if (targetFile == null)
			{
				targetFile = this.chooser.getSelectedFile();
			}
			resolveTarget:
			{
				// A missing or empty name becomes eventBus.name plus the filter extension in the
				// current directory; with mode 0 the directory check below is then skipped.
				if ((targetFile == null) ||
						(targetFile.getName().equals("")))
				{
					File currentDir = this.chooser.getCurrentDirectory();
					targetFile = new File(
							currentDir
									.getAbsolutePath() +
									File.separatorChar +
									this.owner.eventBus.name +
									selectedFilter.getExtension());
					if (dl == 0)
					{
						break resolveTarget;
					}
				}
				// A chosen folder gets the same default name appended; for example, folder
				// /tmp/out and name song give /tmp/out/song followed by the filter extension.
				if (targetFile.isDirectory())
				{
					targetFile = new File(
							targetFile
									.getAbsolutePath() +
									File.separatorChar +
									this.owner.eventBus.name +
									selectedFilter.getExtension());
				}
			}
			String target = targetFile.getAbsolutePath();
			// The file's own ending overrides the type from the filter. With mode 0 a match breaks
			// out and the name is kept. Otherwise no test breaks out, so the filter extension is
			// always appended, even after a match.
			typeFromName:
			{
				if (target.endsWith(decode("")))
				{
					exportType = 3;
					if (dl == 0)
					{
						break typeFromName;
					}
				}
				if (target.endsWith(decode("")))
				{
					exportType = 2;
					if (dl == 0)
					{
						break typeFromName;
					}
				}
				if (target.endsWith(decode("")))
				{
					exportType = 1;
					if (dl == 0)
					{
						break typeFromName;
					}
				}
				targetFile =
						new File(
								target + selectedFilter.getExtension());
			}
			// An existing file needs confirmation; declining returns before anything is saved or
			// exported.
			if (targetFile.exists())
			{
				String[] substs = new String[1];
				substs[0] = targetFile
						.getAbsolutePath();

				if (!(
						SwingUtils.confirm(((JFrame) null), (
								MessageFormat.format(
										this.bundle.getString(
												decode("")),
										substs)),
								this.bundle.getString(
										decode("")))))
				{
					return;
				}
				// With a nonzero mode, createNewFile also runs on the existing file, where it
				// returns false and leaves the file as it is.
				if (dl != 0)
				{
					targetFile.createNewFile();
				}
			}
			else
			{
				targetFile.createNewFile();
			}
			// The type, parent folder and checkbox state saved here are what buildUi reads when a
			// panel is next built.
			Preferences prefs1 = Preferences.userRoot()
					.node(Application.getPrefsPath() +
							decode(""));

			prefs1.putInt(decode(""),
					exportType);
			prefs1.putByteArray(decode(""),
					targetFile.getParent().getBytes());
			if (this.showCheckBox)
			{
				prefs1.putBoolean(decode(""), this.openCheckBox
						.isSelected());
			}
			ExportDialogs.exportFile(this.owner,
					targetFile, exportType);

			// The rescan lets the chooser list the new file so it can be selected again.
			this.chooser.rescanCurrentDirectory();
			this.chooser.setSelectedFile(targetFile);

			if ((this.showCheckBox) &&
					(this.openCheckBox.isSelected()))
			{
				BrowserLauncher2.openUrl(targetFile.getAbsolutePath());
			}
		}
		catch (Exception ex)
		{
			// Any failure resets the host cursor to the default cursor (type 0), logs a dark red
			// message and prints the stack trace.
			this.owner
					.getHost()
					.setCursor(
							new Cursor(0));
			this.owner.getHost().logColoredMessage(this.bundle.getString(decode("")),
					new Color(
							102, 0, 0));
			ex.printStackTrace(System.err);
		}
	}

	// Restores an obfuscated string constant.
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// Each character is XORed with a key picked by its position modulo 5, cycling 40, 48,
			// 127, 116 and 12; the length never changes, and applying it twice gives back the
			// input.
			switch (i % 5)
			{
			case 0:
				key = 40;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 12;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
