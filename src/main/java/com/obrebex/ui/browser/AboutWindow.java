/*
 * Builds a borderless window that shows a green licence-mode banner above a three-row grid of text
 * labels, the first row ending in Application.version. Everything runs from the constructor: it
 * builds the panels, then sizes, centres and shows the window, so creating an instance puts it on
 * screen at once. All label text and layout constraint strings come from decodeString at run time.
 */
package com.obrebex.ui.browser;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class AboutWindow extends JWindow {

    public AboutWindow() {
        JPanel mainPanel = new JPanel( new BorderLayout() );
        mainPanel.setBorder( BorderFactory.createLineBorder( Color.black, 1 ) );
        // Mode label
        JLabel modeLabel = new JLabel( LicenseManager.getMode().getLabel() );
        // The label must be opaque for its green background to be painted; Swing labels are
        // transparent by default.
        modeLabel.setOpaque( true );
        modeLabel.setBackground( Color.green );
        modeLabel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.black ) );
        // BorderLayout throws IllegalArgumentException for any constraint string that is not one
        // of its region names, so the decoded value must name a region.
        mainPanel.add( modeLabel, decodeString("") );
        // Info panel
        JPanel infoPanel = new JPanel( new GridLayout( 3, 1, 6, 6 ) );
        infoPanel.setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
        // - Version label
        infoPanel.add( new JLabel( decodeString("") + Application.version ) );
        infoPanel.add( new JLabel( decodeString("") ) );
        infoPanel.add( new JLabel( decodeString("") ) );
        mainPanel.add( infoPanel, decodeString("") );
    
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( mainPanel, decodeString("") );

        showCentered();
    }
    
	private  void showCentered() {
        // pack() must come first so that getSize() returns the laid-out size used for centring.
        pack();
        // The left edge is half the spare screen width; for example, a 1920-pixel screen and a
        // 400-pixel window give x = (1920 - 400) / 2 = 760.
        setLocation( ( getToolkit().getScreenSize().width - getSize().width ) / 2,
                     ( getToolkit().getScreenSize().height - getSize().height ) / 2 );
        show();
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(String name){
		char[] chars = name.toCharArray();
		int length = chars.length;
		int i = 0;
		// The guard before the do-while makes an empty input skip the loop and come back empty.
		if (i < length) do {
			char key;
			switch(i % 5) {
				case 0 : key = '>';  break;
				case 1 : key = 'S';  break;
				case 2 : key = '|';  break;
				case 3 : key = '1';  break;
				default : key = 'b';
			}
			// The key cycles by index modulo 5, so index 7 uses the case 2 key '|'. XOR is its own
			// inverse, so applying the method twice restores the input.
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}


}
