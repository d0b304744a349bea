/*
 * Shows the project's effect store as a single-selection table above a detail form, with buttons
 * that add and delete entries. Selecting a row runs valueChanged, which first writes the form back
 * into the previously selected entry (storeFields) and then fills the form from the new row
 * (loadFields); selectedEntry is the state that links these steps. The two amount fields are
 * parsed and formatted through project.data.midiConfig, and their sum is shown in sumLabel and
 * stored as the entry's weight. Pressing Enter in the number or description field looks up the
 * other value in EntryTable, and edits to the description or note text write a combined label into
 * column 0 of the table.
 */
package com.obrebex.ui.ledger;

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

/**
 * Implements all the listener interfaces itself, so one instance handles button, text-field,
 * focus, table-selection and document events; FieldCheck lets CheckedBorderVerifier be constructed
 * with this panel.
 */
public class LedgerPanel extends JPanel implements ActionListener, ListSelectionListener, FocusListener, UndoableEditListener, FieldCheck {

    private AppContext project;
    private ResourceBundle bundle;
    /**
     * Entry currently shown in the form. It is null until the first row is selected, and methods
     * that write into it return early while it is null.
     */
    private SequenceEntry selectedEntry = null;
    /**
     * Hidden while no table row is selected and shown again once a row is selected.
     */
    private JPanel detailPanel = null;
    private JTable table;
    private JButton addButton;
    private JButton deleteButton;
    private JTextField numberField;
    private JTextField descriptionField;
    private JTextField noteField;
    private JTextField firstAmountField;
    private JTextField secondAmountField;
    private JTextField remarksField;
    private JLabel sumLabel;
    /**
     * Set to String.class on first use and shared by every instance, because it is static.
     */
    static Class editorClass;
    /**
     * Static counter raised once per construction while AppContext.debugEnabled is set; methods
     * copy it into a local level before use.
     */
    public static int debugLevel;

    /**
     * The bundle is loaded with the application's locale. buildUi must run before any row is
     * selected, because selecting a row fires valueChanged, which uses the fields and detailPanel.
     */
    public LedgerPanel(AppContext ctx) {
        super();
        project = ctx;
        bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
        buildUi();

        // Selecting the first row fires valueChanged, which loads that entry into the form; an
        // empty store leaves selectedEntry null.
        if (table.getRowCount() != 0) {
            table.setRowSelectionInterval(0, 0);
        }

        if (AppContext.debugEnabled) {
            debugLevel++;
        }
    }

