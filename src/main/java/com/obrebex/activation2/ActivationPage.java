/*
 * Builds a vertical page with a heading, an HTML description whose links open in the browser, and
 * a labelled SerialFieldPanel of four segments of four characters each. The panel is prefilled
 * from LicenseManager's stored key. getSerial returns the dashed text from the panel, and
 * isSerialValid passes that text to LicenseManager.is. Every visible string comes from a resource
 * bundle loaded once for the class in the application's locale.
 */
package com.obrebex.activation2;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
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

public class ActivationPage extends JPanel {

	/**
	 * Static, so getBundle runs during class initialization; if the bundle is missing, the first
	 * use of ActivationPage fails.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(
		readText(""), Application.getStrings().getLocale());

	private SerialFieldPanel serialPanel;

	public ActivationPage() {

		buildUi();
	}

	private void buildUi () {

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		JLabel titleLabel = new JLabel(bundle.getString(
			readText("")));
		titleLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
															 Color.black));
		titleLabel.setFont(Fonts.headingFont);
		titleLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		add(titleLabel);

		add(Box.createRigidArea(new Dimension(0, 5)));

		String description = bundle.getString(
			readText(""));

		JTextPane descriptionPane = new JTextPane();
		descriptionPane.setEditorKit(new HTMLEditorKit());

		StyleSheet styleSheet = ((HTMLEditorKit) descriptionPane.getEditorKit()
								).getStyleSheet();
		// The extra style rule is skipped only when the OS type is 2. Otherwise it is added before
		// the description text is set.
		if (Application.getOsType() != 2) {
			styleSheet.addRule(readText(""));
		}

		descriptionPane.setText(description);
		descriptionPane.setEditable(false);
		descriptionPane.setOpaque(false);
		descriptionPane.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate (HyperlinkEvent event) {

				// Hover events (ENTERED, EXITED) are ignored, and only a click launches the
				// browser.
				if (event.getEventType() !=
					HyperlinkEvent.EventType.ACTIVATED) {
					return;
				}

				// A launch failure of any kind, including a null URL that causes a
				// NullPointerException, is reported in a message dialog and not rethrown.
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
				// index mod 5, so applying the method twice gives the input back.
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
					case 0: c ^= 0x09; break;
					case 1: c ^= 0x48; break;
					case 2: c ^= 0x1c; break;
					case 3: c ^= 0x07; break;
					default: c ^= 0x6c; break;
					}
					buf [off++] = c;
				}

				return new String (buf);
			}
		});

		SwingUtils.fixHeight(descriptionPane);

		descriptionPane.setAlignmentX(JTextPane.LEFT_ALIGNMENT);
		add(descriptionPane);

		add(Box.createRigidArea(new Dimension(0, 17)));

		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));

		JLabel serialLabel = new JLabel(bundle.getString(
			readText("")));
		serialLabel.setFont(Fonts.boldFont);

		lowerPanel.add(serialLabel);

		lowerPanel.add(Box.createRigidArea(new Dimension(5, 0)));

		serialPanel = new SerialFieldPanel(4, 4);
		// setSerial only fills the fields when the stored key is exactly 4*4+3 = 19 characters
		// long. A key of any other length leaves the fields empty.
		serialPanel.setSerial(LicenseManager.getStoredKey());

		lowerPanel.add(serialPanel);

		lowerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

		add(lowerPanel);
		add(Box.createVerticalGlue());
	}

	/**
	 * Checks the text in the fields at call time, in the dashed form getSerial builds, so the
	 * result follows later edits.
	 */
	public boolean isSerialValid () {

		return LicenseManager.is(serialPanel.getSerial());
	}

	public String getSerial () {

		return serialPanel.getSerial();
	}

	// Decodes an obfuscated string constant.
	private static String readText (String text) {
	    
		// Same per-position XOR with its own five constants: the character at index 3 is XORed
		// with 0x59.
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
			case 0: c ^= 0x2f; break;
			case 1: c ^= 0x3f; break;
			case 2: c ^= 0x44; break;
			case 3: c ^= 0x59; break;
			default: c ^= 0x5e; break;
			}
			buf [off++] = c;
		}
	    
		return new String (buf);
	}
}
