/*
 * Lists the persons of the table model mainFrame.sample.personen in a single-selection table, with
 * buttons to add, edit and delete. Adding and editing go through a person dialog whose getData
 * result, when not null, is written into that same model; deleting asks for confirmation first.
 * Edit and delete are enabled only while a row is selected, and after add or delete a new or
 * remaining row is selected so they stay usable.
 */
package com.obrebex.gui.settings;

import com.obrebex.Application;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.modules.basic.organigram.DataPerson;
import com.obrebex.modules.basic.organigram.DialogOrganigrammPerson;
import com.obrebex.tools.IconCache;
import com.obrebex.engine.AppContext;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles its own table selection and button events.
 */
public class PersonListPanel
        extends BaseTabbedPane
        implements ListSelectionListener, ActionListener {

    // ===================== Fields =====================

    private ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());

    /**
     * Shows mainFrame.sample.personen directly as its model, so changes to that model appear here.
     */
    JTable personTable = null;
    JButton addButton = null;
    JButton editButton = null;
    JButton deleteButton = null;

    // ===================== Constructor =====================

    public PersonListPanel(AppContext mainFrame) {
        super(mainFrame, 15);
        buildPanel();
        initialize();
    }

    // ===================== UI =====================

    public void buildPanel() {
        JPanel pnlContent = new JPanel();
        pnlContent.setLayout(new BoxLayout(pnlContent, BoxLayout.Y_AXIS));
        pnlContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        personTable = new JTable(mainFrame.sample.personen);
        JTextField tmpItem = new JTextField();
        // Row height is taken from a text field's preferred height so rows are as tall as a
        // one-line editor.
        personTable.setRowHeight(tmpItem.getPreferredSize().height);
        personTable.getSelectionModel().addListSelectionListener(this);
        // Single selection lets edit and delete act on getSelectedRow alone.
        personTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane scrollPane = new JScrollPane(personTable);
        scrollPane.setAlignmentX(0.0f);
        pnlContent.add(scrollPane);

        pnlContent.add(Box.createRigidArea(new Dimension(0, 10)));

        JPanel pnlButtons = new JPanel(new GridLayout(1, 0, 10, 10));

        addButton = new JButton(
                bundle.getString(decryptString("")),
                IconCache.getIcon(decryptString("")));
        addButton.addActionListener(this);
        pnlButtons.add(addButton);

        editButton = new JButton(
                bundle.getString(decryptString("")),
                IconCache.getIcon(decryptString("")));
        // Edit and delete start disabled because no row is selected yet; valueChanged switches
        // them.
        editButton.setEnabled(false);
        editButton.addActionListener(this);
        pnlButtons.add(editButton);

        deleteButton = new JButton(
                bundle.getString(decryptString("")),
                IconCache.getIcon(decryptString("")));
        deleteButton.addActionListener(this);
        deleteButton.setEnabled(false);
        pnlButtons.add(deleteButton);

        // Caps the button row's height at its preferred height so the vertical BoxLayout gives the
        // extra space to the table.
        pnlButtons.setMaximumSize(new Dimension(
                pnlButtons.getMaximumSize().width,
                pnlButtons.getPreferredSize().height));
        pnlButtons.setAlignmentX(0.0f);

        pnlContent.add(pnlButtons);

        addTab(bundle.getString(decryptString("")), pnlContent);
    }

    // ===================== ListSelectionListener =====================

    public void valueChanged(ListSelectionEvent e) {
        // -1 means no row is selected.
        if (personTable.getSelectedRow() != -1) {
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        } else {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    // ===================== ActionListener =====================

    public void actionPerformed(ActionEvent e) {

        // ADD
        if (e.getSource() == addButton) {

            DataPerson newPerson = new DataPerson(mainFrame);
            DialogOrganigrammPerson dlgPerson = new DialogOrganigrammPerson(mainFrame, newPerson);
            // A null result means the dialog produced no person, so nothing is added.
            if (dlgPerson.getData() == null) {
                return;
            } else {
                newPerson = dlgPerson.getData();
            }
            if (newPerson != null) {
                mainFrame.sample.personen.addPerson(newPerson);
                // The new person is appended, so it is the last row: with 4 persons before, it
                // gets index 4 and is selected.
                int idx = mainFrame.sample.personen.getNumberOfPersonen() - 1;
                personTable.getSelectionModel().setSelectionInterval(idx, idx);
            }
            return;
        }

        // EDIT
        if (e.getSource() == editButton) {
            // The selected row is the person's index in the model; only a non-null dialog result
            // replaces it.
            DataPerson person = mainFrame.sample.personen.getPersonAt(personTable.getSelectedRow());
            DialogOrganigrammPerson dlgPerson = new DialogOrganigrammPerson(mainFrame, person);
            DataPerson newPerson = dlgPerson.getData();

            if (newPerson != null) {
                mainFrame.sample.personen.setPersonAt(newPerson, personTable.getSelectedRow());
            }
            return;
        }

        // DELETE
        if (e.getSource() == deleteButton) {
            int index = personTable.getSelectedRow();

            // Nothing is removed unless the user confirms.
            boolean confirm = SwingUtils.confirm(
                    mainFrame.frame,
                    bundle.getString(decryptString("")),
                    bundle.getString(decryptString("")));

            if (!confirm) {
                return;
            }

            mainFrame.sample.personen.removePersonAt(index);
            // Selection after removal is the same index if a person now fills it, else the last
            // row, else none. With three persons, deleting index 1 selects index 1, the former
            // third; deleting index 2 selects index 1; deleting the only person disables edit and
            // delete.
            if (index < mainFrame.sample.personen.getNumberOfPersonen()) {
                personTable.getSelectionModel().setSelectionInterval(index, index);
            } else if (mainFrame.sample.personen.getRowCount() != 0) {
                int idx = mainFrame.sample.personen.getNumberOfPersonen() - 1;
                personTable.getSelectionModel().setSelectionInterval(idx, idx);
            } else {
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }

            return;
        }
    }

    // ===================== Interface-Methoden =====================

    private void initialize() {

    }

    public void applyChanges() {
        // Reports the change through the message channel; the person edits were already made on
        // the shared model.
        mainFrame.messages.send(1399, decryptString(""));
    }

    /**
     * This panel never blocks closing.
     */
    public boolean canClose() {
        return true;
    }

    // Decodes the obfuscated string constants of this class (XOR with a five-value key).
    private static String decryptString(String text) {
        // Same XOR scheme with its own five keys: position 0 uses 107, position 1 uses 1, position
        // 2 uses 92, cycling every five characters.
        char[] chars = text.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
