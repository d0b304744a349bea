/*
 * A modal dialog for editing one TrackStats model, which is created from the AppContext and shared
 * by five tab panels. The constructor stores the context and model, builds the tabs and the button
 * row, packs, centres and shows the window. Because the dialog is modal, setVisible(true) blocks
 * until the dialog is hidden. Closing through the window frame or the confirm button first asks
 * for confirmation, while the cancel button hides the dialog at once. Every label and layout spec
 * is passed through xorChars.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog zur Bearbeitung eines neuen Konfigurationsmodells.
 */
public class SimpleDialog extends JDialog {

    // ========== Referenzen ==========
    /** Verweis auf den AppContext. */
    private AppContext program;

    // ========== Konfiguration ==========
    /** Bearbeitetes Konfigurationsmodell. */
    private TrackStats selection;

    // ========== Programm-Panels ==========
    private ValuePanel valueTab;
    private InfoPanel infoTab;
    private ConfigPanel configTab;
    private CardModePanel cardModeTab;
    private TablePanel tableTab;


    // ==================== Initialisierung =========================================================

    /**
     * Konstruktor.
     *
     * @param program verweis auf den eigenen AppContext
     */
    public SimpleDialog(final AppContext program) {
        // The parent window comes from program.getHost(), and the third argument makes the dialog
        // modal. program is used here before the field is assigned, so a null context throws at
        // this point.
        super(program.getHost(), xorChars(""), true);
        // With this setting the frame close button does nothing by itself, so the listener below
        // decides whether the dialog is hidden.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(final WindowEvent event) {
                SimpleDialog.this.confirmClose();
            }
        });
        // Both fields must be set before buildLayout, because createTabs passes them to every
        // panel.
        this.program = program;
        this.selection = new TrackStats(program);
        buildLayout();
        pack();
        SwingUtils.centerWindow(this);
        // For a modal dialog this call returns only after hide() runs, so the constructor finishes
        // only once the dialog is closed.
        setVisible(true);
    }

    /**
     * Erstellt das Programm-Layout.
     */
    private void buildLayout() {
        final JTabbedPane tabbedPane = createTabs();
        final JPanel buttonPanel = createButtonPanel();
        // The 12-pixel gaps between regions match the 12-pixel empty border set below.
        final JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // The second argument is the BorderLayout constraint that places the tabs.
        panel.add(tabbedPane, xorChars(""));
        panel.add(buttonPanel, xorChars(""));
        setContentPane(panel);
    }

    // ==================== Panels erzeugen =========================================================

    /**
     * Erstellt das Panel mit Tabs für die Einstellungen.
     *
     * @return Reiter-Panel
     */
    private JTabbedPane createTabs() {
        final JTabbedPane tabbedPane = new JTabbedPane();
        // All five panels get the same selection instance, so a change made in one tab is seen by
        // the others.
        this.valueTab = new ValuePanel(this.program, this.selection);
        tabbedPane.addTab(xorChars(""), this.valueTab);
        this.infoTab = new InfoPanel(this.program, this.selection);
        tabbedPane.addTab(xorChars(""), this.infoTab);
        this.configTab = new ConfigPanel(this.program, this.selection);
        tabbedPane.addTab(xorChars(""), this.configTab);
        this.cardModeTab = new CardModePanel(this.program, this.selection);
        tabbedPane.addTab(xorChars(""), this.cardModeTab);
        this.tableTab = new TablePanel(this.program, this.selection);
        tabbedPane.addTab(xorChars(""), this.tableTab);
        return tabbedPane;
    }

    /**
     * Erstellt das Panel mit den Bestätigungs-Buttons.
     *
     * @return Panel mit Buttons
     */
    private JPanel createButtonPanel() {
        final JPanel panel = new JPanel();
        final FormLayout layout = new FormLayout(
         xorChars(""
         ),
         xorChars(""
         ));
        // FormLayout counts columns from 1; grouping columns 2 and 4 gives both button columns the
        // same width.
        layout.setColumnGroups(new int[][] {
                { 2, 4}
        });
        panel.setLayout(layout);
        final CellConstraints cc = new CellConstraints();
        final JButton confirmButton = new JButton(xorChars(""));
        confirmButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                SimpleDialog.this.confirmClose();
            }
        });
        panel.add(confirmButton, cc.xy(2, 1));
        final JButton cancelButton = new JButton(xorChars(""));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // Unlike the confirm button and the frame close, cancel hides without asking.
                SimpleDialog.this.hide();
            }
        });
        panel.add(cancelButton, cc.xy(4, 1));
        return panel;
    }

    // ==================== Aktionen ================================================================

    /**
     * Fragt nach und schließt den Dialog bei Zustimmung.
     */
    private void confirmClose() {
        // The dialog is hidden only if the user agrees; otherwise it stays open and keeps its
        // edits.
        if (SwingUtils.confirm(this, xorChars(""))) {
            hide();
        }
    }

    // ==================== utilities ===============================================================

    // Dekodiert eine verschleierte Zeichenkette; erwartet mindestens ein Zeichen.
    private static String xorChars(final String value) {
        // The input string is left unchanged, and each char is XORed with one of five keys chosen
        // by its index mod 5. For example, index 7 gives 7 % 5 = 2, so key 0x6A is used. Applying
        // the method twice gives back the input.
        char[] chars = value.toCharArray();
        int size = chars.length;
        int i = 0;
        // The guard stops the do-while from touching index 0 of a zero-length array.
        if (i < size) do {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x26;
                    break;
                case 1:
                    chars[i] ^= 0x01;
                    break;
                case 2:
                    chars[i] ^= 0x6A;
                    break;
                case 3:
                    chars[i] ^= 0x3D;
                    break;
                default:
                    chars[i] ^= 0x5F;
                    break;
            }
            i++;
        } while (i < size);
        return new String(chars);
    }
}
