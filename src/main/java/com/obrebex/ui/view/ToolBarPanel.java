/*
 * Builds a toolbar row: a fixed toolbar on the west with three command buttons and cut, copy and
 * paste editor actions, and a center slot that holds a swappable toolbar. The center normally
 * shows an empty default toolbar; showContent or showToolBar replace it, and hideContent or
 * hideToolBar put the default back. Icons come from IconCache and labels from a locale resource
 * bundle, with keys passed through decode.
 */
package com.obrebex.ui.view;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.engine.AppContext;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.gui.actions.ImageTabPanel;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.TextStyleToolBar;
import com.obrebex.ui.browser.LibraryFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public class ToolBarPanel extends JPanel {

	private AppContext owner;
	/**
	 * Field initializers run before the constructor body, so the bundle is ready when buildToolBar
	 * reads labels from it.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
	private TextStyleToolBar contentPanel;
	/**
	 * Assigned in buildToolBar and put back as the center component by the hide methods.
	 */
	JToolBar defaultToolBar;

    public ToolBarPanel(AppContext owner) {
    	super(new BorderLayout(0, 0));
        this.owner = owner;
        // Everything is built once here; the panel has no children until this call returns.
        buildToolBar();
    }



    protected void buildToolBar() {
    	// The HelpPane flag is read once, so changes made while building do not affect this run.
    	boolean updating = HelpPane.updatingAll;

    	// Build the global context toolbar...
        JToolBar globalToolBar = new JToolBar();
        // Rollover on and floating off keep this toolbar fixed at the west edge.
        globalToolBar.setRollover(true);
        globalToolBar.setFloatable(false);
        JButton button = new JButton(IconCache.getIcon(decode("")));
        button.setToolTipText(bundle.getString(decode("")));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Saves the project for the owning context, passing the mode value 2 unchanged.
                ProjectManager.getInstance().save(ToolBarPanel.this.owner, 2);
            }
        });
        JButton button2 = new JButton(IconCache.getIcon(decode("")));
        button2.setToolTipText(bundle.getString(decode("")));
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                LibraryFrame.showWindow();
            }
        });
        JButton reset = new JButton(IconCache.getIcon(decode("")));
        reset.setToolTipText(bundle.getString(decode("")));
        reset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The command runs only when the license mode allows loading and confirmSave
                // returns true; otherwise a localized message shows, or nothing happens if the
                // user declines.
                if (!LicenseManager.getMode().canLoad()) {
                    JOptionPane.showMessageDialog(null, Application.getStrings().getString(decodeString("")));
                    return;
	            } else {
	                if (ProjectManager.getInstance().confirmSave(ToolBarPanel.this.owner, 2)) {
	                    // The host executes a command string produced by the anonymous class's own
	                    // decodeString.
	                    ToolBarPanel.this.owner.getHost().execute(decodeString(""));
	                }
	            }
            }

            // Strings are stored XOR-encoded with a five-value key.
            private static String decodeString(String s) {
                // Same scheme as decode below but with its own five keys; index 3 uses 86, and
                // index 8 uses 86 again.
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
                                key = 12;
                                break;
                            case 1:
                                key = 95;
                                break;
                            case 2:
                                key = 36;
                                break;
                            case 3:
                                key = 86;
                                break;
                            default:
                                key = 83;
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
        });
        // Order matters for the loop below: three buttons, a separator, then three action buttons,
        // seven components in all.
        globalToolBar.add(button);
        globalToolBar.add(button2);
        globalToolBar.add(reset);
        globalToolBar.addSeparator();
        // Builds the buttons and puts them into the toolbar.
        Action cutAction = new DefaultEditorKit.CutAction();
        // Each edit action gets four properties through putValue, including its Ctrl key stroke,
        // and JToolBar.add(Action) builds a button from them.
        cutAction.putValue(decode(""), bundle.getString(decode("")));
        cutAction.putValue(decode(""), KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        cutAction.putValue(decode(""), IconCache.getIcon(decode("")));
        cutAction.putValue(decode(""), bundle.getString(decode("")));
        globalToolBar.add(cutAction);

        Action copyAction = new DefaultEditorKit.CopyAction();
        copyAction.putValue(decode(""), bundle.getString(decode("")));
        copyAction.putValue(decode(""), KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        copyAction.putValue(decode(""), IconCache.getIcon(decode("")));
        copyAction.putValue(decode(""), bundle.getString(decode("")));
        globalToolBar.add(copyAction);

        Action pasteAction = new DefaultEditorKit.PasteAction();
        pasteAction.putValue(decode(""), bundle.getString(decode("")));
        pasteAction.putValue(decode(""), KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        pasteAction.putValue(decode(""), IconCache.getIcon(decode("")));
        pasteAction.putValue(decode(""), bundle.getString(decode("")));
        globalToolBar.add(pasteAction);

        // Indices 0 to 6 match the seven components added above; the separator at index 3 fails
        // the JButton test and is left alone.
        for (int i = 0; i < 7; i++) {
            // When updating is true, the first pass returns from inside the loop, so the focus
            // setting and the default toolbar creation below are skipped.
            if (updating) {
                globalToolBar.setFloatable(i != 0);
                add(globalToolBar, BorderLayout.WEST);
                add(defaultToolBar, BorderLayout.CENTER);
                return;
            }
            Component comp = globalToolBar.getComponent(i);
            // setFocusPainted(false) stops the button from drawing a focus indicator.
            if (comp instanceof JButton) {
                ((JButton)globalToolBar.getComponent(i)).setFocusPainted(false);
            }
        	if (updating) {
        		AppContext.debugEnabled = !AppContext.debugEnabled;
        		break;
        	}
        }

        // Now build an empty panel using the rest of the space...
        defaultToolBar = new JToolBar();
        defaultToolBar.setRollover(true);
        defaultToolBar.setFloatable(false);


        add(globalToolBar, BorderLayout.WEST);
        add(defaultToolBar, BorderLayout.CENTER);

    }

    /**
     * Each call makes a new TextStyleToolBar for the given panel, puts it in the center in place
     * of the default and returns it to the caller.
     */
    public TextStyleToolBar showContent(ImageTabPanel panel) {
    	remove(defaultToolBar);
    	contentPanel = new TextStyleToolBar(owner, panel);
        add(contentPanel, BorderLayout.CENTER);
        updateUI();
        return contentPanel;
    }

    public void hideContent() {
        // Without a content panel only the refresh runs.
        if (contentPanel != null) {
            remove(contentPanel);
            contentPanel = null;
            add(defaultToolBar, BorderLayout.CENTER);
        }
        updateUI();
    }
    
    /**
     * Swap in a new toolbar
     */  
    public void showToolBar(JToolBar toolBar) {
    	// The caller keeps the toolbar and must pass the same one to hideToolBar to swap back.
    	remove(defaultToolBar);
        add(toolBar, BorderLayout.CENTER);
        updateUI();
    }

    public void hideToolBar(JToolBar toolBar) {
        remove(toolBar);
        add(defaultToolBar, BorderLayout.CENTER);
        updateUI();
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String s) {
        // Decodes by XORing each character in place with a key picked by its index modulo 5; index
        // 4 uses 73 and index 5 wraps back to 91.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd;
        // A one-character string enters the XOR branch at once; longer strings first pass the
        // bounds check, and an empty string returns immediately.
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
                        key = 91;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 38;
                        break;
                    default:
                        key = 73;
                        break;
                }
                target[position] = (char) (c ^ key);
                index++;
                // For non-empty input each XOR is followed by a return to the bounds check, so
                // every character is handled exactly once.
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
