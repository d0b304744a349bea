/*
 * A modal dialog that lets the user edit the StringConfig of a ParamNode through a SettingsPanel
 * shown in a single tab. confirm() builds the dialog, and the constructor ends in show(). Because
 * the dialog is modal, show() blocks until the dialog is hidden, so confirm() reads the confirmed
 * flag only after the user has finished. The panel edits the object returned by copy(). That
 * object is handed back to the ParamNode only when Apply is pressed; Cancel disposes the dialog
 * without touching the node.
 */
package com.obrebex.node;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MixerDialog extends JDialog implements Callback {
    private ResourceBundle bundle;
    private AppContext root;
    private ParamNode callback;
    private StringConfig locale;
    SettingsPanel editor;
    private JTabbedPane tabs;
    /**
     * Only applyAndClose sets this to true, so Cancel or closing the window leaves it false.
     */
    private boolean confirmed = false;

    /**
     * Returns true only when Apply ended the dialog, because the modal show() in the constructor
     * has already returned by the time the field is read.
     */
    public static boolean confirm(AppContext root, ParamNode callback) {
        MixerDialog dialog = new MixerDialog(root, callback);
        return dialog.confirmed;
    }

    private MixerDialog(AppContext root, ParamNode callback) {
        // The third argument makes the dialog modal and owned by the host window. The title is
        // left empty here and set from the bundle on the next lines.
        super(root.getHost(), "", true);
        bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        setTitle(bundle.getString(decode("")));
        this.root = root;
        this.callback = callback;
        // The editor gets the copy() result rather than the node's own locale, so edits reach the
        // callback only through applyAndClose.
        locale = callback.getLocale().copy();
        buildUi();
        // Layout and centring must happen before show(), because show() does not return until the
        // dialog closes.
        centerOnScreen();
        show();
    }

    private void centerOnScreen() {
        pack();
        // Centres the packed dialog on the screen. For example, a 1920-pixel-wide screen and a
        // 400-pixel-wide dialog give x = (1920 - 400) / 2 = 760.
        setLocation((int) ((getToolkit().getScreenSize().getWidth() - getWidth()) / 2.0), (int) ((getToolkit().getScreenSize().getHeight() - getHeight()) / 2.0));
    }

    private void buildUi() {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout(12, 12));
        contentPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        tabs = new JTabbedPane();
        tabs.addTab(decode(""), buildTab());
        contentPane.add(tabs, BorderLayout.CENTER);
        // GridLayout(1, 0) makes one row with equal-width cells. The empty label fills the first
        // cell, so the two buttons take the right two thirds of the bar.
        JPanel buttonBar = new JPanel(new GridLayout(1, 0, 6, 6));
        buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
        buttonBar.add(new JLabel());
        JButton cancelButton = new JButton(bundle.getString(decode("")));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        buttonBar.add(cancelButton);
        JButton applyButton = new JButton(bundle.getString(decode("")));
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                triggerApply(MixerDialog.this);
            }
        });
        buttonBar.add(applyButton);
        contentPane.add(buttonBar, BorderLayout.SOUTH);
        setContentPane(contentPane);
        // Pressing Enter in the dialog triggers Apply.
        getRootPane().setDefaultButton(applyButton);
    }

    private JPanel buildTab() {
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(decode(""))));
        // The dialog passes itself as the panel's Callback, which lets the panel call invoke().
        editor = new SettingsPanel(this, root, locale);
        wrapper.add(editor, BorderLayout.CENTER);
        JPanel result = new JPanel(new BorderLayout(12, 12));
        result.add(wrapper, BorderLayout.CENTER);
        return result;
    }

    private void applyAndClose() {
        // The locale and the flag are set before dispose(), so the blocked show() in the
        // constructor returns with confirmed already true.
        callback.setLocale(locale);
        confirmed = true;
        setVisible(false);
        dispose();
    }

    /**
     * Re-packs and re-centres the dialog, for example after the panel has changed the size of its
     * contents.
     */
    public void invoke() {
        centerOnScreen();
    }

    static void triggerApply(MixerDialog dialog) {
        dialog.applyAndClose();
    }

    /**
     * XORs each character with a key that cycles every five positions, chosen by index % 5.
     * Applying the method twice gives back the input.
     */
    private static String decode(String raw) {
        char[] chars = raw.toCharArray();
        int len = chars.length;
        int i = 0;

        if (i < len) do {
            char key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 91;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
            ++i;
        } while (i < len);

        return new String(chars);
    }
}
