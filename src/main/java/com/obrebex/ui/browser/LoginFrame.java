/*
 * Shows a login frame that collects a user name and password and keeps OK disabled until both hold
 * non-blank text. Pressing OK, or Enter through the default button, URL-encodes both values into
 * form data and posts it to a URL. It then reads the whole reply and accepts it only when the
 * reply begins with an expected prefix. On success it stores the trimmed user name in Preferences,
 * sets result to 1 and hides the frame. Cancel sets result to -1 instead. The stored name is
 * loaded back into the user field when a later instance is built.
 */
package com.obrebex.ui.browser;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;

import java.awt.BorderLayout;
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
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LoginFrame extends JFrame implements ActionListener {

    /**
     * Localised strings for every caption and message, loaded for the application's current
     * locale.
     */
    private ResourceBundle bundle;
    /**
     * Stays 0 until the frame closes itself: -1 after Cancel and 1 after an accepted reply. A
     * rejected reply or an error leaves it at 0 and the frame visible.
     */
    public int result = 0;
    private JTextField userField;
    private JPasswordField passwordField;
    private JButton okButton;

    public LoginFrame () {
        super();
        final boolean verbose = AppContext.debugEnabled;
        bundle = ResourceBundle.getBundle( decodeString(""),
                                           Application.getStrings().getLocale() );
        setTitle( bundle.getString( decodeString("") ) );

        JPanel mainPanel = new JPanel( new BorderLayout( 24, 24 ) );
        mainPanel.setBorder( BorderFactory.createEmptyBorder( 24, 24, 24, 24 ) );

        // Main Label
        JLabel mainLabel = new JLabel( bundle.getString( decodeString("") ) );
        mainPanel.add( mainLabel, decodeString("") );

        // Middle panel
        JPanel middlePanel = new JPanel( new BorderLayout( 24, 24 ) );

        // - Labels
        JPanel labelsPanel = new JPanel( new GridLayout( 2, 1, 6, 6 ) );
        labelsPanel.add( new JLabel( bundle.getString( decodeString("") ) ) );
        labelsPanel.add( new JLabel( bundle.getString( decodeString("") ) ) );
        middlePanel.add( labelsPanel, decodeString("") );

        // - Fields
        JPanel fieldsPanel = new JPanel( new GridLayout( 2, 1, 6, 6 ) );
        // -- User field
        userField = new JTextField( 10 );
        userField.setMargin( new Insets( 1, 3, 1, 3 ) );
        // Every edit to the user field's document re-checks the OK button. changedUpdate also
        // covers attribute-only changes.
        userField.getDocument().addDocumentListener( new DocumentListener() {
            public void insertUpdate( DocumentEvent e ) {
                refreshOkButton();
            }
            public void removeUpdate( DocumentEvent e ) {
                refreshOkButton();
            }
            public void changedUpdate( DocumentEvent e ) {
                refreshOkButton();
            }
        } );
        fieldsPanel.add( userField );

        // -- Password field
        passwordField = new JPasswordField( 10 );
        passwordField.setMargin( new Insets( 1, 3, 1, 3 ) );
        passwordField.getDocument().addDocumentListener( new DocumentListener() {
            public void insertUpdate( DocumentEvent e ) {
                refreshOkButton();
            }
            public void removeUpdate( DocumentEvent e ) {
                refreshOkButton();
            }
            public void changedUpdate( DocumentEvent e ) {
                refreshOkButton();
            }
        } );
        fieldsPanel.add( passwordField );

        middlePanel.add( fieldsPanel, decodeString("") );

        mainPanel.add( middlePanel, decodeString("") );

        // Bottom panel
        JPanel buttonsPanel = new JPanel( new GridLayout( 1, 3, 6, 6 ) );
        buttonsPanel.add( new JLabel( "" ) );
        // Cancel button
        JButton cancelButton = new JButton( bundle.getString( decodeString("") ) );
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Cancel skips the network call and Preferences and only records -1 before hiding.
                result = -1;
                hide();
            }
        } );
        buttonsPanel.add( cancelButton );
        okButton = new JButton( bundle.getString( decodeString("") ) );
        // OK starts disabled. Filling in the saved user name further down fires the listener, but
        // the empty password keeps OK disabled.
        okButton.setEnabled( false );
        okButton.addActionListener( this );
        buttonsPanel.add( okButton );

        mainPanel.add( buttonsPanel, decodeString("") );

        setContentPane( mainPanel );
        // Enter in either field triggers OK only while it is enabled.
        getRootPane().setDefaultButton( okButton );

        // Set initial fields states
        Preferences prefs = Preferences.userRoot().node( Application.getPrefsPath() + decodeString("") );
        // With nothing stored, the default empty byte array leaves the field empty. The bytes are
        // turned back into text with the platform charset, the same one getBytes uses when saving.
        userField.setText( new String( prefs.getByteArray( decodeString(""), "".getBytes() ) ) );

        pack();
        // The frame is centred using the size set by pack(), e.g. (1280 - 320) / 2 = 480 on a
        // 1280-pixel-wide screen.
        setLocation( ( getToolkit().getScreenSize().width - getSize().width ) / 2,
                     ( getToolkit().getScreenSize().height - getSize().height ) / 2 );

        show();
        if ( verbose )
            AppContext.debugEnabled = !AppContext.debugEnabled;
    }



    /**
     * Both checks trim first, so a field holding only spaces, such as "   ", counts as empty and
     * disables OK.
     */
    private void refreshOkButton() {
        if ( userField.getText().trim().equals( "" ) ) {
            okButton.setEnabled( false );
            return;
        }
        // The password is trimmed only for this check. actionPerformed sends it untrimmed.
        if ( (new String( passwordField.getPassword() ) ).trim().equals( "" ) ) {
            okButton.setEnabled( false );
            return;
        }
        okButton.setEnabled( true );
    }


    /**
     * Runs on the event dispatch thread, so the window does not repaint until the reply arrives or
     * an exception ends the request. The wait cursor is reset on each of the three exit paths.
     */
    public void actionPerformed( ActionEvent e ) {
        boolean verbose = AppContext.debugEnabled;
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        String postData = null;
        String responseData = null;
        try {
            // Post the credentials as form data and read the reply
            postData = decodeString("") +
                               URLEncoder.encode( userField.getText().trim(), decodeString("") ) +
                               "" + decodeString("") +
                               URLEncoder.encode( new String( passwordField.getPassword() ), decodeString("") ) +
                               "" + decodeString("");
            URL url = new URL( decodeString("") );
            URLConnection connection = url.openConnection();
            // Output must be enabled before getOutputStream, or the connection refuses to send a
            // body.
            connection.setDoOutput( true );
            connection.setDoInput( true );
            connection.setUseCaches( false );
            connection.setRequestProperty( decodeString(""), decodeString("") );
            // URLEncoder output is pure ASCII, so the character count equals the byte count sent.
            connection.setRequestProperty( decodeString(""), "" + postData.length() );
            PrintStream outputStream = new PrintStream ( connection.getOutputStream() );
            outputStream.print( postData );
            outputStream.flush();
            // Reading the input stream completes the request and throws if the server answers with
            // an error status, which sends control to the catch block.
            BufferedReader inputStream = new BufferedReader ( new InputStreamReader ( connection.getInputStream() ) );
            String responseLine = null;
            responseData = "";
            // Lines are joined with no separator, so a two-line reply "a" and "b" becomes "ab"
            // before the prefix check.
            while ( ( responseLine = inputStream.readLine() ) != null ) {
                responseData += responseLine;
                if ( verbose )
                    break;
            }
            // Streams are only closed once the whole reply was read
            if ( responseLine == null ) {
                outputStream.close();
                inputStream.close();
            }
            // A reply without the expected prefix shows a message and returns before anything is
            // saved. result stays 0 and the frame stays open for another try.
            if ( !responseData.startsWith( "" ) ) {
                setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
                JOptionPane.showMessageDialog( this, bundle.getString( decodeString("") ) );
                return;
            }

        } catch ( Exception ex ) {
            setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
            JOptionPane.showMessageDialog( this, bundle.getString( decodeString("") ) );
            return;
        }
        setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
        Preferences prefs = Preferences.userRoot().node( Application.getPrefsPath() + decodeString("") );
        // The name is saved only after an accepted reply, as bytes in the platform charset.
        prefs.putByteArray( decodeString(""), userField.getText().trim().getBytes() );
        result = 1;
        hide();
    }



    // XORs each character with a repeating five-value key
    private static String decodeString(String name){
		char[] chars = name.toCharArray();
		int length = chars.length;
		int i = 0;
		// Empty input skips the loop and is returned empty.
		if (i < length) do {
			char key;
			switch(i % 5) {
				case 0 : key = '5';  break;
				case 1 : key = 'A';  break;
				case 2 : key = ']';  break;
				case 3 : key = (char)127;  break;
				default : key = '{';
			}
			// Each character is XORed with the key chosen by its index modulo 5. Index 3 uses the
			// control character 127, and applying the method twice gives back the input.
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}


}
