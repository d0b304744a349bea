/*
 * Shows a modal dialog for editing a ParamNode's string configuration and its silent flag, and
 * reports whether the user accepted. confirm builds the dialog, and because the constructor shows
 * it modally, the call returns only after the dialog closes, then reads confirmed. Edits go to a
 * copy of the node's configuration, so Cancel or closing the window leaves the node as it was.
 * Only OK writes the copy and the check box back to the node and sets confirmed. The dialog passes
 * itself to SettingsPanel as its Callback, and invoke re-packs and recenters it.
 */
package com.obrebex.gui.tree;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.ParamNode;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.options.view.Callback;
import com.obrebex.ui.options.view.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class PreferencesDialog extends JDialog implements Callback {

    private ResourceBundle bundle;
    private com.obrebex.engine.AppContext owner;
    private ParamNode node;
    private StringConfig settings;
    SettingsPanel optionPanel;
    private JCheckBox checkBox;
    private JTabbedPane tabs;
    /**
     * Set only by applySettings, so it stays false after Cancel or any other way of closing.
     */
    private boolean confirmed = false;


    public static boolean confirm(AppContext owner, ParamNode node) {
        // The constructor blocks inside show() until the modal dialog closes, so confirmed already
        // holds the outcome when it is read here.
        return new PreferencesDialog(owner, node).confirmed;
    }

    private PreferencesDialog(AppContext owner, ParamNode node) {
        // The modal flag true is what makes show() block; the empty title is replaced once the
        // bundle is loaded.
        super(owner.getHost(), "", true);
        this.bundle = ResourceBundle.getBundle(decrypt(""),
                Application.getStrings().getLocale());
        this.setTitle(bundle.getString(decrypt("")));
        this.owner = owner;
        this.node = node;
        // A copy, so SettingsPanel's edits do not reach the node until OK.
        settings = node.getLocale().copy();
        // The order matters: the components must exist before centerOnScreen packs and measures
        // them, and show() must come last because it blocks.
        buildUi();
        centerOnScreen();
        this.show();
    }

    private void centerOnScreen() {
        // pack sets the real size first; for example, a 400-pixel-wide dialog on a 1920-pixel
        // screen lands at x = (1920 - 400) / 2 = 760.
        pack();
        this.setLocation((int) ((this.getToolkit().getScreenSize().getWidth() - this.getWidth()) / 2),
                (int) ((this.getToolkit().getScreenSize().getHeight() - this.getHeight()) / 2));
    }

    private void buildUi() {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout(12, 12));
        contentPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        tabs = new JTabbedPane();
        tabs.addTab(decrypt(""), buildOptionsTab());
        contentPane.add(tabs, BorderLayout.CENTER);

        // GridLayout(1, 0) makes equal-width cells in one row; the empty label fills the first
        // cell, so the two buttons sit to its right.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 6, 6));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
        buttonPanel.add(new JLabel());
        JButton cancel = new JButton(bundle.getString(decrypt("")));
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel throws the copy away simply by closing, without writing to the node.
                setVisible(false);
                dispose();
            }
        });

        buttonPanel.add(cancel);

        JButton ok = new JButton(bundle.getString(decrypt("")));
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveAndClose(PreferencesDialog.this);
            }
        });

        buttonPanel.add(ok);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        this.setContentPane(contentPane);
        // Pressing Enter triggers OK, which applies the edits.
        this.getRootPane().setDefaultButton(ok);
    }

    private JPanel buildOptionsTab() {
        JPanel outer = new JPanel(new BorderLayout());
        outer.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(decrypt(""))));
        // The panel edits the copied settings and holds this dialog as its Callback.
        optionPanel = new SettingsPanel(this, owner, settings);
        outer.add(optionPanel, BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.add(outer, BorderLayout.CENTER);
        checkBox = new JCheckBox(decrypt(""));
        // Starts from the node's current silent flag.
        checkBox.setSelected(node.isSilent());
        panel.add(checkBox, BorderLayout.SOUTH);
        return panel;
    }

    private void applySettings() {
        // The copy replaces the node's configuration as a whole, and the silent flag is read from
        // the box at this moment.
        node.setLocale(settings);
        node.setSilent(checkBox.isSelected());
        confirmed = true;
        // Hiding the dialog ends the modal show() call in the constructor, which lets confirm
        // return true.
        this.setVisible(false);
        this.dispose();
    }

    @Override
    public void invoke() {
        // Re-packs and recenters so the dialog fits whatever size the settings panel now needs.
        centerOnScreen();
    }

    /**
     * Static entry point used by the OK button's listener.
     */
    static void saveAndClose(PreferencesDialog d) {
        d.applySettings();
    }

    // Restores an encoded string constant.
    private static String decrypt(String text) {
        // Same in-place XOR scheme as the other dialogs, with its own five keys chosen by index
        // modulo 5.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] buffer = chars;
            int position = index;
            while (true) {
                char current = buffer[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 1;
                        break;
                }
                buffer[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    check = 1;
                    break;
                }
                buffer = chars;
                position = length;
            }
        }
    }
}
