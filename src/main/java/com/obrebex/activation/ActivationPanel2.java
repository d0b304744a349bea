/*
 * Runs a license activation wizard in one panel: a card layout steps from serial entry, through
 * choosing an activation method, to either an online registration form or typed activation-code
 * entry. All three bottom buttons report to actionPerformed, which tells them apart by action
 * command, swaps the visible card and rewrites the activate button's command, text and icon, so
 * one button advances each step. Checks go to LicenseManager, and on success the owner window is
 * hidden and disposed. The ActivationDialog or ActivationFrame wrapper sets that owner before it
 * shows the panel. Literal text is produced at run time by per-class decode helpers.
 */
package com.obrebex.activation;

import com.obrebex.Application;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.gui.field.DigitsDocument;
import com.obrebex.tools.BrowserLauncher;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class ActivationPanel2 extends JPanel implements ActionListener {
	/**
	 * Loaded once at class initialization in the application's locale. If the bundle is missing,
	 * class initialization fails, so no part of the wizard can load. getBundle shares it with the
	 * wrapper windows and the link listener.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(decode(""),
			Application.getStrings().getLocale());
	/**
	 * Window closed after success or on exit; it is null until setOwner runs, and the success
	 * paths call it directly, so it must be set before any button can fire.
	 */
	private Window owner = null;
	/**
	 * Chooses the starting card in the constructor and is later handed to checkAccess when the
	 * exit command arrives.
	 */
	private boolean allowExit = false;
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private JButton continueButton;
	private JButton activateButton;
	private KeyEntryPanel serialField;
	/**
	 * Filled in the constructor before initComponents, because createMethodPanel hands this array
	 * to the combo; index 0 and any other index lead to different paths in actionPerformed.
	 */
	private String[] comboOptions;
	private JComboBox<String> methodCombo;
	private JTextField nameField;
	private JTextField companyField;
	private JTextField addressField;
	private JTextField cityField;
	private JTextField countryField;
	private JTextField phoneField;
	private JTextField emailField;
	private KeyEntryPanel activationField;

	/**
	 * At boot a non-modal frame is used, and this thread polls it every 500 ms until it is no
	 * longer visible. Otherwise the dialog is modal, so its constructor's show() blocks until the
	 * dialog closes, and dispose runs only afterwards.
	 */
	public static void showActivation(boolean onBoot, boolean allowExit) {
		ActivationPanel2 panel = new ActivationPanel2(allowExit);
		if (onBoot) {
			ActivationFrame frame = new ActivationFrame(panel, allowExit);

			// the frame is not modal, so wait here until it has been closed
			while (frame.isVisible()) {
				try {
					Thread.sleep(500L);
				} catch (Exception e) {
				}
			}

			frame.dispose();
		} else {
			ActivationDialog dialog = new ActivationDialog(panel, allowExit);
			dialog.dispose();
		}

	}

	/**
	 * Both wrapper constructors call this before show(), so the handlers always have a window to
	 * close.
	 */
	public void setOwner(Window w) {
		owner = w;
	}

	public ActivationPanel2(boolean allowExit) {
		// Must run before initComponents, which reads comboOptions while building the method card.
		comboOptions = new String[]{bundle.getString(decode("")), bundle.getString(decode(""))};
		this.allowExit = allowExit;
		initComponents();
		// Starts on one card when exit is allowed or no key is stored, and on the other only when
		// a key exists and exit is not allowed; either choice overrides CardLayout's default of
		// the first card added.
		if (allowExit || !LicenseManager.hasKey()) {
			cardLayout.show(cardPanel, decode(""));
			return;
		}

		cardLayout.show(cardPanel, decode(""));
	}

	/**
	 * Lays out the header image on top, the card deck in the centre and a button row at the
	 * bottom. In the one-row grid, the two empty labels take the first two of five equal cells,
	 * which pushes the three buttons to the right.
	 */
	private void initComponents() {
		JLabel header = new JLabel(IconCache.getIcon(decode("")));
		header.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.black));
		header.setPreferredSize(new Dimension(header.getPreferredSize().width, 100));
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		cardPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0));
		// The order in which cards are added only sets the default first card; the cards actually
		// shown are picked by name in the constructor and in actionPerformed.
		cardPanel.add(createIntroPanel(), decode(""));
		cardPanel.add(createMethodPanel(), decode(""));
		cardPanel.add(createFormPanel(), decode(""));
		cardPanel.add(createActivationCodePanel(), decode(""));
		JPanel okCancelPanel = new JPanel(new GridLayout(1, 0, 5, 5));
		okCancelPanel
				.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black),
						BorderFactory.createEmptyBorder(10, 0, 0, 0)));
		okCancelPanel.add(new JLabel());
		okCancelPanel.add(new JLabel());
		continueButton = new JButton(bundle.getString(decode("")), IconCache.getIcon(decode("")));
		// Stays disabled until actionPerformed moves past the first step; the branch that focuses
		// activationField disables it again.
		continueButton.setEnabled(false);
		continueButton.setToolTipText(bundle.getString(decode("")));
		continueButton.setActionCommand(decode(""));
		continueButton.addActionListener(this);
		okCancelPanel.add(continueButton);
		activateButton = new JButton(bundle.getString(decode("")), IconCache.getIcon(decode("")));
		// 2 is SwingConstants.LEFT, which puts the text left of the icon; the later steps switch
		// it to 4, RIGHT, when they retarget this button.
		activateButton.setHorizontalTextPosition(2);
		activateButton.setToolTipText(bundle.getString(decode("")));
		activateButton.setActionCommand(decode(""));
		activateButton.addActionListener(this);
		okCancelPanel.add(activateButton);
		JButton exitButton = new JButton(bundle.getString(decode("")), IconCache.getIcon(decode("")));
		exitButton.setToolTipText(bundle.getString(decode("")));
		exitButton.setActionCommand(decode(""));
		exitButton.addActionListener(this);
		okCancelPanel.add(exitButton);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(header, decode(""));
		add(cardPanel, decode(""));
		add(okCancelPanel, decode(""));
	}

	/**
	 * Stacks a heading, a read-only HTML pane whose links open a browser, and the serial-number
	 * entry row. Vertical glue at the end keeps these parts at the top.
	 */
	private JPanel createIntroPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, 1));
		JLabel title = new JLabel(bundle.getString(decode("")));
		title.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
		title.setFont(Fonts.heading);
		title.setAlignmentX(0.0F);
		panel.add(title);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		String text = bundle.getString(decode(""));

		JTextPane textArea = new JTextPane();
		textArea.setEditorKit(new HTMLEditorKit());
		StyleSheet ss = ((HTMLEditorKit) textArea.getEditorKit()).getStyleSheet();
		// The extra stylesheet rule is added for every OS type except 2.
		if (Application.getOsType() != 2) {
			ss.addRule(decode(""));
		}

		textArea.setText(text);
		textArea.setEditable(false);
		textArea.setOpaque(false);
		// Only ACTIVATED events open a link, so hover enter and exit events do nothing. Any
		// exception from the launcher is turned into a message box instead of propagating into
		// Swing's event thread.
		textArea.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent event) {
				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						BrowserLauncher.a(event.getURL().toString());
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null,
								ActivationPanel2.getBundle().getString(decode("")));
					}
				}

			}

			// Calls to decode inside this listener resolve to this copy rather than the outer
			// class's, because the innermost class that declares the name wins. Its key table
			// differs from the outer one, so strings used here are encoded for this table.
			private static String decode(String s) {
				char[] chars = s.toCharArray();
				int length = chars.length;
				int index = 0;
				int pending;
				if (length == 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						if (index >= length) {
							return new String(chars);
						}
						pending = 0;
						continue;
					}
					char[] target = chars;
					int pos = index;
					while (true) {
						char c = target[pos];
						int key;
						switch (index % 5) {
							case 0:
								key = 101;
								break;
							case 1:
								key = 68;
								break;
							case 2:
								key = 70;
								break;
							case 3:
								key = 29;
								break;
							default:
								key = 102;
								break;
						}
						target[pos] = (char) (c ^ key);
						index++;
						if (length != 0) {
							pending = 1;
							break;
						}
						target = chars;
						pos = length;
					}
				}
			}
		});
		SwingUtils.fixHeight(textArea);
		textArea.setAlignmentX(0.0F);
		panel.add(textArea);
		panel.add(Box.createRigidArea(new Dimension(0, 17)));
		JPanel serialPanel = new JPanel();
		serialPanel.setLayout(new BoxLayout(serialPanel, 0));
		JLabel serialLabel = new JLabel(bundle.getString(decode("")));
		serialLabel.setFont(Fonts.prompt);
		serialPanel.add(serialLabel);
		serialPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		serialField = new KeyEntryPanel(4, 4);
		serialPanel.add(serialField);
		serialPanel.setAlignmentX(0.0F);
		panel.add(serialPanel);
		panel.add(Box.createVerticalGlue());
		return panel;
	}

	/**
	 * Builds a heading, a wrapped read-only explanation and a combo of comboOptions.
	 * actionPerformed reads the combo's selected index to choose the next card.
	 */
	private JPanel createMethodPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, 1));
		JLabel titleLabel = new JLabel(bundle.getString(decode("")));
		titleLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
		titleLabel.setFont(Fonts.heading);
		titleLabel.setAlignmentX(0.0F);
		panel.add(titleLabel);
		panel.add(Box.createRigidArea(new Dimension(0, 17)));
		String text = bundle.getString(decode(""));
		JTextArea textArea = new JTextArea(text);
		textArea.setFont(Fonts.text);
		textArea.setWrapStyleWord(true);
		textArea.setBorder(BorderFactory.createEmptyBorder());
		textArea.setOpaque(false);
		textArea.setLineWrap(true);
		textArea.setEditable(false);
		textArea.setAlignmentX(0.0F);
		SwingUtils.fixHeight(textArea);
		panel.add(textArea);
		panel.add(Box.createRigidArea(new Dimension(0, 12)));
		JPanel methodPanel = new JPanel();
		methodPanel.setLayout(new BoxLayout(methodPanel, 0));
		JLabel methodLabel = new JLabel(bundle.getString(decode("")));
		methodLabel.setFont(Fonts.text);
		methodPanel.add(methodLabel);
		methodPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		methodCombo = new JComboBox(comboOptions);
		methodCombo.setFont(Fonts.text);
		SwingUtils.fixHeight(methodCombo);
		methodPanel.add(methodCombo);
		methodPanel.setAlignmentX(0.0F);
		panel.add(methodPanel);
		panel.add(Box.createVerticalGlue());
		return panel;
	}

	private JPanel createFormPanel() {
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		// Labels and fields sit in two single-column grids side by side, so row N of one lines up
		// with row N of the other. Each grid has seven rows, with blanks at rows 2 and 6. A row
		// added to or removed from one grid must be matched in the other.
		JPanel labels = new JPanel(new GridLayout(0, 1, 10, 5));
		labels.add(new JLabel(bundle.getString(decode(""))));
		labels.add(new JLabel());
		labels.add(new JLabel(bundle.getString(decode(""))));
		labels.add(new JLabel(bundle.getString(decode(""))));
		labels.add(new JLabel(bundle.getString(decode(""))));
		labels.add(new JLabel());
		labels.add(new JLabel(bundle.getString(decode(""))));
		JPanel fields = new JPanel(new GridLayout(0, 1, 10, 5));
		// Name and company share one row as field, label, field in three equal cells; the country
		// and phone row below follows the same pattern.
		JPanel namePanel = new JPanel(new GridLayout(1, 0, 10, 10));
		nameField = new JTextField();
		nameField.setBackground(Color.white);
		nameField.setMargin(new Insets(1, 3, 1, 3));
		namePanel.add(nameField);
		namePanel.add(new JLabel(bundle.getString(decode(""))));
		companyField = new JTextField();
		companyField.setBackground(Color.white);
		companyField.setMargin(new Insets(1, 3, 1, 3));
		namePanel.add(companyField);
		fields.add(namePanel);
		fields.add(new JLabel());
		addressField = new JTextField();
		addressField.setBackground(Color.white);
		addressField.setMargin(new Insets(1, 3, 1, 3));
		fields.add(addressField);
		cityField = new JTextField();
		cityField.setBackground(Color.white);
		cityField.setMargin(new Insets(1, 3, 1, 3));
		fields.add(cityField);
		JPanel cityPanel = new JPanel(new GridLayout(1, 0, 10, 10));
		countryField = new JTextField();
		countryField.setBackground(Color.white);
		countryField.setMargin(new Insets(1, 3, 1, 3));
		// Only this field gets a DigitsDocument instead of the default document.
		countryField.setDocument(new DigitsDocument(this.getToolkit()));
		cityPanel.add(countryField);
		cityPanel.add(new JLabel(bundle.getString(decode(""))));
		phoneField = new JTextField();
		phoneField.setBackground(Color.white);
		phoneField.setMargin(new Insets(1, 3, 1, 3));
		cityPanel.add(phoneField);
		fields.add(cityPanel);
		fields.add(new JLabel());
		emailField = new JTextField();
		emailField.setBackground(Color.white);
		emailField.setMargin(new Insets(1, 3, 1, 3));
		fields.add(emailField);
		panel.add(labels, decode(""));
		panel.add(fields, decode(""));
		panel.setAlignmentX(0.0F);
		SwingUtils.fixHeight(panel);
		JPanel border = new JPanel();
		border.setLayout(new BoxLayout(border, 1));
		JLabel titleLabel2 = new JLabel(bundle.getString(decode("")));
		titleLabel2.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
		titleLabel2.setFont(Fonts.heading);
		titleLabel2.setAlignmentX(0.0F);
		border.add(titleLabel2);
		border.add(Box.createRigidArea(new Dimension(0, 17)));
		border.add(panel);
		border.add(Box.createVerticalGlue());
		return border;
	}

	/**
	 * Builds the code-entry card. isValidActivationCode later splits the key typed into
	 * activationField by character position.
	 */
	private JPanel createActivationCodePanel() {
		String text = bundle.getString(decode(""));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, 1));
		JLabel headerLabel = new JLabel(bundle.getString(decode("")));
		headerLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
		headerLabel.setFont(Fonts.heading);
		headerLabel.setAlignmentX(0.0F);
		panel.add(headerLabel);
		panel.add(Box.createRigidArea(new Dimension(0, 17)));
		JLabel helpLabel = new JLabel(text);
		helpLabel.setFont(Fonts.text);
		helpLabel.setAlignmentX(0.0F);
		panel.add(helpLabel);
		panel.add(Box.createRigidArea(new Dimension(0, 17)));
		JPanel codePanel = new JPanel();
		codePanel.setLayout(new BoxLayout(codePanel, 0));
		JLabel label = new JLabel(bundle.getString(decode("")));
		label.setFont(Fonts.prompt);
		codePanel.add(label);
		codePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		activationField = new KeyEntryPanel(5, 4);
		codePanel.add(activationField);
		codePanel.setAlignmentX(0.0F);
		panel.add(codePanel);
		panel.add(Box.createVerticalGlue());
		return panel;
	}

	/**
	 * Matches the action command against each branch in turn, and only the first match runs. The
	 * last branch also needs checkAccess approval and a non-null owner.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals(decode(""))) {
			// Without a stored key, this step validates the typed serial. A valid serial that also
			// passes checkActivationNumber with the fixed second argument finishes at once. A
			// valid serial that fails that check moves on to another card. An invalid serial is
			// reported in an error dialog.
			if (!LicenseManager.hasKey()) {
				if (LicenseManager.checkSerialNumber(serialField.getKey(), true)) {
					if (LicenseManager.checkActivationNumber(serialField.getKey(), decode(""), true)) {
						JOptionPane.showMessageDialog(this, decode(""));
						owner.hide();
						owner.dispose();
						return;
					}

					cardLayout.show(cardPanel, decode(""));
					return;
				}

				// MessageFormat puts the typed serial into {0} of the bundle pattern; the Object[]
				// cast passes the array as the argument list, not as one argument. Type 0 is
				// ERROR_MESSAGE.
				String[] args = new String[]{serialField.getKey()};
				JOptionPane.showMessageDialog(null,
						MessageFormat.format(bundle.getString(decode("")), (Object[]) args),
						bundle.getString(decode("")), 0);
				return;
			}

			// With a key stored, the combo decides the path. Index 0 and any other index each show
			// their own card, enable continue, and reset the activate button to that path's
			// command, text and icon, with the text now to the right of the icon.
			if (methodCombo.getSelectedIndex() == 0) {
				cardLayout.show(cardPanel, decode(""));
				continueButton.setEnabled(true);
				activateButton.setIcon(IconCache.getIcon(decode("")));
				activateButton.setHorizontalTextPosition(4);
				activateButton.setActionCommand(decode(""));
				activateButton.setText(bundle.getString(decode("")));
				activateButton.setToolTipText(bundle.getString(decode("")));
			} else {
				cardLayout.show(cardPanel, decode(""));
				continueButton.setEnabled(true);
				activateButton.setIcon(IconCache.getIcon(decode("")));
				activateButton.setHorizontalTextPosition(4);
				activateButton.setActionCommand(decode(""));
				activateButton.setText(bundle.getString(decode("")));
				activateButton.setToolTipText(bundle.getString(decode("")));
			}
		} else if (event.getActionCommand().equals(decode(""))) {
			// This step shows another card, disables continue again, retargets the activate button
			// and focuses the first box of activationField so the code can be typed at once.
			cardLayout.show(cardPanel, decode(""));
			continueButton.setEnabled(false);
			activateButton.setIcon(IconCache.getIcon(decode("")));
			activateButton.setHorizontalTextPosition(4);
			activateButton.setActionCommand(decode(""));
			activateButton.setText(bundle.getString(decode("")));
			activateButton.setToolTipText(bundle.getString(decode("")));
			activationField.focusFirstField();
		} else if (event.getActionCommand().equals(decode(""))) {
			// On success, the owner closes only after the information dialog (type 1) is
			// dismissed. On failure, isValidActivationCode has already shown its own error, and
			// the window stays open.
			if (isValidActivationCode(activationField.getKey())) {
				JOptionPane.showMessageDialog(this, bundle.getString(decode("")),
						bundle.getString(decode("")), 1);
				owner.hide();
				owner.dispose();
			}
		} else if (event.getActionCommand().equals(decode(""))) {
			// Each form field is checked and possibly reset here; sendActivationRequest reads
			// their trimmed text after these steps.
			if (nameField.getText().trim().equals("")) {
				nameField.setText("");
			}

			if (companyField.getText().trim().equals("")) {
				companyField.setText("");
			}

			if (addressField.getText().trim().equals("")) {
				addressField.setText("");
			}

			if (cityField.getText().trim().equals("")) {
				cityField.setText("");
			}

			if (countryField.getText().trim().equals("")) {
				countryField.setText("");
			}

			if (phoneField.getText().trim().equals("")) {
				phoneField.setText("");
			}

			if (emailField.getText().trim().equals("")) {
				emailField.setText("");
			}

			sendActivationRequest();
		} else if (event.getActionCommand().equals(decode("")) && checkAccess(allowExit) && owner != null) {
			owner.hide();
			owner.dispose();
		}

	}

	/**
	 * Expects at least 24 characters. Characters 0–4 and 10–23 are joined into the key, characters
	 * 5–8 form the date part that is checked first, and character 9 is dropped. For example, a
	 * 24-character code gives 5 + 14 = 19 key characters, and anything after index 23 is ignored.
	 * A shorter code makes substring throw, which lands in the catch and shows the generic error.
	 */
	private boolean isValidActivationCode(String activationCode) {
		try {
			String key = activationCode.substring(0, 5) + activationCode.substring(10, 24);
			// A rejected date part shows its own message and returns false without printing a
			// stack trace.
			if (!LicenseManager.isDateValid(activationCode.substring(5, 9))) {
				JOptionPane.showMessageDialog(null, bundle.getString(decode("")),
						bundle.getString(decode("")), 0);
				return false;
			}

			// The key is checked against the stored serial. A false result is turned into an
			// exception, so this failure shares the catch's logging and error dialog.
			if (!LicenseManager.checkActivationNumber(LicenseManager.getStoredKey(), key, true)) {
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			JOptionPane.showMessageDialog(this, bundle.getString(decode("")), bundle.getString(decode("")),
					0);
			return false;
		}

		return true;
	}

	/**
	 * Posts the form as a URL-encoded body over a blocking connection on the calling thread. It
	 * accepts the reply only if it has the expected prefix and what follows is a valid activation
	 * number for the stored key.
	 */
	private void sendActivationRequest() {
		try {
			if (owner != null) {
				// Cursor 3 is WAIT_CURSOR, shown on the owner during the network call; 0, used
				// later, restores DEFAULT_CURSOR.
				owner.setCursor(new Cursor(3));
			}

			// Each parameter is a decoded prefix plus the trimmed field value, URL-encoded with a
			// decoded charset name, so characters such as & or = in user input are escaped in the
			// body.
			String nameString = decode("") + URLEncoder.encode(nameField.getText().trim(), decode("")) + "";
			String companyString = decode("") + URLEncoder.encode(companyField.getText().trim(), decode("")) + "";
			String addressString = decode("") + URLEncoder.encode(addressField.getText().trim(), decode("")) + "";
			String cityString = decode("") + URLEncoder.encode(cityField.getText().trim(), decode("")) + "";
			String countryString = decode("") + URLEncoder.encode(countryField.getText().trim(), decode("")) + "";
			String phoneString = decode("") + URLEncoder.encode(phoneField.getText().trim(), decode("")) + "";
			String emailString = decode("") + URLEncoder.encode(emailField.getText().trim(), decode("")) + "";
			// Dashes in the stored serial become spaces before encoding, and URLEncoder turns
			// spaces into +, so "AB-CD" is sent as "AB+CD".
			String serialString = decode("")
					+ URLEncoder.encode(LicenseManager.getStoredKey().replace('-', ' '), decode("")) + "";
			// Three system properties are joined into one value, the first two by a space and the
			// third by a decoded separator, and the result is encoded as a single parameter.
			String defaultsString = decode("")
					+ URLEncoder.encode(System.getProperties().getProperty(decode("")) + " " + System.getProperties().getProperty(decode(""))
							+ decode("") + System.getProperties().getProperty(decode("")), decode("")) + "";
			String versionString = decode("") + URLEncoder.encode(Application.version, decode("")) + "";
			String content = nameString + companyString + addressString + cityString + countryString + phoneString
					+ emailString + serialString + defaultsString + versionString + decode("");
			// The endpoint is the string from Application.getPrefsNode() with a decoded suffix
			// appended.
			String server = Application.getPrefsNode() + decode("");
			URL url = new URL(server);
			URLConnection con = url.openConnection();
			// Output must be enabled before getOutputStream is called, and disabling caches keeps
			// the reply from coming out of a cache.
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestProperty(decode(""), decode(""));
			con.setRequestProperty(decode(""), "" + content.length());
			PrintStream output = new PrintStream(con.getOutputStream());
			output.print(content);

			output.flush();
			// The reply is read line by line and joined without separators, so a two-line reply
			// "a" and "b" becomes "ab" before the prefix check.
			BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream()));
			Object line = null;

			String response;
			for (response = ""; (line = input.readLine()) != null; response = response + (String) line) {
			}

			output.close();
			input.close();
			if (owner != null) {
				owner.setCursor(new Cursor(0));
			}

			// A reply without the expected decoded prefix is printed to standard output and then
			// treated as a failure.
			if (!response.startsWith(decode(""))) {
				System.out.println(response);
				throw new Exception();
			}

			// The part after the first three characters, trimmed, is taken as the activation
			// number. For example, a reply of three characters, a space and a 20-character number
			// passes just those 20 characters to the check.
			if (!LicenseManager.checkActivationNumber(LicenseManager.getStoredKey(),
					response.substring(3).trim(), true)) {
				throw new Exception();
			}
		} catch (Exception e) {
			// Any failure, whether in encoding, I/O, the prefix or the number check, resets this
			// panel's cursor and shows one generic error dialog.
			this.setCursor(new Cursor(0));
			JOptionPane.showMessageDialog(this, bundle.getString(decode("")), bundle.getString(decode("")), 0);
			return;
		}

		// Reached only after the returned number is accepted; the owner closes once the
		// information dialog is dismissed.
		JOptionPane.showMessageDialog(null, bundle.getString(decode("")), bundle.getString(decode("")),
				1);
		owner.hide();
		owner.dispose();
	}

	/**
	 * Skips the question only when exit is allowed and a verified key is stored. Otherwise the
	 * user's answer to a confirmation dialog decides.
	 */
	private static boolean checkAccess(boolean allowExit) {
		if (allowExit && LicenseManager.hasKey() && LicenseManager.isVerified()) {
			return true;
		} else {
			return SwingUtils.confirm((JFrame) null, bundle.getString(decode("")), bundle.getString(decode("")))
					? true
					: false;
		}
	}

	/**
	 * Lets the anonymous link listener and the wrapper windows use this same bundle instance.
	 */
	static ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * Gives the two window listeners the same rule as the exit button, so closing the window and
	 * exiting are gated alike.
	 */
	static boolean canProceed(boolean allowExit) {
		return checkAccess(allowExit);
	}

	/**
	 * XORs each character with one of five keys chosen by its index mod 5, so indices 0 and 5
	 * share a key; a 7-character input uses keys k0 to k4, then k0 and k1. XOR undoes itself, so
	 * applying the same table twice restores the input. Each nested class declares its own table,
	 * and a string must be decoded by the class it was encoded for.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		int pending;
		// The pending flag makes the end-of-string test run before each character is changed. A
		// one-character string starts with the flag cleared and changes its only character first;
		// an empty string returns at once.
		if (length == 1) {
			pending = 0;
		} else {
			pending = 1;
		}
		while (true) {
			if (pending != 0) {
				if (index >= length) {
					return new String(chars);
				}
				pending = 0;
				continue;
			}
			char[] target = chars;
			int pos = index;
			while (true) {
				char c = target[pos];
				int key;
				switch (index % 5) {
					case 0:
						key = 45;
						break;
					case 1:
						key = 95;
						break;
					case 2:
						key = 53;
						break;
					case 3:
						key = 51;
						break;
					default:
						key = 32;
						break;
				}
				target[pos] = (char) (c ^ key);
				index++;
				if (length != 0) {
					pending = 1;
					break;
				}
				target = chars;
				pos = length;
			}
		}
	}

	/**
	 * Modal and without an owner frame. The constructor calls show(), which blocks until the
	 * dialog is hidden, so showActivation can dispose it right after construction returns.
	 */
	static class ActivationDialog extends JDialog {
		public ActivationDialog(ActivationPanel2 panel, boolean allowExit) {
			super((JFrame) null, "", true);
			this.setTitle(ActivationPanel2.getBundle().getString(decode("")));
			// 0 is DO_NOTHING_ON_CLOSE, which leaves the close box entirely to
			// ActivationDialogListener; it closes the dialog only if canProceed agrees.
			this.setDefaultCloseOperation(0);
			this.setContentPane(panel);
			panel.setOwner(this);
			this.addWindowListener(new ActivationDialogListener(this, allowExit));
			// Centred by hand. On a 1920x1080 screen the origin is 960 − 320 = 640 across and 540
			// − 240 = 300 down.
			this.setSize(new Dimension(640, 480));
			this.setLocation(this.getToolkit().getScreenSize().width / 2 - this.getSize().width / 2,
					this.getToolkit().getScreenSize().height / 2 - this.getSize().height / 2);
			this.show();
		}

		/**
		 * Same scheme as the outer decode but with its own key table; decode calls inside
		 * ActivationDialog resolve here.
		 */
		private static String decode(String s) {
			char[] chars = s.toCharArray();
			int length = chars.length;
			int index = 0;
			int pending;
			if (length == 1) {
				pending = 0;
			} else {
				pending = 1;
			}
			while (true) {
				if (pending != 0) {
					if (index >= length) {
						return new String(chars);
					}
					pending = 0;
					continue;
				}
				char[] target = chars;
				int pos = index;
				while (true) {
					char c = target[pos];
					int key;
					switch (index % 5) {
						case 0:
							key = 6;
							break;
						case 1:
							key = 48;
							break;
						case 2:
							key = 101;
							break;
						case 3:
							key = 14;
							break;
						default:
							key = 81;
							break;
					}
					target[pos] = (char) (c ^ key);
					index++;
					if (length != 0) {
						pending = 1;
						break;
					}
					target = chars;
					pos = length;
				}
			}
		}
	}

	/**
	 * Non-modal variant used at boot. show() returns immediately, so showActivation polls
	 * isVisible instead of blocking on it.
	 */
	static class ActivationFrame extends JFrame {
		public ActivationFrame(ActivationPanel2 panel, boolean allowExit) {
			super("");
			this.setTitle(ActivationPanel2.getBundle().getString(decode("")));
			this.setIconImage(IconCache.getIcon(decode("")).getImage());
			// DO_NOTHING_ON_CLOSE again, so only ActivationFrameListener, through canProceed, can
			// close the frame from its close box.
			this.setDefaultCloseOperation(0);
			this.setContentPane(panel);
			panel.setOwner(this);
			this.addWindowListener(new ActivationFrameListener(this, allowExit));
			this.setSize(new Dimension(640, 480));
			this.setLocation(this.getToolkit().getScreenSize().width / 2 - this.getSize().width / 2,
					this.getToolkit().getScreenSize().height / 2 - this.getSize().height / 2);
			this.show();
			if (com.obrebex.engine.AppContext.debugEnabled) {
				++LicenseManager.guardFlag;
			}

		}

		/**
		 * Same scheme with this class's own key table; decode calls inside ActivationFrame,
		 * including the title and icon name, resolve here.
		 */
		private static String decode(String s) {
			char[] chars = s.toCharArray();
			int length = chars.length;
			int index = 0;
			int pending;
			if (length == 1) {
				pending = 0;
			} else {
				pending = 1;
			}
			while (true) {
				if (pending != 0) {
					if (index >= length) {
						return new String(chars);
					}
					pending = 0;
					continue;
				}
				char[] target = chars;
				int pos = index;
				while (true) {
					char c = target[pos];
					int key;
					switch (index % 5) {
						case 0:
							key = 1;
							break;
						case 1:
							key = 74;
							break;
						case 2:
							key = 40;
							break;
						case 3:
							key = 107;
							break;
						default:
							key = 75;
							break;
					}
					target[pos] = (char) (c ^ key);
					index++;
					if (length != 0) {
						pending = 1;
						break;
					}
					target = chars;
					pos = length;
				}
			}
		}
	}

}