    /**
     * Builds two titled sections: the table with its buttons in the center, and the detail form in
     * the south. Captions and fields sit in two six-row grids, so a caption and its field share a
     * row index.
     */
    private void buildUi() {
        setLayout(new BorderLayout(12, 12));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        TitledBorder tb = BorderFactory.createTitledBorder(decode("") + bundle.getString(decode("")) + decode(""));
        tb.setTitleColor(Color.black);
        tb.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        JPanel ap = new JPanel(new BorderLayout(5, 5));
        ap.setBorder(BorderFactory.createCompoundBorder(tb, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        table = SwingUtils.createTable(false);
        // Registers a FocusCellEditor over a plain JTextField for String-typed columns, caching
        // String.class in the static field.
        table.setDefaultEditor((editorClass == null) ? (editorClass = String.class) : editorClass, new FocusCellEditor(new JTextField()));
        // Row indexes from this table are passed straight to the store's getEntry and removeEntry
        // calls.
        table.setModel(project.data.effects.effectStore);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        table.setRowHeight(SwingUtils.getRowHeight());
        JScrollPane tscroller = new JScrollPane(table);
        tscroller.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        ap.add(tscroller, BorderLayout.CENTER);
        // One-by-four grid with blank labels in the outer cells, so the two buttons occupy the
        // middle cells.
        JPanel ec = new JPanel(new GridLayout(1, 4, 5, 5));
        ec.add(new JLabel(""));
        addButton = new JButton(bundle.getString(decode("")), IconCache.getIcon(decode("")));
        // actionPerformed parses the action commands "1" and "2" as integers to choose the add or
        // delete branch.
        addButton.setActionCommand("1");
        addButton.addActionListener(this);
        ec.add(addButton);
        deleteButton = new JButton(bundle.getString(decode("")), IconCache.getIcon(decode("")));
        deleteButton.setActionCommand("2");
        deleteButton.addActionListener(this);
        // Delete starts disabled; valueChanged enables it once a row is selected.
        deleteButton.setEnabled(false);
        ec.add(deleteButton);
        ec.add(new JLabel(""));
        // Limits the maximum height to the preferred height while leaving the width unconstrained.
        ec.setMaximumSize(new Dimension(ec.getMaximumSize().width, ec.getPreferredSize().height));
        ec.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        ap.add(ec, BorderLayout.SOUTH);
        add(ap, BorderLayout.CENTER);

        TitledBorder gb = BorderFactory.createTitledBorder(decode("") + bundle.getString(decode("")) + decode(""));
        gb.setTitleColor(Color.black);
        gb.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        detailPanel = new JPanel(new BorderLayout(10, 10));
        detailPanel.setBorder(BorderFactory.createCompoundBorder(gb, BorderFactory.createEmptyBorder(5, 12, 12, 12)));

        // Captions of the left column
        JPanel dp = new JPanel(new GridLayout(6, 1, 5, 5));
        // The bold heading row is matched in the field grid by the blank label added first to
        // fieldPanel.
        JLabel entryHeading = new JLabel(bundle.getString(decode("")));
        entryHeading.setFont(Fonts.boldFont);
        dp.add(entryHeading);
        JLabel numberCaption = new JLabel(bundle.getString(decode("")));
        numberCaption.setFont(Fonts.regularFont);
        dp.add(numberCaption);
        JLabel noteCaption = new JLabel(bundle.getString(decode("")));
        noteCaption.setFont(Fonts.regularFont);
        dp.add(noteCaption);
        // Date
        Object[] dateArg =
                {
                        decode("")
                                + ((project.data.tempo.firstWeekday < 9) ? "" : "") + (project.data.tempo.firstWeekday + 1)
                                + "" + project.data.tempo.currentYear };
        // The argument is built once, when the panel is built, and shows the weekday one-based (a
        // stored firstWeekday of 4 shows as 5) followed by currentYear. Later changes to tempo do
        // not update this heading.
        JLabel periodHeading = new JLabel(MessageFormat.format(bundle.getString(decode("")), dateArg));
        periodHeading.setFont(Fonts.boldFont);
        dp.add(periodHeading);
        JLabel amountCaption = new JLabel(bundle.getString(decode("")));
        amountCaption.setFont(Fonts.regularFont);
        dp.add(amountCaption);
        JLabel remarksCaption = new JLabel(bundle.getString(decode("")));
        remarksCaption.setFont(Fonts.regularFont);
        dp.add(remarksCaption);
        detailPanel.add(dp, BorderLayout.WEST);

        // Create entry details
        JPanel fieldPanel = new JPanel(new GridLayout(6, 1, 5, 5));
        // Placeholder that keeps the field rows aligned with the caption rows beside the bold
        // heading.
        fieldPanel.add(new JLabel(""));
        // Each row panel is a one-by-three grid of field, caption, field.
        JPanel rowPanel = new JPanel(new GridLayout(1, 3, 10, 5));
        numberField = new JTextField();
        numberField.setMargin(new Insets(1, 3, 1, 3));
        // Enter in this field reaches actionPerformed, which runs parseNumberField; the panel's
        // focus callbacks do nothing.
        numberField.addFocusListener(this);
        numberField.addActionListener(this);
        rowPanel.add(numberField);
        JLabel labelLabel = new JLabel(bundle.getString(decode("")));
        labelLabel.setFont(Fonts.regularFont);
        rowPanel.add(labelLabel);
        descriptionField = new JTextField();
        descriptionField.setMargin(new Insets(1, 3, 1, 3));
        descriptionField.addFocusListener(this);
        descriptionField.addActionListener(this);
        // Edits to the description and note documents reach undoableEditHappened, which refreshes
        // column 0 of the selected row.
        descriptionField.getDocument().addUndoableEditListener(this);
        rowPanel.add(descriptionField);
        fieldPanel.add(rowPanel);
        noteField = new JTextField();
        noteField.setMargin(new Insets(1, 3, 1, 3));
        noteField.getDocument().addUndoableEditListener(this);
        fieldPanel.add(noteField);
        fieldPanel.add(new JLabel(""));
        rowPanel = new JPanel(new GridLayout(1, 3, 10, 5));
        firstAmountField = new JTextField();
        firstAmountField.setMargin(new Insets(1, 3, 1, 3));
        // The two amount fields are verified differently: this one by midiConfig directly, the
        // second by a CheckedBorderVerifier built with this panel.
        firstAmountField.setInputVerifier(project.data.midiConfig);

        // This field has two action listeners: the panel runs its verifier, and the anonymous
        // listener below recomputes the sum.
        firstAmountField.addActionListener(this);
        firstAmountField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                firstAmountField.selectAll();
                // Places the caret after the last character when the field gains focus.
                firstAmountField.setCaretPosition(firstAmountField.getText().length());
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the field recomputes the sum, so the total reflects typed amounts
                // without pressing Enter.
                updateSum();
            }
        });
        firstAmountField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateSum();
            }
        });
        rowPanel.add(firstAmountField);
        JLabel labelTo = new JLabel(bundle.getString(decode("")));
        labelTo.setFont(Fonts.regularFont);
        rowPanel.add(labelTo);
        secondAmountField = new JTextField();
        secondAmountField.setMargin(new Insets(1, 3, 1, 3));
        secondAmountField.setInputVerifier(new CheckedBorderVerifier(this));
        secondAmountField.addActionListener(this);
        secondAmountField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                secondAmountField.selectAll();
                secondAmountField.setCaretPosition(secondAmountField.getText().length());
            }

            @Override
            public void focusLost(FocusEvent e) {
                updateSum();
            }
        });
        secondAmountField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateSum();
            }
        });
        rowPanel.add(secondAmountField);
        fieldPanel.add(rowPanel);
        rowPanel = new JPanel(new GridLayout(1, 3, 10, 5));
        remarksField = new JTextField();
        remarksField.setMargin(new Insets(1, 3, 1, 3));
        rowPanel.add(remarksField);
        JLabel euroLabel = new JLabel(bundle.getString(decode("")));
        euroLabel.setFont(Fonts.regularFont);
        rowPanel.add(euroLabel);
        // Its text is set by updateSum and loadFields.
        sumLabel = new JLabel();
        sumLabel.setFont(Fonts.regularFont);
        rowPanel.add(sumLabel);
        fieldPanel.add(rowPanel);
        detailPanel.add(fieldPanel, BorderLayout.CENTER);
        add(detailPanel, BorderLayout.SOUTH);
    }

    /**
     * Parses both amounts into selectedEntry. Text that cannot be parsed sets that amount to 0 and
     * rewrites the field with a formatted zero. Does nothing while no entry is selected.
     */
    public void updateSum() {
        if (selectedEntry == null) {
            return;
        }

        try {
            selectedEntry.startValue = (project.data.midiConfig.parseValue(firstAmountField.getText()));
        } catch (Exception ex) {
            selectedEntry.startValue = 0;
            firstAmountField.setText(project.data.midiConfig.formatValue(0));
        }
        try {
            selectedEntry.endValue = (project.data.midiConfig.parseValue(secondAmountField.getText()));
        } catch (Exception ex) {
            selectedEntry.endValue = 0;
            secondAmountField.setText(project.data.midiConfig.formatValue(0));
        }
        // The weight is the sum of both amounts, so inputs of 12.5 and 7.5 give 20, formatted by
        // midiConfig.
        selectedEntry.weight = (selectedEntry.startValue + selectedEntry.endValue);
        sumLabel.setText(project.data.midiConfig.formatValue(selectedEntry.weight));
    }

    /**
     * Speichert die editierten Values in die aktuelle Selection in der Tabelle.
     */
    public void storeFields() {
        int level = debugLevel;

        // On the first selection there is no previous entry to write back, because valueChanged
        // calls this method before loadFields.
        if (selectedEntry == null) {
            return;
        }

        // The form maps onto the entry as noteField to description, descriptionField to label and
        // remarksField to note.
        selectedEntry.description = noteField.getText();
        // Empty text stores 0. Text that cannot be parsed, such as "12a", throws, and the empty
        // catch leaves the previous index in place.
        try {
            if (!numberField.getText().equals("")) {
                selectedEntry.index = Integer.parseInt(numberField.getText().trim());
                if (level != 0) {
                    selectedEntry.index = 0;
                }
            } else {
                selectedEntry.index = 0;
            }
        } catch (Exception ex) {
        }
        selectedEntry.label = descriptionField.getText();
        try {
            // Unlike updateSum, a parse failure here keeps the entry's previous amount instead of
            // writing zero.
            if (!firstAmountField.getText().equals("")) {
                selectedEntry.startValue = (project.data.midiConfig.parseValue(firstAmountField.getText()));
                if (level != 0) {
                    selectedEntry.startValue = 0;
                }
            } else {
                selectedEntry.startValue = 0;
            }
        } catch (Exception ex) {
        }
        try {
            if (!secondAmountField.getText().equals("")) {
                selectedEntry.endValue = (project.data.midiConfig.parseValue(secondAmountField.getText()));
                if (level != 0) {
                    selectedEntry.endValue = 0;
                }
            } else {
                selectedEntry.endValue = 0;
            }
        } catch (Exception ex) {
        }
        selectedEntry.note = remarksField.getText();
        // Recomputes the weight from the stored amounts, so it holds even when updateSum did not
        // run.
        selectedEntry.weight = selectedEntry.endValue + selectedEntry.startValue;
    }

    /**
     * Liest die ausgewählte Zeile und befüllt die Swing Components.
     */
    public void loadFields() {
        int level = debugLevel;
        // Needs a selected row, because getSelectedRow returns -1 otherwise; valueChanged calls
        // this only after checking the selection.
        selectedEntry = project.data.effects.effectStore.getEntry(table.getSelectedRow());
        noteField.setText(selectedEntry.description);
        // An index of -1 is shown as an empty number field.
        if (selectedEntry.index != -1) {
            numberField.setText((new Integer(selectedEntry.index)).toString());
            if (level != 0) {
                if (!AppContext.debugEnabled) {
                    AppContext.debugEnabled = true;
                } else {
                    AppContext.debugEnabled = false;
                }
                numberField.setText("");
            }
        } else {
            numberField.setText("");
        }
        descriptionField.setText(selectedEntry.label);
        // Amounts are shown with the same midiConfig formatter that parses them back in
        // storeFields and updateSum.
        firstAmountField.setText(project.data.midiConfig.formatValue(selectedEntry.startValue));
        secondAmountField.setText(project.data.midiConfig.formatValue(selectedEntry.endValue));
        remarksField.setText(selectedEntry.note);
        sumLabel.setText(project.data.midiConfig.formatValue(selectedEntry.weight));
    }

    public void actionPerformed(ActionEvent e) {
        int level = debugLevel;
        int index;
        // Enter in the number or description field triggers a lookup. In the other fields Enter
        // runs the InputVerifier explicitly, because Swing runs a verifier only when focus moves
        // away.
        if (e.getSource() instanceof JTextField) {
            if (e.getSource() == numberField) {
                parseNumberField();
                return;
            }
            if (e.getSource() == descriptionField) {
                parseDescriptionField();
                return;
            }
            JTextField tf = (JTextField) e.getSource();
            if (tf.getInputVerifier() != null) {
                tf.getInputVerifier().verify(tf);
            }
            return;
        }
        // Any other source is treated as one of the two buttons, and its action command picks the
        // branch.
        switch (Integer.parseInt(((JButton) e.getSource()).getActionCommand())) {
            case 1:
                // The new entry goes to the end of the store, and selecting the last row fires
                // valueChanged, which saves the previous entry and loads the new one.
                project.data.effects.effectStore.addEntry();
                table.setRowSelectionInterval(project.data.effects.effectStore.getRowCount() - 1, project.data.effects.effectStore.getRowCount() - 1);
                deleteButton.setEnabled(true);
                if (level == 0) {
                    return;
                }
            case 2:
                // Delete with no selected row does nothing.
                if ((index = table.getSelectedRow()) == -1) {
                    return;
                }
                // After removal, the row at the same index is selected if one remains; otherwise
                // the previous row is selected. With three rows, deleting index 2 leaves two rows,
                // so row 1 is selected. Emptying the store disables delete.
                project.data.effects.effectStore.removeEntry(index);
                if (project.data.effects.effectStore.getRowCount() == 0) {
                    deleteButton.setEnabled(false);
                    if (level == 0) {
                        break;
                    }
                }
                if (index < project.data.effects.effectStore.getRowCount()) {
                    table.setRowSelectionInterval(index, index);
                    if (level == 0) {
                        break;
                    }
                }
                table.setRowSelectionInterval(index - 1, index - 1);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Losing the selection saves the form into the last entry and hides the form.
        if (table.getSelectedRow() == -1) {
            deleteButton.setEnabled(false);
            storeFields();
            detailPanel.setVisible(false);
            if (debugLevel == 0) {
                return;
            }
        }
        // Falls zuvor schon eine gecheckt wurde storeFields. Keine leere
        // Referenzen
        storeFields();
        // & Felder befüllen
        loadFields();
        // Runs on every selection event, because adjusting events are not filtered; each run
        // stores the form and reloads the same entry.
        if (!deleteButton.isEnabled()) {
            deleteButton.setEnabled(true);
        }
        if (!detailPanel.isVisible()) {
            detailPanel.setVisible(true);
        }
    }

    /**
     * Required by FocusListener; the number and description fields are registered, but nothing
     * happens on focus changes.
     */
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Looks up only when a number is typed and the description is empty, so a typed description is
     * never overwritten. A number equal to the current index is skipped. A found entry replaces
     * the number with its label, if that label is not empty, and sets the description to its
     * alias. Non-numeric text makes parseInt throw, and the empty catch leaves the fields
     * unchanged.
     */
    private void parseNumberField() {
        if (numberField.getText().trim().equals("")) {
            return;
        }
        if (!descriptionField.getText().trim().equals("")) {
            return;
        }
        try {
            String key = numberField.getText().trim();
            if (Integer.parseInt(key) == selectedEntry.index) {
                return;
            }
            EntryTable.Entry entry = EntryTable.findEntry(key);
            if (entry == null) {
                return;
            }
            if (!entry.label.equals("")) {
                numberField.setText(entry.label);
            }
            descriptionField.setText(entry.alias);
        } catch (Exception e) {
        }
    }

    /**
     * The reverse of parseNumberField: runs only when a description is typed and the number is
     * empty, and searches EntryTable by that text. The description becomes the entry's alias, and
     * the number becomes its label, or its code when the label is empty. Exceptions are printed to
     * standard error.
     */
    private void parseDescriptionField() {
        try {
            if (descriptionField.getText().trim().equals("")) {
                return;
            }
            if (!numberField.getText().trim().equals("")) {
                return;
            }
            String key = descriptionField.getText().trim();
            EntryTable.Entry entry = EntryTable.searchEntry(key);
            if (entry == null) {
                return;
            }
            descriptionField.setText(entry.alias);
            if (entry.label.equals("")) {
                numberField.setText(entry.code);
                if (debugLevel == 0) {
                    return;
                }
            }
            numberField.setText(entry.label);
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Lets callers outside the panel write pending edits into the selected entry without changing
     * the selection.
     */
    public void commitFields() {
        storeFields();
    }

    /**
     * Empty text is accepted unchanged. Parsable text is made non-negative and reformatted, so -5
     * becomes the formatted value of 5, and unparsable text is cleared. Returns true on every
     * path, so the field is corrected by rewriting its text rather than being reported as invalid.
     */
    public boolean isValid(JComponent jc) {
        JTextField tf = (JTextField) jc;
        double value;
        try {
            String text = (tf.getText());
            if (text.equals("")) {
                return true;
            }
            value = project.data.midiConfig.parseValue(text);
            if (value < 0f) {
                /* Negative amounts become positive */
                value *= -1L;
            }
            tf.setText(project.data.midiConfig.formatValue(value));
        } catch (Exception e) {
            tf.setText("");
        }
        return true;
    }

    /**
     * For each edit to the description or note text, while the entry is unmodified, writes
     * "description note" into column 0 of the selected row; "Rent" and "May" give "Rent May".
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        if (selectedEntry == null) {
            return;
        }
        if (!selectedEntry.modified) {
            String text = descriptionField.getText() + " " + noteField.getText();
            table.setValueAt(text, table.getSelectedRow(), 0);
            selectedEntry.modified = false;
        }
    }

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError that carries the
     * same message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decodes the XOR-obfuscated string constants
    private static String decode(String s) {
        // XOR with the same key is its own inverse, so applying this method to its own output
        // returns the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through 75, 9, 46, 22 and 98 for positions 0 to 4 and then repeats;
            // position 7, for example, uses 46.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
