/*
 * Feedback form with name and email fields and a message area, prefilled from and written back to
 * the owner's settings, plus buttons to clear the message and to send. The UI is built lazily by
 * init, which runs its body once, and saveSettings does nothing before that. Sending first
 * validates the inputs, then URL-encodes the application version, four system properties and the
 * three inputs into one body, writes it to a URLConnection and reports success or failure in the
 * host's coloured log.
 */
package com.obrebex.gui.dialog2;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.text.BaseTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class FeedbackPanel
		extends JPanel
		implements ActionListener
{
	/**
	 * Localized strings for this panel, loaded in the constructor with the application's current
	 * locale.
	 */
	private ResourceBundle bundle;
	private AppContext owner;
	/**
	 * Set after the first buildUi; guards against building twice and against saving fields that do
	 * not exist yet.
	 */
	private boolean initialized = false;
	private BaseTextField nameField;
	private BaseTextField emailField;
	private JTextArea messageArea;

	FeedbackPanel(AppContext owner)
	{
		this.owner = owner;
		// Loading here means a missing bundle makes the constructor fail with
		// MissingResourceException rather than init.
		this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
	}

	public void init()
	{
		// Calls after the first do nothing, so the fields keep whatever the user has typed.
		if (!this.initialized)
		{
			buildUi();

			this.initialized = true;
		}
	}

	private void buildUi()
	{
		setLayout(new BorderLayout(24, 24));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 24));

		JPanel centerPanel = new JPanel(new BorderLayout(12, 12));
		JPanel northPanel = new JPanel(new BorderLayout(12, 12));

		// Three label rows beside three field rows; the third field slot holds an empty label so
		// both grids have matching rows and each caption lines up with its field.
		JPanel labelPanel = new JPanel(new GridLayout(3, 1, 12, 12));
		labelPanel.add(new JLabel(this.bundle
				.getString(decode(""))));
		labelPanel.add(new JLabel(this.bundle
				.getString(decode(""))));
		labelPanel.add(new JLabel(this.bundle
				.getString(decode(""))));

		northPanel.add(labelPanel, BorderLayout.WEST);

		JPanel fieldPanel = new JPanel(new GridLayout(3, 1, 12, 12));
		this.nameField = new BaseTextField();
		fieldPanel.add(this.nameField);

		this.emailField = new BaseTextField();
		fieldPanel.add(this.emailField);

		JLabel dummyLabel = new JLabel("");
		fieldPanel.add(dummyLabel);

		northPanel.add(fieldPanel, BorderLayout.CENTER);

		centerPanel.add(northPanel, BorderLayout.NORTH);

		this.messageArea = new JTextArea();
		this.messageArea.setMargin(new Insets(6, 6, 6, 6));
		this.messageArea.setLineWrap(true);
		this.messageArea.setWrapStyleWord(true);
		centerPanel.add(new JScrollPane(this.messageArea), BorderLayout.CENTER);

		// Five equal cells with the first three blank, which pushes clear and OK into the two
		// rightmost slots.
		JPanel buttonPanel = new JPanel(new GridLayout(1, 5, 6, 6));

		buttonPanel.add(new JLabel(""));
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(new JLabel(""));

		JButton clearButton = new JButton(this.bundle
				.getString(decode("")),
				IconCache.getIcon(decode("")));
		clearButton
				.setToolTipText(this.bundle.getString(
						decode("")));
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clearing goes through a confirmation dialog and never touches the name or email.
				FeedbackPanel.this.confirmClear();
			}
		});
		buttonPanel.add(clearButton);

		JButton okButton = new JButton(this.bundle
				.getString(decode("")),
				IconCache.getIcon(
						decode("")));
		okButton
				.setToolTipText(this.bundle.getString(
						decode("")));
		// The panel itself handles OK through actionPerformed, which validates before sending.
		okButton.addActionListener(this);
		buttonPanel.add(okButton);

		add(new JLabel(this.bundle
				.getString(decode(""))),
				BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// Title, author and notes in the owner's settings hold name, email and message;
		// saveSettings writes the same three back.
		this.nameField.setText(this.owner.data
				.getSettings().getTitle());
		this.emailField.setText(this.owner.data
				.getSettings().getAuthor());
		this.messageArea.setText(this.owner.data
				.getSettings().getNotes());
	}

	private void confirmClear()
	{
		String[] substs = new String[2];
		substs[0] = Application.getStrings()
				.getString(decode(""));
		substs[1] = Application.getStrings()
				.getString(decode(""));

		// Option type 0 is YES_NO_OPTION and message type 3 is QUESTION_MESSAGE; the two localized
		// choices replace the default buttons.
		int value = JOptionPane.showOptionDialog(null, this.bundle
				.getString(decode("")), this.bundle
				.getString(decode("")), 0, 3, null, substs, substs[0]);

		// Only index 0, the first choice, clears; the second choice or closing the dialog (which
		// returns -1) keeps the message.
		if (value != 0)
		{
			return;
		}
		this.messageArea.setText("");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!validateInput())
		{
			return;
		}
		sendFeedback();
	}

	private boolean validateInput()
	{
		// Collects a localized header plus one line per missing field so the user sees every
		// problem in one error.
		StringBuffer sb = new StringBuffer();
		boolean okay = true;

		sb.append(this.bundle
				.getString(decode("")));

		// An empty name does not block sending; it is filled with a default text instead.
		if (this.nameField.getText().trim().equals(""))
		{
			this.nameField.setText(decode(""));
		}

		// Email and message are checked in this order, so when both are empty focus ends on the
		// message area.
		if (this.emailField.getText().trim().equals(""))
		{
			sb.append(this.bundle
					.getString(decode("")));
			this.emailField.requestFocus();
			okay = false;
		}
		if (this.messageArea.getText().trim().equals(""))
		{
			sb.append(this.bundle
					.getString(decode("")));
			this.messageArea.requestFocus();
			okay = false;
		}
		if (!okay)
		{
			sb.append(decode(""));
			this.owner.getHost().showError(sb.toString());
			return false;
		}
		return true;
	}

	private void sendFeedback()
	{
		try
		{
			// Cursor type 3 is WAIT_CURSOR; both the success path and the catch set it back to 0,
			// DEFAULT_CURSOR.
			this.owner.getHost().setCursor(new Cursor(3));

			StringBuilder postData = new StringBuilder();

			// Each parameter is a fixed prefix plus a URL-encoded value; system properties default
			// to an empty string, so a missing property sends an empty value instead of failing.
			String param = decode("") +
					URLEncoder.encode(
							Application.version,
							decode("")) +
					"";
			String platformInfoParam = decode("") +
					URLEncoder.encode(
							System.getProperties().getProperty(
									decode(""), ""),
							decode("")) +
					"";
			String platformInfoParam2 = decode("") +
					URLEncoder.encode(
							System.getProperties().getProperty(
									decode(""), ""),
							decode("")) +
					"";
			String platformInfoParam3 = decode("") +
					URLEncoder.encode(
							System.getProperties().getProperty(
									decode(""), ""),
							decode("")) +
					"";
			String platformInfoParam4 = decode("") +
					URLEncoder.encode(
							System.getProperties().getProperty(
									decode(""), ""),
							decode("")) +
					"";
			String nameParam = decode("") +
					URLEncoder.encode(
							this.nameField.getText().trim(),
							decode("")) +
					"";
			String emailParam = decode("") +
					URLEncoder.encode(
							this.emailField.getText().trim(),
							decode("")) +
					"";
			String messageParam = decode("") +
					URLEncoder.encode(
							this.messageArea.getText().trim(),
							decode(""));

			postData.append(param);
			postData.append(platformInfoParam);
			postData.append(platformInfoParam2);
			postData.append(platformInfoParam3);
			postData.append(platformInfoParam4);
			postData.append(nameParam);
			postData.append(emailParam);
			postData.append(messageParam);
			postData.append(decode(""));

			String data = postData.toString();

			// The target address is Application.getPrefsNode() turned into text with a fixed
			// suffix appended; a malformed result throws and ends in the catch below.
			URL url = new URL(Application.getPrefsNode() + decode(""));
			URLConnection urlConn = url.openConnection();

			// Output must be enabled before getOutputStream, and caching is off so every send
			// reaches the server.
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);

			urlConn.setRequestProperty(decode(""),
					decode(""));
			urlConn.setRequestProperty(decode(""),
					data.length() + "");

			PrintStream ps = new PrintStream(urlConn.getOutputStream());
			ps.print(data);
			ps.flush();

			// Reading the response makes the exchange complete, and a failure there lands in the
			// catch; the line read is discarded.
			BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			rd.readLine();
			rd.close();

			this.owner.getHost().setCursor(new Cursor(0));

			this.owner.getHost().logColoredMessage(this.bundle
					.getString(decode("")), new Color(
							0, 102, 0));

			// The message is cleared only after success, so a failed send keeps the text for
			// another try.
			this.messageArea.setText("");
		}
		catch (Exception ex)
		{
			// Any exception, including encoding, connection and I/O errors, restores the cursor
			// and logs a localized failure in dark red instead of propagating.
			this.owner.getHost().setCursor(new Cursor(0));
			this.owner
					.getHost()
					.logColoredMessage(
							this.bundle
									.getString(decode("")),
							new Color(
									102, 0, 0));
		}
	}

	/**
	 * Stores the raw field texts without trimming, so what is saved matches what init shows next
	 * time.
	 */
	public void saveSettings()
	{
		if (!this.initialized)
		{
			return;
		}

		this.owner.data.getSettings()
				.setTitle(this.nameField.getText());
		this.owner.data.getSettings()
				.setAuthor(this.emailField.getText());
		this.owner.data.getSettings()
				.setNotes(this.messageArea.getText());
	}

	// Restores an obfuscated string constant.
	private static String decode(String s)
	{
		// Each character is XORed with a key picked by its index modulo 5; as XOR undoes itself,
		// the same routine maps text both ways.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 53;
				break;
			case 1:
				key = 70;
				break;
			case 2:
				key = 84;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 78;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
