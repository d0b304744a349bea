/*
 * Builds a settings tab for song date options. It has a titled date section with a language-aware
 * text field and a start/end date pair, plus a second section holding two more text panels. The
 * constructor loads a resource bundle for the application's current locale, lays out the
 * components, then copies the stored start and end dates into the two plain fields. isValid
 * normalises the date text, either rewriting it in the formatter's layout or clearing it.
 * applyChanges writes the two dates and the extra text back to the shared song settings, then
 * dispatches engine event 1099.
 */
package com.obrebex.ui.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.gui.field.CheckedBorderVerifier;
import com.obrebex.gui.field.FieldCheck;
import com.obrebex.ui.options.view.LanguagePanel;
import com.obrebex.ui.options.view.TextPanel;
import com.obrebex.ui.tabs.BaseTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DateTab extends BaseTabbedPane implements FieldCheck {
    private ResourceBundle bundle;
    /**
     * Parsing and reformatting both go through this one instance, so every accepted date is shown
     * back in a single layout.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(""));

    private LanguagePanel dateField;
    private LanguagePanel pickerField;
    /**
     * These are plain fields rather than LanguagePanels: each holds one string per setting, read
     * in loadValues and written back in applyChanges.
     */
    protected JTextField startField = new JTextField(10);
    protected JTextField endField = new JTextField(10);
    private TextPanel extraField;

    public DateTab(AppContext context) {
        super(context, TAB_VALUE_9);
        // The bundle must be loaded before buildUi runs, because every title, label and tooltip
        // there is read from it.
        bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
        buildUi();
        loadValues();
    }

    private void buildUi() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel datePanel = new JPanel(new BorderLayout(10, 10));
        datePanel.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(decodeString(""))));
        datePanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        // GridLayout(0, 1) gives one column with as many rows as components. Its two labels line
        // up with the two rows of fieldPanel (the date field and the range row), which use the
        // same 3-pixel gap.
        JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        labelPanel.add(new JLabel(bundle.getString(decodeString(""))));
        labelPanel.add(new JLabel(bundle.getString(decodeString(""))));
        datePanel.add(labelPanel, BorderLayout.WEST);

        JPanel fieldPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        dateField = new LanguagePanel(mainFrame, mainFrame.data.songSettings.dateText);
        fieldPanel.add(dateField);

        // One row of equal-width cells, 15 pixels apart: start field, the separator label, end
        // field.
        JPanel rangePanel = new JPanel(new GridLayout(1, 0, 15, 0));
        startField.setMargin(new Insets(1, 3, 1, 3));
        startField.setToolTipText(bundle.getString(decodeString("")));
        startField.setInputVerifier(new CheckedBorderVerifier(null, null, this));
        rangePanel.add(startField);
        String to = bundle.getString(decodeString(""));
        rangePanel.add(new JLabel(to, JLabel.RIGHT));
        endField.setMargin(new Insets(1, 3, 1, 3));
        endField.setToolTipText(bundle.getString(decodeString("")));
        // endField gets the same verifier setup as startField, so both dates go through the same
        // check with this tab as the FieldCheck.
        endField.setInputVerifier(new CheckedBorderVerifier(null, null, this));
        rangePanel.add(endField);
        fieldPanel.add(rangePanel);
        datePanel.add(fieldPanel, BorderLayout.CENTER);
        SwingUtils.fixHeight(datePanel);
        mainPanel.add(datePanel);
        // 15-pixel spacer separating the date section from the extra section.
        mainPanel.add(Box.createRigidArea(new Dimension(0, 15)));

        JPanel extraPanel = new JPanel();
        extraPanel.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(decodeString(""))));
        extraPanel.setLayout(new BoxLayout(extraPanel, BoxLayout.Y_AXIS));
        extraPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        JLabel dateLabel = new JLabel(bundle.getString(decodeString("")));
        dateLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        extraPanel.add(dateLabel);
        extraPanel.add(Box.createRigidArea(new Dimension(0, 3)));
        pickerField = new LanguagePanel(mainFrame, mainFrame.data.songSettings.pickerText);
        SwingUtils.fixHeight(pickerField);
        pickerField.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        extraPanel.add(pickerField);

        extraPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        JLabel subLabel = new JLabel(bundle.getString(decodeString("")));
        subLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        extraPanel.add(subLabel);
        extraPanel.add(Box.createRigidArea(new Dimension(0, 3)));
        // Of the three panels, only this one is read back in applyChanges, through saveAndGet.
        extraField = new TextPanel(mainFrame, mainFrame.data.songSettings.extraText);
        extraField.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        extraPanel.add(extraField);

        mainPanel.add(extraPanel);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        // The whole layout becomes a single page of this tabbed pane, titled from the bundle.
        addTab(bundle.getString(decodeString("")), mainPanel);
    }

    private void loadValues() {
        // Stored dates are shown exactly as saved; they are only reformatted once isValid runs on
        // the field.
        startField.setText(mainFrame.data.songSettings.startDate);
        endField.setText(mainFrame.data.songSettings.endDate);
    }

    /**
     * Always returns true, so the verifier never keeps focus in the field; bad input is handled by
     * changing the text instead.
     */
    public boolean isValid(JComponent component) {
        JTextField tf = (JTextField) component;
        String text = tf.getText().trim();
        // Blank or whitespace-only input counts as valid and is stored as an empty field, meaning
        // no date is set.
        if (text.equals("")) {
            tf.setText("");
            return true;
        }
        try {
            Date date = dateFormat.parse(text);
            // DateFormat.parse may stop before the end of the text. Writing the parsed date back
            // in the formatter's layout therefore drops any unparsed tail along with surrounding
            // spaces.
            tf.setText(dateFormat.format(date));
        } catch (ParseException e) {
            // Unparseable text is signalled with a beep and cleared, so it is not saved as typed.
            tf.getToolkit().beep();
            tf.setText("");
        }
        return true;
    }

    public void applyChanges() {
        // Field text is saved as it stands after verification, with no further parsing here.
        mainFrame.data.songSettings.startDate = startField.getText();
        mainFrame.data.songSettings.endDate = endField.getText();
        mainFrame.data.songSettings.extraText = extraField.saveAndGet();

        // The dispatch comes after all three writes, so the engine is notified only once the song
        // settings hold the new values.
        mainFrame.engineState.dispatch(1099, decodeString(""));
    }

    /**
     * Returns true unconditionally; this tab has no condition that holds back saving.
     */
    public boolean isSavable() {
        return true;
    }

    // XOR-decodes an embedded string literal in place.
    private static String decodeString(String v) {
        // Each character is XORed with one of five key characters, chosen by its index mod 5:
        // indices 0, 5, 10 use the first, 1, 6, 11 the second, and so on. toCharArray works on a
        // copy, so the argument string itself is not changed and a new String is returned.
        final char[] chars = v.toCharArray();
        int i = 0;
        // The guard before the do-while stops the body from running on a zero-length array, where
        // chars[0] would throw.
        if (i < chars.length) do {
            chars[i] ^= (i % 5) == 0 ? 'A' : (i % 5) == 1 ? 'c' : (i % 5) == 2 ? 'i' : (i % 5) == 3 ? 'a' : 'R';
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
