/*
 * Hosts an ActivationWizard in a 640 by 480 top-level frame centred on the screen, with a title
 * from the bundle and an icon from IconCache. The close box only hides and disposes the frame when
 * wizard.canFinish() returns true. Unlike a modal dialog, show() returns at once, so the
 * constructor ends while the frame is still open.
 */
package com.obrebex.activation2;

import com.obrebex.Application;
import com.obrebex.tools.IconCache;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JFrame;

class ActivationFrame extends JFrame {

	private static ResourceBundle bundle = ResourceBundle.getBundle(
		readText(""), Application.getStrings().getLocale());

    ActivationFrame (final ActivationWizard wizard) {

		// An empty placeholder title; the localized title replaces it on the next line.
		super("");

		setTitle(bundle.getString(readText("")));

		setIconImage(IconCache.getIcon(readText("")).getImage());

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		setContentPane(wizard);

		addWindowListener(new WindowAdapter() {

				public void windowClosing (WindowEvent evt) {

					if (wizard.canFinish ()) {
						hide();
						dispose();
					}
				}
		});

		setSize(new Dimension(640, 480));
		// The size is set before centring because the offset uses getSize(): on a 1280x1024 screen
		// the frame lands at (320, 272).
		setLocation(
			getToolkit().getScreenSize().width / 2 - getSize().width / 2,
			getToolkit().getScreenSize().height / 2 - getSize().height / 2);

		show();
    }

	// Decodes an obfuscated string constant.
	private static String readText (String text) {
	    
		// Each character is XORed with one of five constants chosen by its position mod 5.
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
			case 0: c ^= 0x08; break;
			case 1: c ^= 0x5d; break;
			case 2: c ^= 0x0a; break;
			case 3: c ^= 0x22; break;
			default: c ^= 0x34; break;
			}
			buf [off++] = c;
		}
	    
		return new String (buf);
	}
}
