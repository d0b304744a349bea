/*
 * Asks the user for a directory, saves the current project into it through the ProjectManager
 * singleton and reports the outcome in message dialogs. The resource bundle for dialog texts is
 * loaded once per instance for the application's locale, and every bundle name, key and property
 * name passes through decode first.
 */
package com.obrebex.ui.action;

import com.obrebex.Application;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.engine.AppContext;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveFileAction implements ActionListener {

	private AppContext screen;
	private ResourceBundle bundle;

	public SaveFileAction(AppContext screen) {
		// With AppContext.debugEnabled set, each new instance adds one to the shared
		// EditCellAction.editCount counter.
		int count = EditCellAction.editCount;
		bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		this.screen = screen;
		if (AppContext.debugEnabled) {
			count++;
			EditCellAction.editCount = count;
		}
	}

    public void actionPerformed(ActionEvent evt) {
    	// The counter is read at click time and decides below whether a successful save ends after
    	// one dialog.
    	int count = EditCellAction.editCount;
        JFileChooser fc = new JFileChooser(new File(System.getProperties().getProperty(decode(""), "")));
        fc.setApproveButtonText(bundle.getString(decode("")));
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle(bundle.getString(decode("")));
        int returnVal = fc.showSaveDialog(null);
        // Cancel, closing the dialog or an error result ends the action with nothing saved.
        if (returnVal != JFileChooser.APPROVE_OPTION) {return;}
        if (fc.getSelectedFile() == null) return;
        // The wait cursor stays on the host for the whole blocking saveTo call.
        screen.getHost().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        boolean ok = ProjectManager.getInstance().saveTo(fc.getSelectedFile());
        screen.getHost().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // On success the first message shows; with a zero counter that is all, otherwise
        // debugEnabled flips and the second message also shows. On failure only the second message
        // shows.
        if (ok) {
            JOptionPane.showMessageDialog(screen.getHost(), bundle.getString(decode("")));
            if (count == 0) {
                return;
            }
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
        JOptionPane.showMessageDialog(screen.getHost(), bundle.getString(decode("")));
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String s) {
        // Each character is XORed in place with the key for its index modulo 5, so index 7 uses
        // key 66; running the method again on its output restores the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd;
        if (length == 1) {
            checkEnd = 0;
        } else {
            checkEnd = 1;
        }
        while (true) {
            if (checkEnd != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                checkEnd = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char c = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 10;
                        break;
                    default:
                        key = 65;
                        break;
                }
                target[position] = (char) (c ^ key);
                index++;
                if (length != 0) {
                    checkEnd = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }

}
