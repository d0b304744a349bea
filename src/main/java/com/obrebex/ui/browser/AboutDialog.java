/*
 * Builds and shows a modal about dialog with three tabs (about text, system details and links)
 * above a row holding one OK button. The constructor calls createTabs, which fills the tabbed pane
 * from the three create methods, then lays out the panels, centres the dialog on screen and shows
 * it. The system tab keeps its value labels in an array so its save and license buttons can
 * refresh single rows after they act. Every literal goes through decode before use, and the dialog
 * listens both for the OK command and for activated hyperlinks in the links pane.
 */
package com.obrebex.ui.browser;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.engine.AppContext;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.swing.Fonts;
import com.obrebex.tools.BrowserLauncher2;
import com.obrebex.tools.IconCache;
import com.obrebex.tools.UpdateChecker;
import com.obrebex.ui.action.SaveFileAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutDialog extends JDialog
		implements ActionListener, HyperlinkListener {
	
	/**
	 * Resolved once per dialog, using the locale of the application's own strings, so every label
	 * matches the rest of the UI.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(
			decode(""),
			Application.getStrings().getLocale());
	/**
	 * Kept so the save button can hand the same context to SaveFileAction.
	 */
	private AppContext owner;
	/**
	 * Stays null until createTabs runs.
	 */
	private JTabbedPane tabs;
	/**
	 * Cached lazily by createLinksPanel so the class lookup runs at most once per JVM, not once
	 * per dialog.
	 */
	static Class resourceClass;

	/**
	 * The dialog is modal to the owner's host window, so showing it blocks the caller until it is
	 * closed.
	 */
	public AboutDialog(AppContext owner) {
		super(owner.hostContext, true);
		this.setTitle(bundle.getString(decode("")));
		this.owner = owner;
		
		// Must run before the lower panel is built, because that panel adds tabs and would
		// otherwise add null.
		createTabs();
		
		// create the OK button
		JButton okButton = new JButton(bundle.getString(decode("")),
				IconCache.getIcon(decode("")));
		okButton.setToolTipText(bundle.getString(decode("")));
		okButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		okButton.setActionCommand(decode(""));
		okButton.addActionListener(this); // handled by actionPerformed
		
		// setup the lower panel
		JPanel lowerPanel = new JPanel(new BorderLayout(10, 10));
		lowerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		lowerPanel.add(tabs, decode(""));
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5));
		buttonPanel.add(new JLabel("")); // to space things out
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(okButton);
		lowerPanel.add(buttonPanel, decode(""));
		
		// create the bordered image label
		JLabel topLabel = new JLabel(IconCache.getIcon(decode("")));
		topLabel.setBorder(BorderFactory.createLineBorder(Color.black, 1));

		// set up layout
		lowerPanel.add(topLabel, decode(""));
		this.getContentPane().add(lowerPanel, decode(""));
		
		// show the about dialog centered on the screen
		this.pack();
		// Centres the packed dialog: a 400 by 300 dialog on a 1920 by 1080 screen gets placed at
		// 960 - 200 = 760 and 540 - 150 = 390.
		int halfWidth = this.getSize().width / 2;
		int halfHeight = this.getSize().height / 2;
		this.setLocation(this.getToolkit().getScreenSize().width / 2 - halfWidth,
				this.getToolkit().getScreenSize().height / 2 - halfHeight);
		// Sizing and placement must come before this call, because for a modal dialog it does not
		// return until the dialog is dismissed.
		this.show();
	}
	
	/**
	 * Tab order here is the order the user sees: about, system, links.
	 */
	private void createTabs() {
		this.tabs = new JTabbedPane();
		JPanel aboutPanel = createAboutPanel();
		this.tabs.addTab(this.bundle.getString(decode("")), aboutPanel);
		JPanel systemPanel = createSystemPanel();
		this.tabs.addTab(this.bundle.getString(decode("")), systemPanel);
		JPanel linksPanel = createLinksPanel();
		this.tabs.addTab(this.bundle.getString(decode("")), linksPanel);
	}
	
	private JPanel createAboutPanel() {
		JPanel panel = new JPanel(new BorderLayout(17, 17));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JTextArea text = new JTextArea(bundle.getString(decode("")));
		text.setOpaque(false); // blend colors with panel
		text.setEditable(false);
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setFont(Fonts.regularFont);
		panel.add(text, decode(""));
		JLabel logo = new JLabel(IconCache.getIcon(decode("")));
		logo.setVerticalAlignment(SwingConstants.TOP);
		panel.add(logo, decode(""));
		return panel;
	}
	
	/**
	 * Builds three parallel columns of eight rows each: bold key labels, plain value labels, and a
	 * button column padded with empty labels so each button lines up with the row it affects.
	 */
	private JPanel createSystemPanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(17, 17, 17, 17));
		JPanel littlePanel = new JPanel(new BorderLayout(17, 24));
		JPanel keysPanel = new JPanel(new GridLayout(0, 1, 1, 1));
		String[] keys = new String[] {
			bundle.getString(decode("")),
			bundle.getString(decode("")),
			bundle.getString(decode("")),
			bundle.getString(decode("")),
			bundle.getString(decode("")),
			bundle.getString(decode("")),
			bundle.getString(decode("")),
			bundle.getString(decode(""))
		};
		for (int i = 0; i < keys.length; i++) {
			JLabel keyLabel = new JLabel(keys[i]);
			keyLabel.setFont(Fonts.boldFont);
			keysPanel.add(keyLabel);
		}
		littlePanel.add(keysPanel, decode(""));
		String[] firstFormatArgs = new String[] {
			System.getProperties().getProperty(decode("")),
			System.getProperties().getProperty(decode("")),
			System.getProperties().getProperty(decode(""))
		};
		String[] secondFormatArgs = new String[] {
			System.getProperties().getProperty(decode("")),
			System.getProperties().getProperty(decode(""))
		};
		// Row order matters: index 3 is the projects path and index 7 the license key text, and
		// the button listeners below refresh those indexes directly.
		String[] values = new String[] {
			bundle.getString(decode("")),
			Application.version + decode("") + Application.versionID + "",
			Application.getAppDir(),
			ProjectManager.getInstance().getProjectsPath(),
			MessageFormat.format(bundle.getString(decode("")), firstFormatArgs),
			MessageFormat.format(bundle.getString(decode("")), secondFormatArgs),
			System.getProperties().getProperty(decode("")),
			LicenseManager.getKeyText()
		};
		JLabel[] labels = new JLabel[values.length];
		JPanel valuesPanel = new JPanel(new GridLayout(0, 1, 1, 1));
		for (int i = 0; i < values.length; i++) {
			labels[i] = new JLabel(values[i]);
			labels[i].setFont(Fonts.regularFont);
			valuesPanel.add(labels[i]);
		}
		// Only the license key row gets a different font face, at the same size as the regular
		// font.
		labels[labels.length - 1].setFont(new Font(decode(""), Font.PLAIN, Fonts.regularFont.getSize()));
		littlePanel.add(valuesPanel, decode(""));
		JPanel buttonsPanel = new JPanel(new GridLayout(0, 1, 1, 1));
		JButton checkButton = new JButton(bundle.getString(decode("")));
		// The empty default keeps toLowerCase from failing when the property is unset; if the
		// property value lacks the decoded substring, the update button is hidden.
		if (System.getProperties().getProperty(decode(""), "").toLowerCase().indexOf(decode("")) == -1) checkButton.setVisible(false);
		checkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UpdateChecker.checkForUpdate();
			}
		});
		JButton saveButton = new JButton(bundle.getString(decode("")));
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new SaveFileAction(owner).actionPerformed(e);
				// Re-reads the projects path after the save action so row 3 shows whatever path
				// the save left behind.
				labels[3].setText(ProjectManager.getInstance().getProjectsPath());
			}
		});
		JButton licenseButton = new JButton(bundle.getString(decode("")));
		licenseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LicenseManager.applyRestriction(false);
				// Re-reads the key text after applyRestriction so row 7 reflects the new license
				// state.
				labels[7].setText(LicenseManager.getKeyText());
			}
		});
		// Eight entries to match the eight rows: the check, save and license buttons sit at
		// indexes 1, 3 and 7, beside the rows they relate to.
		JComponent[] bstuff = new JComponent[] {
			new JLabel(""),
			checkButton,
			new JLabel(""),
			saveButton,
			new JLabel(""),
			new JLabel(""),
			new JLabel(""),
			licenseButton
		};
		for (int i = 0; i < bstuff.length; i++) {
			buttonsPanel.add(bstuff[i]);
		}
		littlePanel.add(buttonsPanel, decode(""));
		String text = decode("");
		JTextArea textArea = new JTextArea(text);
		textArea.setOpaque(false); // inherit background color
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setFont(
				new Font(decode(""), Font.PLAIN, 10));
		littlePanel.add(textArea, decode(""));
		panel.add(littlePanel, decode(""));
		return panel;
	}
	
	/**
	 * Shows bundle text above an HTML page loaded from the classpath, whose links open in the
	 * user's browser.
	 */
	private JPanel createLinksPanel() {
		JPanel panel = new JPanel(new BorderLayout(12, 12));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JTextArea text = new JTextArea(bundle.getString(decode("")));
		text.setOpaque(false); // inherit background color
		text.setEditable(false);
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setFont(Fonts.regularFont);
		panel.add(text, decode(""));
		JEditorPane html = new JEditorPane();
		try {
			// Looks up the class on first use and caches it, then loads the page through that
			// class's loader. Any failure is only printed, leaving the pane empty while the dialog
			// still opens.
			html.setPage((resourceClass == null ? (resourceClass = classForName(decode(""))) : resourceClass)
					.getClassLoader().getResource(decode("")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		html.setEditable(false);
		html.addHyperlinkListener(this);
		html.setOpaque(false); // inherit background color
		panel.add(html, decode(""));
		return panel;
	}

	/**
	 * Only the OK button's command closes the dialog; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(decode(""))) {
			this.hide();
			this.dispose();
		}
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		// Hover enter and exit events are ignored, so only a click opens a link.
		if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
		try {
			BrowserLauncher2.openUrl(event.getURL().toString());
		} catch (Exception e) {
			// Any failure to launch the browser is reported to the user rather than thrown out of
			// the listener.
			JOptionPane.showMessageDialog(null, this.bundle.getString(decode("")));
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so it can be called inline
	 * in an expression.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XOR-unscrambles an embedded string with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		// The guard lets empty input return an empty string without entering the loop.
		if (i < chars.length) do {
			int key;
			// The key depends only on position modulo five, for example index 7 gives 7 % 5 = 2
			// and key 102, and index 5 wraps back to 60.
			switch (i % 5) {
				case 0:
					key = 60;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 117;
					break;
			}
			// Applying the same XOR again restores the original character, so the mapping is its
			// own inverse.
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
	
}
