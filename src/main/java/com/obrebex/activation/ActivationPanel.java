/*
 * Builds a vertical activation panel with a heading, an HTML description whose links open in the
 * browser, and a row holding a label and a key entry field prefilled with LicenseManager's stored
 * key. Callers read the entered key through getSerial and ask LicenseManager whether it passes
 * through isSerialValid. All user text comes from one resource bundle in the application's locale,
 * and readText produces the bundle name, the keys and the style rule.
 */
package com.obrebex.activation;

import com.obrebex.Application;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.BrowserLauncher2;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class ActivationPanel extends JPanel {

	/**
	 * Loaded when the class is initialized, so a missing bundle makes getBundle throw and that
	 * initialization fail, not a later method call.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(
		readText(""), Application.getStrings().getLocale());

	private KeyEntryPanel serialPanel;

	public ActivationPanel() {

		buildUi ();
	}

	private void buildUi () {

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		JLabel titleLabel = new JLabel(bundle.getString(
			readText("")));
		titleLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
															 Color.black));
		titleLabel.setFont(Fonts.headingFont);
		titleLabel.setAlignmentX(LEFT_ALIGNMENT);
		add(titleLabel);

		add(Box.createRigidArea(new Dimension(0, 5)));

		String description = bundle.getString(
			readText(""));

		JTextPane descriptionPane = new JTextPane();
		descriptionPane.setEditorKit(new HTMLEditorKit());

		StyleSheet styleSheet = ((HTMLEditorKit) descriptionPane.getEditorKit()
								).getStyleSheet();
		// The style rule is added for every OS type except 2, and it is added before setText fills
		// the pane.
		if (Application.getOsType() != 2) {
			styleSheet.addRule(readText(""));
		}

		descriptionPane.setText(description);
		descriptionPane.setEditable(false);
		descriptionPane.setOpaque(false);
		descriptionPane.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate (HyperlinkEvent event) {

				// Only a click (ACTIVATED) opens a URL; the ENTERED and EXITED hover events return
				// here.
				if (event.getEventType() !=
					HyperlinkEvent.EventType.ACTIVATED) {
					return;
				}

				// Any failure to launch the browser becomes a message dialog. That includes a link
				// without a URL, whose null getURL() throws a NullPointerException that is caught
				// here.
				try {
					BrowserLauncher2.openUrl(event.getURL().toString());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, bundle.getString(
						readLinkText("")));
				}
			}

			// Decodes an obfuscated string constant of this listener.
			private String readLinkText (String text) {

				// Each character is XORed with one of the five constants below, picked by its
				// index mod 5, so index 0 and index 5 share a key. Applying the method twice
				// returns the input.
				char[] buf = text.toCharArray();
				boolean done = false;
				int off = 0;

				while ( !done ) {
					if (off >= buf.length) {
						done = true;
						continue;
					}
					int code = (int) buf [off];
					char c = (char) code;
					switch (off % 5) {
					case 0: c ^= 0x66; break;
					case 1: c ^= 0x0f; break;
					case 2: c ^= 0x04; break;
					case 3: c ^= 0x40; break;
					default: c ^= 0x17; break;
					}
					buf [off++] = c;
				}

				return new String (buf);
			}
		});

		SwingUtils.fixHeight(descriptionPane);

		descriptionPane.setAlignmentX(LEFT_ALIGNMENT);
		add(descriptionPane);

		add(Box.createRigidArea(new Dimension(0, 17)));

		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));

		JLabel serialLabel = new JLabel(bundle.getString(
			readText("")));
		serialLabel.setFont(Fonts.boldFont);

		lowerPanel.add(serialLabel);

		lowerPanel.add(Box.createRigidArea(new Dimension(5, 0)));

		// The key shown here is the one LicenseManager has stored. What the user types afterwards
		// lives only in serialPanel until a caller reads it.
		serialPanel = new KeyEntryPanel(4, 4);
		serialPanel.setKey(LicenseManager.getStoredKey());

		lowerPanel.add(serialPanel);

		lowerPanel.setAlignmentX(LEFT_ALIGNMENT);

		add(lowerPanel);
		add(Box.createVerticalGlue());
	}

	/**
	 * The result is worked out from the text in the field at call time and is not cached, so it
	 * follows later edits.
	 */
	public boolean isSerialValid () {

		return LicenseManager.is(serialPanel.getKey());
	}

	public String getSerial () {

		return serialPanel.getKey();
	}

	// Decodes an obfuscated string constant.
	private static String readText (String text) {
	    
		// Uses the same per-position XOR as readLinkText with its own five constants. For example,
		// the character at index 7 uses 7 mod 5 = 2 and is XORed with 0x23.
		char[] buf = text.toCharArray();
		boolean done = false;
		int off = 0;
	    
		while ( !done ) {
			if (off >= buf.length) {
				done = true;
				continue;
			}
			int code = (int) buf [off];
			char c = (char) code;
			switch (off % 5) {
			case 0: c ^= 0x7d; break;
			case 1: c ^= 0x22; break;
			case 2: c ^= 0x23; break;
			case 3: c ^= 0x40; break;
			default: c ^= 0x7e; break;
			}
			buf [off++] = c;
		}
	    
		return new String (buf);
	}
}
