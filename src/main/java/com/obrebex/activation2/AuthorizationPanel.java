/*
 * The first wizard card, which asks for the serial key. It shows a heading, an HTML description
 * whose links open in the system browser, and a key field pre-filled with any stored key.
 * ActivationWizard reads the entry through getCode and isCodeValid, and calls reset when it
 * returns to this card. Every text comes from one static bundle, which the hyperlink listener
 * reaches through getMessages.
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

/**
 *  The first panel of the activation assistant, asks for the serial key.
 *
 */
class AuthorizationPanel extends JPanel implements Resettable
{
	/**
	 * The field in which the serial key is entered.
	 */
	private SerialFieldPanel codeField;
	private static ResourceBundle messages = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    
    /**
     * Constructs a new AuthorizationPanel.
     */
    AuthorizationPanel()
    {
        this.buildUi();
    }
        
    /**
     * Builds the UI for this panel.
     */
    private void buildUi()
    {
        // BoxLayout lines children up by their alignmentX, so every child is set to
        // LEFT_ALIGNMENT; mixed values would shift some of them sideways.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        JLabel heading = new JLabel(messages.getString(decode("")));
        heading.setBorder(
            javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        heading.setFont(Fonts.headingFont);
        heading.setAlignmentX(LEFT_ALIGNMENT);
        this.add(heading);
        
        this.add(Box.createRigidArea(new Dimension(0, 5)));
        
        String message = messages.getString(decode(""));
        JTextPane description = new JTextPane();
        // The HTML kit lets the localized message carry markup and links; the extra style rule is
        // skipped when getOsType returns 2.
        description.setEditorKit(new HTMLEditorKit());
        StyleSheet styleSheet = ((HTMLEditorKit) description.getEditorKit())
                .getStyleSheet();
        if (Application.getOsType() != 2)
            styleSheet.addRule(decode(""));
        description.setText(message);
        // The pane must not be editable, because JEditorPane fires hyperlink events only in that
        // state.
        description.setEditable(false);
        description.setOpaque(false);
        description.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                // Only clicks (ACTIVATED) open the link; hover ENTERED and EXITED events are
                // ignored.
                if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
                    return;
                
                try {
                	BrowserLauncher2.openUrl(e.getURL().toString());
                } catch (Exception ex) {
                    // If the browser launch fails, a localized notice appears; its key goes
                    // through the listener's own decode, which hides the panel's decode inside
                    // this anonymous class.
                    JOptionPane
                        .showMessageDialog(null, getMessages().getString(decode("")));
                }
            }

            /**
             * Decodes an obfuscated string constant.
             */
            private String decode(String str)
            {
                char[] chars = str.toCharArray();
                int i = 0;
                if (i < chars.length) do
                {
                    switch (i % 5)
                    {
                    case 0:
                        chars[i] ^= '\026';
                        break;
                    case 1:
                        chars[i] ^= '\037';
                        break;
                    case 2:
                        chars[i] ^= 'L';
                        break;
                    case 3:
                        chars[i] ^= 'A';
                        break;
                    default:
                        chars[i] ^= '[';
                    }
                    i++;
                }
                while (i < chars.length);
                return new String(chars);
            }
        });
        SwingUtils.fixHeight(description);
        description.setAlignmentX(LEFT_ALIGNMENT);
        this.add(description);
        
        this.add(Box.createRigidArea(new Dimension(0, 17)));
        
        JPanel keyPanel = new JPanel();
        keyPanel.setLayout(new BoxLayout(keyPanel, BoxLayout.X_AXIS));
        JLabel keyLabel = new JLabel(messages.getString(decode("")));
        keyLabel.setFont(Fonts.boldFont);
        keyPanel.add(keyLabel);
        keyPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        codeField = new SerialFieldPanel(4, 4);
        // Pre-filling with the stored key means a reopened wizard shows the key entered earlier.
        codeField.setSerial(LicenseManager.getStoredKey());
        keyPanel.add(codeField);
        keyPanel.setAlignmentX(LEFT_ALIGNMENT);
        this.add(keyPanel);

        // Glue takes up the spare height so the content stays at the top of the card.
        this.add(Box.createVerticalGlue());
    }

    /**
     * Returns whether the entered code is a well-formed key.
     */
    public boolean isCodeValid() {
        // A well-formedness check only; it does not confirm activation.
        return LicenseManager.is(codeField.getSerial());
    }
    
    public String getCode() {
        return codeField.getSerial();
    }

    public void reset() {
        // Reset only moves focus back to the key field and keeps whatever was typed.
        codeField.requestFocus();
    }
    
    /**
     * Returns the <code>ResourceBundle</code> which is used to localize the
     * panel.
     *
     * @return The bundle used to localize the panel.
     */
    static ResourceBundle getMessages()
    {
        return messages;
    }

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(String str)
	{
		// Five-key XOR cycling by index modulo 5, with this class's key characters; an inverse of
		// itself.
		char[] chars = str.toCharArray();
		int i = 0;
		if (i < chars.length) do
		{
			switch (i % 5)
			{
			case 0:
				chars[i] ^= 'z';
				break;
			case 1:
				chars[i] ^= '1';
				break;
			case 2:
				chars[i] ^= '\005';
				break;
			case 3:
				chars[i] ^= '=';
				break;
			default:
				chars[i] ^= '\005';
			}
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}
}
