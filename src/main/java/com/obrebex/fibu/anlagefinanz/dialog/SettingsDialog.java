/*
 * Modal dialog that edits a TrackStats configuration across five tabs, all sharing one working
 * object. showDialog constructs the dialog, which blocks inside setVisible(true) until confirm or
 * cancel hides it, and then reads the chosen field. The working object is either a new TrackStats
 * or the input's copy(). Closing the window goes through confirm, which asks before hiding.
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
 * Dialog zum Bearbeiten eines Konfigurationsmodells.
 */
public class SettingsDialog extends JDialog {

    // ========== Referenzen ==========
    /** Verweis auf den AppContext. */
    private AppContext program;

    // ========== Konfiguration ==========
    /** Eingabe-Konfigurationsmodell, wird nach Bestätigung übernommen. */
    private TrackStats input;
    /** Aktuell bearbeitetes Konfigurationsmodell. */
    private TrackStats working;
    /** Resultat-Konfigurationsmodell, beim Schließen gesetzt. */
    private TrackStats chosen;

    // ========== Programm-Panels ==========
    private ValuePanel valueTab;
    private InfoPanel infoTab;
    private ConfigPanel configTab;
    private CardModePanel cardModeTab;
    private TablePanel tableTab;


    /**
     * Zeigt den SettingsDialog an.
     *
     * @param program eigener AppContext
     * @return gewählte Konfiguration
     */
    public static TrackStats showDialog(final AppContext program) {
        // chosen is read only after the constructor returns, which happens once the modal dialog
        // is hidden.
        return new SettingsDialog(program, null).chosen;
    }

    /**
     * Zeigt den SettingsDialog mit bereits bestehender Konfiguration an.
     *
     * @param program eigener AppContext
     * @param input bestehende Konfiguration
     * @return gewählte Konfiguration
     */
    public static TrackStats showDialog(
            final AppContext program,
            final TrackStats input) {
        return new SettingsDialog(program, input).chosen;
    }

    // ==================== Initialisierung =========================================================

    /**
     * Konstruktor mit optionalem Einstellungsmodell für bestehende Konfigurationen.
     *
     * @param program verweis auf den eigenen AppContext
     * @param input bestehende Konfiguration
     */
    private SettingsDialog(final AppContext program, final TrackStats input) {
        // program.getHost() is the owner and the dialog is modal, so the caller waits while it is
        // shown.
        super(
         program.getHost(),
         xorChars(""
         ),
         true);
        // The close box does nothing on its own. The listener below routes it to confirm, so the
        // window stays open unless the question is answered yes.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(final WindowEvent event) {
                SettingsDialog.this.confirm();
            }
        });
        this.program = program;
        this.input = input;
        // Without input a new TrackStats is built. With input its copy() is used, unless
        // AutomationModel.interrupted is set, in which case a new one replaces it.
        if (this.input == null) {
            this.working = new TrackStats(program);
        }
        else {
            this.working = this.input.copy();
            if (AutomationModel.interrupted) {
                this.working = new TrackStats(program);
            }
        }
        // program, input and working must be set before buildLayout because every tab receives
        // them. pack and centring must happen before setVisible(true), which blocks until hide()
        // runs.
        buildLayout();
        pack();
        SwingUtils.centerWindow(this);
        setVisible(true);
    }

    /**
     * Erstellt das Programm-Layout.
     */
    private void buildLayout() {
        final JTabbedPane tabbedPane = createTabs();
        final JPanel buttonPanel = createButtonPanel();
        final JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(tabbedPane, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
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
        // All five tabs get the same working object, so changes made on one tab are visible on the
        // others.
        this.valueTab = new ValuePanel(this.program, this.working);
        tabbedPane.addTab(xorChars(""), this.valueTab);
        this.infoTab = new InfoPanel(this.program, this.working);
        tabbedPane.addTab(xorChars(""), this.infoTab);
        this.configTab = new ConfigPanel(this.program, this.working);
        tabbedPane.addTab(xorChars(""), this.configTab);
        this.cardModeTab = new CardModePanel(this.program, this.working);
        tabbedPane.addTab(xorChars(""), this.cardModeTab);
        this.tableTab = new TablePanel(this.program, this.working);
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
        final FormLayout layout = new FormLayout("pref, pref, pref, pref", "pref");
        // The column group {2, 4} gives both buttons equal width, and columns 1 and 3 stay empty.
        layout.setColumnGroups(new int[][] {
                { 2, 4}
        });
        panel.setLayout(layout);
        final CellConstraints cc = new CellConstraints();

        final JButton confirmButton = new JButton(xorChars(""));
        confirmButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                SettingsDialog.this.confirm();
            }
        });
        panel.add(confirmButton, cc.xy(2, 1));

        final JButton cancelButton = new JButton(xorChars(""));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                SettingsDialog.this.cancel();
            }
        });
        panel.add(cancelButton, cc.xy(4, 1));

        return panel;
    }

    // ==================== Aktionen ================================================================

    /**
     * Fragt nach und schließt den Dialog bei Zustimmung; Ergebnis ist die Eingabe-Konfiguration.
     */
    private void confirm() {
        // If the user declines, chosen stays unchanged and the dialog remains open.
        if (SwingUtils.confirm(this, xorChars(""))) {
            this.chosen = this.input;
            hide();
        }
    }

    /**
     * Schließt den Dialog; Ergebnis ist die bearbeitete Konfiguration.
     */
    private void cancel() {
        // Unlike confirm, this asks no question before closing.
        this.chosen = this.working;
        hide();
    }

    // ==================== utilities ===============================================================

    // Dekodiert eine verschleierte Zeichenkette; erwartet mindestens ein Zeichen.
    private static String xorChars(final String value) {
        // Index 4 uses 0x79, and index 5 wraps back to 0x16.
        char[] chars = value.toCharArray();
        int size = chars.length;
        int i = 0;
        if (i < size) do {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x16;
                    break;
                case 1:
                    chars[i] ^= 0x06;
                    break;
                case 2:
                    chars[i] ^= 0x40;
                    break;
                case 3:
                    chars[i] ^= 0x3E;
                    break;
                default:
                    chars[i] ^= 0x79;
                    break;
            }
            i++;
        } while (i < size);
        return new String(chars);
    }
}
