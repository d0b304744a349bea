/*
 * Shows the sample bank in a single-selection table with Add, Edit and Delete buttons, and handles
 * both the table's selection events and the buttons' clicks in this class. The constructor calls
 * buildLayout before anything else, so the table and buttons exist before valueChanged or
 * actionPerformed can run. Add, Edit and Delete change mainFrame.data.sampleBank directly, and
 * that same object is the table's model. applyChanges only dispatches one engine event. Every
 * bundle key and icon name passes through decrypt before it is looked up.
 */
package com.obrebex.ui.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.dialog.TableEntry;
import com.obrebex.ui.dialog.WizardDialog;

import java.awt.Component;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MixerPage extends BaseTabbedPane implements ListSelectionListener, ActionListener {

    /**
     * Field initializers run before the constructor body, so the bundle is ready when buildLayout
     * reads its labels; strings follow the application's current locale.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());

    /**
     * These stay null until buildLayout assigns them, and both listener methods rely on that
     * having happened.
     */
    JTable table = null;
    JButton addButton = null;
    JButton editButton = null;
    JButton deleteButton = null;

    public MixerPage(AppContext ctx) {
        super(ctx, 15);
        buildLayout();
        setupListeners();
    }

    public void buildLayout() {
        JPanel mainPanel = null;
        mainPanel = new JPanel();

        // Axis 1 is BoxLayout.Y_AXIS, so the table, the spacer and the button row stack
        // vertically.
        mainPanel.setLayout(new BoxLayout(mainPanel, 1));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        table = new JTable(mainFrame.data.sampleBank);
        // Rows are made as tall as a text field's preferred height.
        table.setRowHeight(new JTextField().getPreferredSize().height);
        table.getSelectionModel().addListSelectionListener(this);
        // Mode 0 is single selection, so getSelectedRow names exactly the one row that Edit and
        // Delete act on.
        table.getSelectionModel().setSelectionMode(0);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        mainPanel.add(scrollPane);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 10, 10));

        addButton = new JButton(bundle.getString(decrypt("")), IconCache.getIcon(decrypt("")));
        addButton.addActionListener(this);
        buttonPanel.add(addButton);
        // Edit and Delete start disabled and are only enabled through valueChanged once a row is
        // selected.
        editButton = new JButton(bundle.getString(decrypt("")), IconCache.getIcon(decrypt("")));
        editButton.setEnabled(false);
        editButton.addActionListener(this);
        buttonPanel.add(editButton);
        deleteButton = new JButton(bundle.getString(decrypt("")), IconCache.getIcon(decrypt("")));
        deleteButton.addActionListener(this);
        deleteButton.setEnabled(false);
        buttonPanel.add(deleteButton);

        // Capping the maximum height at the preferred height stops BoxLayout from stretching the
        // buttons vertically while their width can still grow.
        buttonPanel.setMaximumSize(new Dimension(buttonPanel.getMaximumSize().width, buttonPanel.getPreferredSize().height));
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        mainPanel.add(buttonPanel);
        addTab(bundle.getString(decrypt("")), mainPanel);

        // In debug mode this raises the shared static ParameterVerifier.flag, which the selection
        // and delete paths below test.
        if (AppContext.debugEnabled) {
            ParameterVerifier.flag++;
        }
    }

    public void valueChanged(ListSelectionEvent e) {

        // getSelectedRow returns -1 when no row is selected.
        if (table.getSelectedRow() != -1) {
            // Enable Edit button
            editButton.setEnabled(true);
            // Enable Delete button
            deleteButton.setEnabled(true);

            // With a row selected and the flag at zero, both buttons stay enabled; every other
            // path falls through and disables them.
            if (ParameterVerifier.flag == 0) {
                return;
            }
        }

        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // Buttons are told apart by comparing the event source with the stored button references.
        if (e.getSource() == addButton) {
            TableEntry hm = new TableEntry(mainFrame);
            WizardDialog hwd = new WizardDialog(mainFrame, hm);

            // A null result from the dialog leaves the bank unchanged.
            if (hwd.getSettings() == null) {
                return;
            }

            TableEntry nucm = hwd.getSettings();

            if (nucm == null) {
                return;
            }

            mainFrame.data.sampleBank.add(nucm);
            // The new entry is appended, so its row is size minus one; with 3 entries before the
            // add, row 3 is selected, which fires valueChanged and enables Edit and Delete.
            int i = mainFrame.data.sampleBank.size() - 1;
            table.getSelectionModel().setSelectionInterval(i, i);
        } else if (e.getSource() == editButton) {
            TableEntry selected = mainFrame.data.sampleBank.getEntry(table.getSelectedRow());
            WizardDialog dlg = new WizardDialog(mainFrame, selected);
            TableEntry nucm = dlg.getSettings();

            if (nucm == null) {
                return;
            }

            // The edited entry replaces the one at the same row instead of being appended.
            mainFrame.data.sampleBank.setEntry(nucm, table.getSelectedRow());
        } else if (e.getSource() == deleteButton) {
            // The row is read before the confirmation dialog opens.
            int index = table.getSelectedRow();
            boolean answer = SwingUtils.confirm(mainFrame.getHost(),
                    bundle.getString(decrypt("")), bundle.getString(decrypt("")));

            if (!answer) {
                return;
            }

            mainFrame.data.sampleBank.removeEntry(index);

            // After the removal, the row that followed takes the deleted index: deleting row 2 of
            // 5 selects the new row 2, while deleting row 4 of 5 fails this test and selects row 3
            // below.
            if (index < mainFrame.data.sampleBank.size()) {
                table.getSelectionModel().setSelectionInterval(index, index);

                if (ParameterVerifier.flag == 0) {
                    return;
                }
            }

            if (mainFrame.data.sampleBank.getRowCount() != 0) {
                int selectedIndex = mainFrame.data.sampleBank.size() - 1;
                table.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);

                if (ParameterVerifier.flag == 0) {
                    return;
                }
            }

            // Reached when the bank is left empty, so nothing remains to edit or delete.
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    private void setupListeners() {
    }

    public void applyChanges() {
        mainFrame.engineState.dispatch(1399, decrypt(""));
    }

    public boolean canClose() {
        return true;
    }

    /**
     * XORs each character with a key chosen by its position and returns the result; applying it
     * twice gives back the input, since XOR with the same key cancels.
     */
    private static String decrypt(String input) {
        char[] data = input.toCharArray();
        int length = data.length;
        int index = 0;
        // For a one-character input, the first pass skips the end check and transforms that
        // character at once.
        boolean checkEnd = length != 1;

        while (true) {
            if (checkEnd) {
                if (index >= length) {
                    return new String(data);
                }

                checkEnd = false;
            } else {
                char[] target = data;
                int position = index;

                while (true) {
                    char current = target[position];
                    // Keys repeat every five positions, so characters 0 and 5 are both XORed with
                    // 57.
                    int key = switch (index % 5) {
                        case 0 -> 57;
                        case 1 -> 24;
                        case 2 -> 101;
                        case 3 -> 78;
                        default -> 113;
                    };

                    target[position] = (char) (current ^ key);
                    index++;

                    if (length != 0) {
                        checkEnd = true;
                        break;
                    }

                    target = data;
                    position = length;
                }
            }
        }
    }
}
