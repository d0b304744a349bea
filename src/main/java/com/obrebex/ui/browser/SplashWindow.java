/*
 * Builds and shows a borderless startup window: a green licence-mode banner at the top and a
 * three-row grid of text below it, the first row ending in Application.version. The constructor
 * builds the panels, then sizes, centres and shows the window, so constructing an instance makes
 * it visible. All displayed text comes from decodeString, while the layout regions use
 * BorderLayout's named constants.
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

public class SplashWindow extends JWindow {

    public SplashWindow() {
        JPanel mainPanel = new JPanel( new BorderLayout() );
        mainPanel.setBorder( BorderFactory.createLineBorder( Color.black, 1 ) );
        // Mode label
        JLabel modeLabel = new JLabel( LicenseManager.getMode().getLabel() );
        // Opacity is needed for the green background to be painted behind the licence mode text.
        modeLabel.setOpaque( true );
        modeLabel.setBackground( Color.green );
        // The matte border draws only a one-pixel bottom line, separating the banner from the
        // grid.
        modeLabel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.black ) );
        mainPanel.add( modeLabel, BorderLayout.NORTH );
        // Info panel
        JPanel infoPanel = new JPanel( new GridLayout( 3, 1, 6, 6 ) );
        infoPanel.setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
        // - Version label
        infoPanel.add( new JLabel( decodeString("") + Application.version ) );
        infoPanel.add( new JLabel( decodeString("") ) );
        infoPanel.add( new JLabel( decodeString("") ) );
        mainPanel.add( infoPanel, BorderLayout.CENTER );
        
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( mainPanel, BorderLayout.CENTER );

        showCentered();
    }
    
   	private  void showCentered() {
        // pack() runs before centring because the centring maths reads the packed size.
        pack();
        // For example, a 768-pixel-high screen and a 200-pixel-high window give y = (768 - 200) /
        // 2 = 284.
        setLocation( ( getToolkit().getScreenSize().width - getSize().width ) / 2,
                     ( getToolkit().getScreenSize().height - getSize().height ) / 2 );
        show();
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(String name){
		char[] chars = name.toCharArray();
		int length = chars.length;
		int i = 0;
		// The if guard lets an empty string skip the do-while and return empty.
		if (i < length) do {
			char key;
			switch(i % 5) {
				case 0 : key = (char)3;  break;
				case 1 : key = (char)91;  break;
				case 2 : key = (char)16;  break;
				case 3 : key = (char)107;  break;
				default : key = (char)69;
			}
			// The key cycles by index modulo 5 through the five values above, so index 5 reuses
			// key 3. XOR restores the input when applied twice.
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}
}
