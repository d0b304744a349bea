/*
 * Edits the list of sequence entries held in the session's effect store. A single-selection table
 * shows the entries, add and remove buttons change the store, and a detail form below shows the
 * entry in the selected row. Each change of table selection first writes the form back into the
 * outgoing entry with storeFields and then reads the new row with loadFields, so the field
 * selected always names the entry whose values are on screen. The two amount fields are parsed and
 * formatted through the session's midiConfig, and their sum is kept in the entry's weight and
 * shown in the total label. Pressing Enter in the number or title field fills the other one from
 * EntryTable when it is empty.
 */
package com.obrebex.ui.entry;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.gui.field.CheckedBorderVerifier;
import com.obrebex.gui.field.FieldCheck;
import com.obrebex.ui.table2.FocusCellEditor;
import com.obrebex.project.sequence.SequenceEntry;
import com.obrebex.tools.IconCache;
import com.obrebex.tools.tables.EntryTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableCellEditor;

/**
 * The panel is its own listener for the buttons, text fields, table selection, focus and document
 * edits. It is also the FieldCheck that the CheckedBorderVerifier on valueField calls back through
 * isValid.
 */
public class EntryEditorPanel extends JPanel
        implements
        ActionListener,
        ListSelectionListener,
        FocusListener,
        UndoableEditListener,
        FieldCheck {
    private AppContext session;
    private ResourceBundle bundle;

    /**
     * The entry the form is bound to. It is null until the first loadFields, and updateTotals and
     * storeFields return early while it is null. Only loadFields replaces it.
     */
    private SequenceEntry selected = null;

    /**
     * Hidden by valueChanged while no table row is selected, and shown again once one is.
     */
    private JPanel detailPanel = null;
    private JTable table;
    private JButton addButton;
    private JButton removeButton;
    private JTextField numberField;
    private JTextField titleField;
    private JTextField nameField;
    private JTextField priceField;
    private JTextField valueField;
    private JTextField noteField;
    private JLabel totalLabel;

    // Cached column class for the table's default editor
    static Class rendererClass;

    public EntryEditorPanel(AppContext session) {
        int flag = checkFlag;
        this.session = session;

        // All labels and button texts built in buildLayout come from this bundle, so it must be
        // loaded before buildLayout runs.
        bundle = ResourceBundle.getBundle(decode(""),
                Application.getStrings().getLocale());

        buildLayout();

        // Selecting row 0 fires valueChanged, which calls storeFields (a no-op while selected is
        // null) and then loadFields, so the form opens on the first entry and remove becomes
        // enabled. With an empty store no event fires, selected stays null and remove stays
        // disabled.
        if (table.getRowCount() != 0)
            table.setRowSelectionInterval(0, 0);

        if (AppContext.debugEnabled) {
            flag++;
            checkFlag = flag;
        }
    }

    private void buildLayout() {
        // The entry table goes in CENTER and the detail form in SOUTH, so extra height goes to the
        // table.
        setLayout(new BorderLayout(12, 12));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        TitledBorder titledBorder = BorderFactory.createTitledBorder(
                decode("") + bundle.getString(decode("")) + decode(""));
        titledBorder.setTitleColor(Color.black);
        titledBorder.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        var panel0 = new JPanel(new BorderLayout(5, 5));
        panel0.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        {
            table = SwingUtils.createTable(false);
            // Set on first use and then shared by every instance, so the FocusCellEditor becomes
            // the default editor for String columns.
            Class clazz = rendererClass == null ? rendererClass = String.class
                    : rendererClass;
            TableCellEditor editor = new FocusCellEditor(new JTextField());
            table.setDefaultEditor(clazz, editor);
            // The model is the shared effectStore: rows are read with getEntry and changed with
            // addEntry and removeEntry, so the table and the form work on the same entry objects.
            table.setModel(session.data.effects.effectStore);
            // With single selection, getSelectedRow identifies the one entry the form edits.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSelectionModel().addListSelectionListener(this);
            table.setRowHeight(SwingUtils.getRowHeight());

            JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel0.add(scrollPane, BorderLayout.CENTER);

            {
                // The empty labels fill the outer two of the four equal cells, which centres the
                // two buttons.
                var panel1 = new JPanel(new GridLayout(1, 4, 5, 5));
                panel1.add(new JLabel(""));
                {
                    addButton = new JButton(bundle.getString(decode("")),
                            IconCache.getIcon(decode("")));
                    // The commands "1" and "2" are parsed with Integer.parseInt in actionPerformed
                    // and switched on, so they must stay numeric.
                    addButton.setActionCommand("1");
                    addButton.addActionListener(this);
                    panel1.add(addButton);
                }
                {
                    removeButton = new JButton(bundle.getString(decode("")),
                            IconCache.getIcon(decode("")));
                    removeButton.setActionCommand("2");
                    removeButton.addActionListener(this);
                    // Starts disabled. valueChanged or an add enables it, and removing the last
                    // row disables it again.
                    removeButton.setEnabled(false);
                    panel1.add(removeButton);
                }
                panel1.add(new JLabel(""));
                // Caps the row's maximum height at its preferred height, so the buttons keep their
                // natural height.
                panel1.setMaximumSize(new Dimension(panel1.getMaximumSize().width, panel1.getPreferredSize().height));
                panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
                panel0.add(panel1, BorderLayout.SOUTH);
            }
        }
        add(panel0, BorderLayout.CENTER);

        TitledBorder titledBorder2 = BorderFactory.createTitledBorder(
                decode("") + bundle.getString(decode("")) + decode(""));
        titledBorder2.setTitleColor(Color.black);
        titledBorder2.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        detailPanel = new JPanel(new BorderLayout(10, 10));
        detailPanel.setBorder(BorderFactory.createCompoundBorder(titledBorder2, BorderFactory.createEmptyBorder(5, 12, 12, 12)));
        {
            // Six rows that line up with the six rows of panel3. The two bold labels sit beside
            // that column's two empty rows and act as headings. The other labels sit beside
            // number/title, name, price/value and note/total.
            var panel2 = new JPanel(new GridLayout(6, 1, 5, 5));
            {
                JLabel label = new JLabel(bundle.getString(decode("")));
                label.setFont(Fonts.boldFont);
                panel2.add(label);
            }
            {
                JLabel label = new JLabel(bundle.getString(decode("")));
                label.setFont(Fonts.regularFont);
                panel2.add(label);
            }
            {
                JLabel label = new JLabel(bundle.getString(decode("")));
                label.setFont(Fonts.regularFont);
                panel2.add(label);
            }
            {
                // The pattern argument holds firstWeekday + 1 followed by currentYear. For
                // example, a stored firstWeekday of 4 shows as 5 before the year.
                JLabel label = new JLabel(
                        MessageFormat.format(bundle.getString(decode("")),
                                new Object[]{
                                        decode("") + (session.data.tempo.firstWeekday < 9 ? "" : "") + (session.data.tempo.firstWeekday + 1) + "" + session.data.tempo.currentYear
                                }));
                label.setFont(Fonts.boldFont);
                panel2.add(label);
            }
            {
                JLabel label = new JLabel(bundle.getString(decode("")));
                label.setFont(Fonts.regularFont);
                panel2.add(label);
            }
            {
                JLabel label = new JLabel(bundle.getString(decode("")));
                label.setFont(Fonts.regularFont);
                panel2.add(label);
            }
            detailPanel.add(panel2, BorderLayout.WEST);
        }
        {
            var panel3 = new JPanel(new GridLayout(6, 1, 5, 5));
            panel3.add(new JLabel(""));
            {
                var panel4 = new JPanel(new GridLayout(1, 3, 10, 5));
                {
                    numberField = new JTextField();
                    numberField.setMargin(new Insets(1, 3, 1, 3));
                    // Enter here leads to autoFillFromNumber through actionPerformed. The focus
                    // callbacks it reaches are empty.
                    numberField.addFocusListener(this);
                    numberField.addActionListener(this);
                    panel4.add(numberField);
                }
                {
                    JLabel label = new JLabel(bundle.getString(decode("")));
                    label.setFont(Fonts.regularFont);
                    panel4.add(label);
                }
                {
                    titleField = new JTextField();
                    titleField.setMargin(new Insets(1, 3, 1, 3));
                    titleField.addFocusListener(this);
                    titleField.addActionListener(this);
                    // Every edit to the title text calls undoableEditHappened, which refreshes the
                    // first table column. nameField below is wired the same way.
                    titleField.getDocument().addUndoableEditListener(this);
                    panel4.add(titleField);
                }
                panel3.add(panel4);
            }
            {
                nameField = new JTextField();
                nameField.setMargin(new Insets(1, 3, 1, 3));
                nameField.getDocument().addUndoableEditListener(this);
                panel3.add(nameField);
            }
            panel3.add(new JLabel(""));
            {
                var panel5 = new JPanel(new GridLayout(1, 3, 10, 5));
                {
                    priceField = new JTextField();
                    priceField.setMargin(new Insets(1, 3, 1, 3));
                    // The session's midiConfig is both this field's input verifier and the parser
                    // and formatter used for its value. valueField instead uses isValid through
                    // CheckedBorderVerifier.
                    priceField.setInputVerifier(session.data.midiConfig);
                    priceField.addActionListener(this);
                    priceField.addFocusListener(new FocusAdapter() {
                        public void focusGained(FocusEvent focusEvent) {
                            // setCaretPosition moves both dot and mark, so after these two calls
                            // the caret rests at the end of the text.
                            priceField.selectAll();
                            priceField.setCaretPosition(priceField.getText().length());
                        }

                        public void focusLost(FocusEvent focusEvent) {
                            // Leaving the field recomputes the total from both amount fields, so
                            // the total label follows edits without waiting for a selection
                            // change.
                            updateTotals();
                        }
                    });
                    // A second action listener beside the panel's own: Enter both recomputes the
                    // total and, through actionPerformed, runs this field's verifier.
                    priceField.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            updateTotals();
                        }
                    });
                    panel5.add(priceField);
                }
                {
                    JLabel label = new JLabel(bundle.getString(decode("")));
                    label.setFont(Fonts.regularFont);
                    panel5.add(label);
                }
                {
                    valueField = new JTextField();
                    valueField.setMargin(new Insets(1, 3, 1, 3));
                    valueField.setInputVerifier(new CheckedBorderVerifier(this));
                    valueField.addActionListener(this);
                    // Same focus and Enter handling as priceField, so either amount field
                    // refreshes the shared total.
                    valueField.addFocusListener(new FocusAdapter() {
                        public void focusGained(FocusEvent focusEvent) {
                            valueField.selectAll();
                            valueField.setCaretPosition(valueField.getText().length());
                        }

                        public void focusLost(FocusEvent focusEvent) {
                            updateTotals();
                        }
                    });
                    valueField.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            updateTotals();
                        }
                    });
                    panel5.add(valueField);
                }
                panel3.add(panel5);
            }
            {
                var panel6 = new JPanel(new GridLayout(1, 3, 10, 5));
                {
                    noteField = new JTextField();
                    noteField.setMargin(new Insets(1, 3, 1, 3));
                    panel6.add(noteField);
                }
                {
                    JLabel label = new JLabel(bundle.getString(decode("")));
                    label.setFont(Fonts.regularFont);
                    panel6.add(label);
                }
                {
                    // Its text is set only by loadFields and updateTotals, each from the entry's
                    // weight.
                    totalLabel = new JLabel();
                    totalLabel.setFont(Fonts.regularFont);
                    panel6.add(totalLabel);
                }
                panel3.add(panel6);
            }
            detailPanel.add(panel3, BorderLayout.CENTER);
        }
        add(detailPanel, BorderLayout.SOUTH);
    }

    /**
     * Reparses both amount fields into the selected entry and sets weight to their sum. Text that
     * fails to parse becomes 0.0 and the field is rewritten with the formatted zero. For example,
     * 2.5 and 4 give a weight of 6.5, and 2.5 with unparseable text gives 2.5 and resets that
     * field.
     */
    public void updateTotals() {
        if (selected == null) return;
        try {
            selected.startValue = session.data.midiConfig.parseValue(priceField.getText());
        } catch (Exception e) {
            selected.startValue = 0.0;
            priceField.setText(session.data.midiConfig.formatValue(0.0));
        }
        try {
            selected.endValue = session.data.midiConfig.parseValue(valueField.getText());
        } catch (Exception e) {
            selected.endValue = 0.0;
            valueField.setText(session.data.midiConfig.formatValue(0.0));
        }
        selected.weight = selected.startValue + selected.endValue;
        totalLabel.setText(session.data.midiConfig.formatValue(selected.weight));
    }

    /**
     * Copies every form field into the selected entry. It must run while selected still refers to
     * the entry that was on screen, which is why valueChanged calls it before loadFields. Empty
     * number or amount text stores 0. Text that fails to parse is swallowed and leaves the entry's
     * previous value, unlike updateTotals, which resets it to zero. Weight is then recomputed from
     * whatever amounts remain.
     */
    public void storeFields() {
        int flag = checkFlag;
        if (selected == null) return;
        selected.description = nameField.getText();
        try {
            // The emptiness test uses the untrimmed text, so text of only spaces passes it.
            // parseInt then throws on the trimmed empty string, and index keeps its old value.
            if (!numberField.getText().equals("")) {
                selected.index = Integer.parseInt(numberField.getText().trim());
                if (flag != 0) {
                    selected.index = 0;
                }
            } else {
                selected.index = 0;
            }
        } catch (Exception e) {
        }
        selected.label = titleField.getText();
        try {
            if (!priceField.getText().equals("")) {
                selected.startValue = session.data.midiConfig.parseValue(priceField.getText());
                if (flag != 0) {
                    selected.startValue = 0.0;
                }
            } else {
                selected.startValue = 0.0;
            }
        } catch (Exception e) {
        }
        try {
            if (!valueField.getText().equals("")) {
                selected.endValue = session.data.midiConfig.parseValue(valueField.getText());
                if (flag != 0) {
                    selected.endValue = 0.0;
                }
            } else {
                selected.endValue = 0.0;
            }
        } catch (Exception e) {
        }
        selected.note = noteField.getText();
        selected.weight = selected.endValue + selected.startValue;
    }

    /**
     * Binds the form to the entry in the selected row and fills every field from it. The caller
     * must ensure a row is selected.
     */
    public void loadFields() {
        int flag = checkFlag;
        selected = session.data.effects.effectStore.getEntry(table.getSelectedRow());
        nameField.setText(selected.description);
        // An index of -1 shows as an empty field. storeFields writes 0 for an empty field, so such
        // an entry loads empty, is stored as 0, and shows "0" the next time it is loaded.
        if (selected.index != -1) {
            numberField.setText((new Integer(selected.index)).toString());
            if (flag != 0) {
                AppContext.debugEnabled = !AppContext.debugEnabled;
                numberField.setText("");
            }
        } else {
            numberField.setText("");
        }
        titleField.setText(selected.label);
        // Amounts go through midiConfig.formatValue, the same formatter that updateTotals and
        // isValid use, so reloaded values match what editing produces.
        priceField.setText(session.data.midiConfig.formatValue(selected.startValue));
        valueField.setText(session.data.midiConfig.formatValue(selected.endValue));
        noteField.setText(selected.note);
        totalLabel.setText(session.data.midiConfig.formatValue(selected.weight));
    }

    /**
     * Enter in a text field returns before the button code. Number and title trigger their
     * auto-fill lookups, and any other field with a verifier is verified in place, so it is
     * normalised without losing focus. Every other source is taken to be one of the two buttons.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        int flag = checkFlag;
        if (actionEvent.getSource() instanceof JTextField) {
            if (actionEvent.getSource() == numberField) autoFillFromNumber();
            else if (actionEvent.getSource() == titleField) autoFillFromName();
            else {
                var textField = (JTextField) actionEvent.getSource();
                if (textField.getInputVerifier() != null)
                    textField.getInputVerifier().verify(textField);
            }
            return;
        }

        // Add appends an entry and selects the new last row. Remove deletes the selected row and
        // then selects the row now at the same index, or the one before it if the last row went.
        // For example, with three rows, removing index 2 leaves two rows, and since 2 is not less
        // than 2, row 1 is selected.
        int actionCommand = Integer.parseInt(((JButton) actionEvent.getSource()).getActionCommand());
        switch (actionCommand) {
            case 1:
                session.data.effects.effectStore.addEntry();
                // Selecting the new row fires valueChanged, which stores the form into the
                // previous entry before loading the new one.
                table.setRowSelectionInterval(session.data.effects.effectStore.getRowCount() - 1, session.data.effects.effectStore.getRowCount() - 1);
                removeButton.setEnabled(true);
                if (flag == 0) break;
                // with the flag set, adding goes on into the removal below
            case 2:
                // The index is read before removeEntry, because the selection may change once the
                // model drops the row.
                int selectedIndex = table.getSelectedRow();
                if (selectedIndex == -1) break;
                session.data.effects.effectStore.removeEntry(selectedIndex);
                if (session.data.effects.effectStore.getRowCount() == 0) {
                    removeButton.setEnabled(false);
                    if (flag == 0) break;
                }
                if (selectedIndex < session.data.effects.effectStore.getRowCount()) {
                    table.setRowSelectionInterval(selectedIndex, selectedIndex);
                    if (flag == 0) break;
                }
                table.setRowSelectionInterval(selectedIndex - 1, selectedIndex - 1);
                break;
        }
    }

    /**
     * Runs on every selection change. With no row selected it saves the form into the outgoing
     * entry and hides the form. Otherwise it stores before loading: swapping the two calls would
     * load the new row first and then write it back onto itself, losing the outgoing entry's
     * edits.
     */
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        if (table.getSelectedRow() == -1) {
            removeButton.setEnabled(false);
            storeFields();
            detailPanel.setVisible(false);
            if (checkFlag == 0) return;
        }
        storeFields();
        loadFields();
        if (!removeButton.isEnabled()) removeButton.setEnabled(true);
        if (!detailPanel.isVisible()) detailPanel.setVisible(true);
    }

    /**
     * Required by FocusListener. The number and title fields register the panel, but nothing is
     * done when focus changes.
     */
    @Override
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent focusEvent) {
    }

    /**
     * Runs only when a number is typed and the title is still empty. A number equal to the entry's
     * stored index is skipped as unchanged. On a match, the number is replaced by the entry's
     * label when that label is not empty, and the title gets the alias. Non-numeric text throws in
     * parseInt, and the exception is swallowed, so nothing is filled.
     */
    private void autoFillFromNumber() {
        if (numberField.getText().trim().equals("")) return;
        if (!titleField.getText().trim().equals("")) return;
        try {
            String code = numberField.getText().trim();
            if (Integer.parseInt(code) == selected.index) return;
            EntryTable.Entry entry = EntryTable.findEntry(code);

            if (entry == null) return;
            if (!entry.label.equals("")) numberField.setText(entry.label);
            titleField.setText(entry.alias);
        } catch (Exception e) {
        }
    }

    /**
     * The reverse lookup: runs only when a title is typed and the number is empty. It searches
     * EntryTable by the trimmed title and puts the alias in the title. The number gets the entry's
     * code when its label is empty, and the label otherwise. Errors are printed to the error
     * stream rather than swallowed.
     */
    private void autoFillFromName() {
        try {
            if (titleField.getText().trim().equals("")) return;
            if (!numberField.getText().trim().equals("")) return;
            EntryTable.Entry entry = EntryTable.searchEntry(titleField.getText().trim());
            if (entry == null) return;
            titleField.setText(entry.alias);
            if (entry.label.equals("")) {
                numberField.setText(entry.code);
                if (checkFlag == 0) return;
            }
            numberField.setText(entry.label);
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Lets a caller push pending form edits into the selected entry without a selection change.
     */
    public void commitEdits() {
        storeFields();
    }

    /**
     * Returns true on every path, so the verifier never holds focus on the field; instead it
     * rewrites the text. Empty text is left as is, a parsed value is replaced by its formatted
     * absolute value (so -3 becomes the formatted 3), and text that fails to parse is cleared.
     */
    public boolean isValid(JComponent component) {
        JTextField textField = (JTextField) component;
        try {
            String textValue = textField.getText();
            if (textValue.equals("")) return true;
            double numericValue = session.data.midiConfig.parseValue(textValue);
            if (numericValue < 0.0) {
                numericValue *= -1;
            }
            textField.setText(session.data.midiConfig.formatValue(numericValue));
        } catch (Exception e) {
            textField.setText("");
        }
        return true;
    }


    /**
     * Writes the title and name, joined by a space, into column 0 of the selected row on each
     * edit. During loadFields, selected already points at the new entry and titleField is filled
     * after nameField, so the last edit event leaves the new entry's title and name in the column.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        if (selected == null || selected.modified) return;
        String title = titleField.getText() + " " + nameField.getText();
        table.setValueAt(title, table.getSelectedRow(), 0);
        selected.modified = false;
    }

    // Raised at construction while AppContext.debugEnabled is set; a non-zero value changes the handlers' paths
    public static int checkFlag;

    /**
     * Wraps a ClassNotFoundException in a NoClassDefFoundError, with the original exception kept
     * as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
        }
    }

    // Decodes an XOR-scrambled string constant
    private static String decode(String str) {
        // XORs each character with a key chosen by its position modulo 5, so the keys repeat every
        // five characters. Applying the same XOR twice restores the input, so one method both
        // encodes and decodes. The work is done on the array from toCharArray, so the input string
        // itself is not changed.
        char[] chars = str.toCharArray();
        int length = chars.length;
        int i = 0;
        if (i < length) do {
            char key;
            switch (i % 5) {
                case 0:
                    key = ' ';
                    break;
                case 1:
                    key = 's';
                    break;
                case 2:
                    key = '0';
                    break;
                case 3:
                    key = '^';
                    break;
                default:
                    key = '/';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
