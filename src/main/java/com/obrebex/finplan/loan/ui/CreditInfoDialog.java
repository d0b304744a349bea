/*
 * Builds a modal dialog with a five-tab pane above a two-button row, centers it on screen, and
 * sends every window-close through a confirmation prompt. The constructor reads the shared static
 * counter before building the dialog. If that value was nonzero, it inverts the global
 * AppContext.debugEnabled flag once layout is done. RightAlignedCellRenderer increments the same
 * counter while that flag is set, and all titles, labels and layout specs pass through localize.
 */
package com.obrebex.finplan.loan.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Modal dialog with five tabs and two buttons; closing the window asks for confirmation first. */
public class CreditInfoDialog extends JDialog {

    public static int counter = 0;

    public CreditInfoDialog(JFrame parent) {
        super(parent, localize(""), /* modal = */ true);
        // The counter is captured before the dialog is built, and only this snapshot decides the
        // flag toggle below.
        int counterValue = counter;

        // With the default close disabled, the window stays open unless the prompt in confirmClose
        // returns true.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                confirmClose();
            }
        });
        buildTabs();
        // pack sizes the dialog from its tab and button content before centerWindow positions it.
        pack();
        SwingUtils.centerWindow(this);
        // Any nonzero count, for example 3, inverts the flag and zero leaves it alone, so building
        // several dialogs while the counter is nonzero flips the flag back and forth.
        if (counterValue != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    private void buildTabs() {
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(localize(""), new JLabel(""));
        tabs.addTab(localize(""), new JLabel(""));
        tabs.addTab(localize(""), new JLabel(""));
        tabs.addTab(localize(""), new JLabel(""));
        tabs.addTab(localize(""), new JLabel(""));

        JPanel buttons = buildButtonPanel();
        JPanel main = new JPanel(new BorderLayout(12, 12));
        main.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // The BorderLayout constraint strings for the tabs and buttons come out of localize.
        main.add(tabs, localize(""));
        main.add(buttons, localize(""));
        setContentPane(main);
    }

    private JPanel buildButtonPanel() {
        JPanel p = new JPanel();
        FormLayout fl = new FormLayout(localize(""), localize(""));
        // Grouping columns 2 and 3 makes FormLayout give both buttons the same width.
        fl.setColumnGroups(new int[][]{{2, 3}});
        p.setLayout(fl);
        CellConstraints cc = new CellConstraints();
        JButton print = new JButton(localize(""));
        p.add(print, cc.xy(2, 1));
        p.add(new JButton(localize("")), cc.xy(3, 1));
        return p;
    }

    private void confirmClose() {
        // hide() runs only when the user confirms; if they decline, the modal dialog stays visible
        // and keeps blocking its parent.
        if (SwingUtils.confirm(this, localize(""))) {
            hide();
        }
    }

    /** Decodes a string with a five-byte repeating XOR key. */
    private static String localize(String _in) {
        // Each char is XORed with one of five constants chosen by its index mod 5, so index 7 uses
        // the third constant; the length is unchanged, and since XOR undoes itself, running the
        // output through again gives back the input.
        char[] ca = _in.toCharArray();
        int l = ca.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0: ca[i] = (char) (ca[i] ^ 0x61); break;
                case 1: ca[i] = (char) (ca[i] ^ 0x0c); break;
                case 2: ca[i] = (char) (ca[i] ^ 0x2f); break;
                case 3: ca[i] = (char) (ca[i] ^ 0x68); break;
                default: ca[i] = (char) (ca[i] ^ 0x65); break;
            }
        }
        return new String(ca);
    }
}
