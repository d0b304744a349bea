/*
 * Keeps a settings dialog's value label in step with a component that fires change events. It
 * reads the current value through SettingsDialog.getBundle and takes its strings from the object
 * SettingsDialog.getValueLabel returns. Values 0 and 1 get fixed texts, and any other value is
 * formatted into a message pattern. decodeString supplies the resource keys.
 */
package com.obrebex.ui.browser;

import com.obrebex.engine.AppContext;
import java.text.MessageFormat;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ProgressListener implements ChangeListener {

    /**
     * The dialog whose valueLabel field is rewritten on every event.
     */
    private final SettingsDialog settingsDialog;
    
    ProgressListener( SettingsDialog settingsDialog_ ) {
        settingsDialog = settingsDialog_;
    }
    
    public void stateChanged( ChangeEvent e ) {
        boolean verbose = AppContext.debugEnabled;
        // When AppContext.debugEnabled is set, this branch does not return, and the general
        // formatted text below overwrites the fixed one.
        if ( SettingsDialog.getBundle(settingsDialog).getValue() == 0 ) {
            settingsDialog.valueLabel.setText( SettingsDialog.getValueLabel(settingsDialog).getString( decodeString("") ) );
            if ( !verbose ) return;
        }
        if ( SettingsDialog.getBundle(settingsDialog).getValue() == 1 ) {
            settingsDialog.valueLabel.setText( SettingsDialog.getValueLabel(settingsDialog).getString( decodeString("") ) );
            if ( !verbose ) return;
        }
        // MessageFormat fills the pattern's index-0 argument with the value, so a value of 5
        // places 5 in the text.
        Object[] arguments = {new Integer( SettingsDialog.getBundle(settingsDialog).getValue() )};
        settingsDialog.valueLabel.setText( MessageFormat.format( SettingsDialog.getValueLabel(settingsDialog).getString( decodeString("") ), arguments ) );

    }
    // XORs each character with a repeating five-value key
    private static String decodeString(String name){
		char[] chars = name.toCharArray();
		int length = chars.length;
		int i = 0;
		// An empty key string skips the loop and decodes to an empty string.
		if (i < length) do {
			char key;
			switch(i % 5) {
				case 0 : key = 'A';  break;
				case 1 : key = 'Z';  break;
				case 2 : key = ',';  break;
				case 3 : key = '0';  break;
				default : key = '!';
			}
			// The key is chosen by index modulo 5, so index 6 uses the case 1 key 'Z'.
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
