/*
 * Shows a modal settings dialog that edits a SequenceTree and returns the edited copy, or the
 * caller's original when a cancel is confirmed. The static open methods build the dialog, wait on
 * show, read getResult, and may pop up a one-time summary message before disposing. The
 * constructor copies the stored amounts into a fresh working sequence, builds the tabs, and then
 * loads the controls from the original. From there, item events switch dependent controls on and
 * off, text events keep the amount fields consistent, and saveToData writes the controls back into
 * the working sequence. That write happens on OK and each time the table tab is selected, so the
 * tree table always shows current input.
 */
package com.obrebex.dialog.settings;

import com.obrebex.Application;
import com.obrebex.mixer.table.Row;
import com.obrebex.mixer.table.SequenceTree;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.view.tree.table.TreeTable;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.numeric.YearField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class SoundEditDialog extends SettingsDialog
	implements ActionListener, ItemListener, TextChangeListener, ChangeListener
{
    private JButton okButton;
    /**
     * The caller's sequence, or null when a new one is being created; it is only read, and a
     * confirmed cancel makes it the result.
     */
    private SequenceTree initialSequence;
    /**
     * The copy that all edits are written into and that the tree table displays; it is what
     * getResult returns.
     */
    private SequenceTree workingSequence;
    private TreeTable treeTable;
    private JPanel tablePanel;
    private BaseTextField nameField;
    private JComboBox trackCombo;
    private JComboBox beatCombo;
    private YearField barsField;
    private DoubleField totalField;
    private DoubleField partField;
    private DoubleField restField;
    /**
     * Lazily set to String.class the first time the table is built and used as the key for the
     * right-aligning renderer.
     */
    static Class cellClass;

    public static SequenceTree open(AppContext aContext) {
        SoundEditDialog dlg = new SoundEditDialog(aContext, null);
        // getResult is read after show returns; with a modal dialog, that is after OK or a
        // confirmed cancel has hidden it.
        dlg.show();
        SequenceTree sequence = dlg.getResult();
        // A null result, which comes from cancelling a new sequence, makes showSummary do nothing,
        // so nothing else is needed here.
        showSummary(aContext, sequence);
        dlg.dispose();
        return sequence;
    }

    public static SequenceTree open(AppContext aContext, SequenceTree seq) {
        SoundEditDialog dlg = new SoundEditDialog(aContext, seq);
        dlg.show();
        seq = dlg.getResult();
        showSummary(aContext, seq);
        dlg.dispose();
        return seq;
    }

    /**
     * Shows the message only when the sequence has a nonzero lastOverflow and useDefaultAmounts is
     * still false. For example, fixedAmount 100 and lastOverflow 30 give the arguments 100, 70 and
     * 30, each formatted by midiConfig.
     */
    private static void showSummary(AppContext container, SequenceTree originalSequence) {
        if (originalSequence == null) return;
        if (originalSequence.lastOverflow !=0 && !originalSequence.useDefaultAmounts) {
            ResourceBundle language =
            		ResourceBundle.getBundle (decodeString9(""), Application.getStrings().getLocale());

            Object[] arguments = {
            		container.data.midiConfig.formatValue(originalSequence.fixedAmount),
            		container.data.midiConfig.formatValue(originalSequence.fixedAmount-originalSequence.lastOverflow),
            		container.data.midiConfig.formatValue(originalSequence.lastOverflow)				
            };
            
            String message = MessageFormat.format(language.getString(decodeString9("")), arguments);
            String title = language.getString(decodeString9(""));
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
            
            // Setting this flag means a later call with the same sequence does not show the
            // message again.
            originalSequence.useDefaultAmounts = true;
        }
    }

    SoundEditDialog(AppContext aContext, SequenceTree originalSequence) {
        super(aContext.getHost(), "", true);

        setTitle(bundle.getString(decodeString9("")));
        owner = aContext;
        initialSequence = originalSequence;
        workingSequence = new SequenceTree(aContext);
        if (originalSequence != null) {
            int i = 0;
            // Copies element by element up to the working arrays' length, so the original's arrays
            // must be at least that long.
            for (; i < workingSequence.storedAmounts.length; ++i) {
                workingSequence.storedAmounts[i] = initialSequence.storedAmounts[i];
                workingSequence.storedFlags[i] = initialSequence.storedFlags[i];
            }
            workingSequence.sequenceIndex = initialSequence.sequenceIndex;
            workingSequence.useDefaultAmounts = initialSequence.useDefaultAmounts;
        } else {
            // A new sequence gets a fresh id from the track store instead of an index taken from
            // an original.
            int firstSequenceWithDataIndex = aContext.data.effects.trackStore.allocateId();
            workingSequence.sequenceIndex = firstSequenceWithDataIndex;
        }
        // The controls must exist before loadFromData sets them, and pack must run before
        // centering because the centering math needs the packed size.
        buildMainPanel();
        loadFromData();
        pack();
        // Centers on screen; for example, a 1920-wide screen and a 600-wide dialog give x = (1920
        // - 600) / 2 = 660.
        setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,
                (getToolkit().getScreenSize().height - getSize().height) / 2);
        // With the default close disabled, the window's close box goes through cancel's
        // confirmation, and the dialog stays open if the user says no.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                cancel();
            }
        });
    }

    private void buildMainPanel() {
        JPanel rootContainer = new JPanel(new BorderLayout(17, 17));
        rootContainer.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setContentPane(rootContainer);

        // The tabbed pane must exist before buildTabs, because each builder adds its own tab to
        // it.
        tabbedPane = new JTabbedPane();
        tabbedPane.setFont(Fonts.titleFont);

        buildTabs();

        tablePanel = new JPanel(new BorderLayout(24, 24));
        tablePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        treeTable = new TreeTable(workingSequence.getTreeModel());
        treeTable.setRowHeight(SwingUtils.getRowHeight());
        // Only cells whose column class is String get this renderer, which right-aligns any JLabel
        // it produces.
        treeTable.setDefaultRenderer(
                cellClass == null ? (cellClass = String.class) : cellClass,
                new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(
                    			JTable aTable, Object aValue, boolean isSelected,
                    			boolean hasFocus, int row, int column) {
                        Component tableCellRendererComponent =
                        	super.getTableCellRendererComponent(
                        		aTable, aValue, isSelected, hasFocus, row, column);

                        if (tableCellRendererComponent instanceof JLabel) {
                            ((JLabel) tableCellRendererComponent).setHorizontalAlignment(JLabel.RIGHT);
                        }
                        return tableCellRendererComponent;
                    }
                });

        tablePanel.add(new JScrollPane(treeTable), BorderLayout.CENTER);
        
        // The two blank labels fill the first two cells of the four-column grid, so the expand and
        // collapse buttons sit on the right.
        JPanel buttonBar = new JPanel(new GridLayout(1, 4, 12, 12));
        buttonBar.add(new JLabel(""));
        buttonBar.add(new JLabel(""));

        JButton expandButton = new JButton(bundle.getString(decodeString9("")));
        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Goes through the static accessor to reach the enclosing dialog's table from the
                // anonymous listener.
                getTable(SoundEditDialog.this).expandAll();
            }
        });
        expandButton.setToolTipText(bundle.getString(decodeString9("")));
        buttonBar.add(expandButton);

        JButton collapseButton = new JButton(bundle.getString(decodeString9("")));
        collapseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                getTable(SoundEditDialog.this).collapseAll();
            }
        });
        collapseButton.setToolTipText(bundle.getString(decodeString9("")));
        buttonBar.add(collapseButton);

        tablePanel.add(buttonBar, BorderLayout.SOUTH);

        // The table tab is added after the tabs from buildTabs, so it is always the last tab.
        tabbedPane.addTab(bundle.getString(decodeString9("")), tablePanel);
        // The listener is registered only after all tabs are added. Adding the first tab fires a
        // selection change, and a listener in place then would run stateChanged before
        // loadFromData has filled the controls.
        tabbedPane.addChangeListener(this);

        rootContainer.add(tabbedPane, BorderLayout.CENTER);

        // Three blank cells push Cancel and OK into the last two of five columns; OK is also the
        // default button, so Enter triggers it.
        buttonBar = new JPanel(new GridLayout(1, 5, 5, 5));

        int i = 0;
        for (; i < 3; ++i) {
            buttonBar.add(new JLabel(""));
        }
        JButton cancelButton = new JButton(
        		bundle.getString(decodeString9("")),
        		IconCache.getIcon(decodeString9("")));
        cancelButton.setActionCommand(decodeString9(""));
        cancelButton.addActionListener(this);
        buttonBar.add(cancelButton);
        okButton = new JButton(
        		bundle.getString(decodeString9("")),
        		IconCache.getIcon(decodeString9("")));
        okButton.setActionCommand(decodeString9(""));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        buttonBar.add(okButton);
        rootContainer.add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * The call order here sets the tab order, with the settings tab first. The stored amounts and
     * flags are handed to the table-tab builder.
     */
    private void buildTabs() {
        buildSettingsTab();
        buildFirstTab();
        buildSecondTab();
        buildTableTab(workingSequence.storedAmounts, workingSequence.storedFlags);
    }


    private void buildSettingsTab() {
        JPanel settingsPanel = new JPanel();
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
        JPanel dataEntryPanel = new JPanel(new BorderLayout(12, 12));
        // The left column has five rows to match the right column. Its blank third row lines up
        // with the blank cell above totalField, so each label sits beside its control.
        JPanel leftContainer = new JPanel(new GridLayout(5, 1, 12, 12));

        JLabel label = new JLabel(bundle.getString(decodeString9("")));
        label.setFont(Fonts.regularFont);
        leftContainer.add(label);

        label = new JLabel(bundle.getString(decodeString9("")));
        label.setFont(Fonts.regularFont);
        leftContainer.add(label);

        leftContainer.add(new JLabel());

        label = new JLabel(bundle.getString(decodeString9("")));
        label.setFont(Fonts.regularFont);
        leftContainer.add(label);

        label = new JLabel(bundle.getString(decodeString9("")));
        label.setFont(Fonts.regularFont);
        leftContainer.add(label);

        dataEntryPanel.add(leftContainer, BorderLayout.WEST);

        JPanel rightContainer = new JPanel(new GridLayout(5, 1, 12, 12));
        JPanel rowOfThree = new JPanel(new GridLayout(1, 3, 12, 12));

        nameField = new BaseTextField();
        nameField.setToolTipText(bundle.getString(decodeString9("")));
        rowOfThree.add(nameField);

        label = new JLabel(bundle.getString(decodeString9("")));
        label.setFont(Fonts.regularFont);
        label.setHorizontalAlignment(JLabel.RIGHT);
        rowOfThree.add(label);

        trackCombo = new JComboBox<>(Row.LABELS);
        trackCombo.setToolTipText(bundle.getString(decodeString9("")));
        rowOfThree.add(trackCombo);

        rightContainer.add(rowOfThree);
        rowOfThree = new JPanel(new GridLayout(1, 3, 12, 12));
        beatCombo = new JComboBox<>(choices);
        beatCombo.setEditable(false);
        beatCombo.setToolTipText(bundle.getString(decodeString9("")));
        rowOfThree.add(beatCombo);

        label = new JLabel(bundle.getString(decodeString9("")));
        label.setFont(Fonts.regularFont);
        label.setHorizontalAlignment(JLabel.RIGHT);
        rowOfThree.add(label);

        barsField = new YearField((owner.getHost()).getToolkit());
        barsField.setToolTipText(bundle.getString(decodeString9("")));
        rowOfThree.add(barsField);

        rightContainer.add(rowOfThree);
        rightContainer.add(new JLabel());

        totalField = new DoubleField(owner);
        totalField.setToolTipText(bundle.getString(decodeString9("")));
        // The total, part and rest fields all report to onTextChanged, which keeps their values
        // consistent with one another.
        totalField.addListener(this);
        rightContainer.add(totalField);

        rowOfThree = new JPanel(new GridLayout(1, 3, 12, 12));
        partField = new DoubleField(owner);
        partField.setToolTipText(bundle.getString(decodeString9("")));
        partField.addListener(this);
        rowOfThree.add(partField);

        label = new JLabel(bundle.getString(decodeString9("")));
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setFont(Fonts.regularFont);
        rowOfThree.add(label);

        restField = new DoubleField(owner);
        restField.setToolTipText(bundle.getString(decodeString9("")));
        restField.addListener(this);
        rowOfThree.add(restField);
        rightContainer.add(rowOfThree);
        dataEntryPanel.add(rightContainer, BorderLayout.CENTER);

        SwingUtils.fixHeight(dataEntryPanel);
        dataEntryPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        settingsPanel.add(dataEntryPanel);
        // The glue takes up any extra vertical space, so the entry panel stays at the top of the
        // tab.
        settingsPanel.add(Box.createVerticalGlue());
        tabbedPane.addTab(bundle.getString(decodeString9("")), settingsPanel);
    }

    private void loadFromData() {
        if (initialSequence == null) {
            // toggling fires the item listeners so dependent controls get their state
            mainCheckBox.setSelected(true);
            mainCheckBox.setSelected(false);
            firstRadioButton.setSelected(true);
            // With no original to load from, the pattern combo starts at index 2 and each option
            // group starts at its first choice.
            firstCombo.setSelectedIndex(2);
            secondCheckBox.setSelected(true);
            secondCheckBox.setSelected(false);
            fourthRadioButton.setSelected(true);
            fifthRadioButton.setSelected(true);
            topRadioButton.setSelected(true);
            tableCheckBox.setSelected(true);
            tableCheckBox.setSelected(false);
        } else {
            nameField.setText(initialSequence.sequenceName);
            trackCombo.setSelectedIndex(initialSequence.trackIndex);
            beatCombo.setSelectedIndex(initialSequence.beatIndex);
            barsField.setYear(initialSequence.barNumber);
            totalField.setValue(initialSequence.noteLevel);
            partField.setValue(initialSequence.decayLevel);
            // The rest field is not stored; it is derived as noteLevel minus decayLevel.
            restField.setValue(initialSequence.noteLevel - initialSequence.decayLevel);

            // Setting the opposite value first makes the final setSelected a real change. That
            // fires itemStateChanged even when the box already had the stored state, so the
            // dependent controls get the right enabled state.
            mainCheckBox.setSelected(!initialSequence.accumulatesInterest);
            mainCheckBox.setSelected(initialSequence.accumulatesInterest);
            firstRadioButton.setSelected(initialSequence.interestIsFixed);
            firstSelector.setValue(initialSequence.fixedInterest);
            firstSlider.setValue(initialSequence.interestRate);
            firstCombo.setSelectedIndex(initialSequence.patternIndex);

            secondCheckBox.setSelected(!initialSequence.hasMarker);
            secondCheckBox.setSelected(initialSequence.hasMarker);

            fourthRadioButton.setSelected(initialSequence.markerEnabled);
            // markerBeat and markerBar are shared by both marker modes, so the stored values go to
            // whichever combo and spinner pair the mode uses.
            if (initialSequence.markerEnabled) {
                thirdCombo.setSelectedIndex(initialSequence.markerBeat);
                secondSpinner.setYear(initialSequence.markerBar);
                fifthRadioButton.setSelected(initialSequence.useRunningTotal);
                if (!initialSequence.useRunningTotal) {
                    secondSelector.setValue(initialSequence.fixedAmount);
                }
            } else {
                secondCombo.setSelectedIndex(initialSequence.markerBeat);
                firstSpinner.setYear(initialSequence.markerBar);
            }

            topRadioButton.setSelected(initialSequence.useFixedDeduction);
            // Only the active deduction mode's controls are filled; the other mode's controls keep
            // their default values.
            if (initialSequence.useFixedDeduction) {
                linkSelector.setValue(initialSequence.fixedDeduction);
                valueField.setText(Integer.toString(initialSequence.unit));
            } else {
                slider.setValue(initialSequence.percentRate);
            }
            tableCheckBox.setSelected(!initialSequence.useStoredAmounts);
            tableCheckBox.setSelected(initialSequence.useStoredAmounts);
        }
    }

    /**
     * On confirmation, the result reverts to the original, which is null for a new sequence; the
     * working copy's edits are then dropped. If the user declines, the dialog stays open.
     */
    public void cancel() {
        if (SwingUtils.confirm(this, bundle.getString(decodeString9("")), bundle.getString(decodeString9("")))) {
            workingSequence = initialSequence;
            hide();
        }
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals(decodeString9(""))) {
            cancel();
        } else if (ae.getActionCommand().equals(decodeString9(""))) {
            // Validation runs first so saveToData finds a name, a bar number, a legal marker
            // position and a numeric unit count.
            validateInputs();
            saveToData();
            hide();
        }
    }

    public void itemStateChanged(ItemEvent ie) {
        // A radio deselection is ignored because the partner button's selection event triggers the
        // same recalculation. Handling both events would do the work twice.
        if (ie.getSource() instanceof JRadioButton && ie.getStateChange() == ItemEvent.DESELECTED ) {
            return;
        }
        // Each branch recomputes the enabled state from the current selections rather than from
        // the event, so the order of events does not matter.
        if (ie.getSource() == mainCheckBox) {
            boolean state = mainCheckBox.isSelected();
            firstRadioButton.setEnabled(state);
            firstSelector.setEnabled(state && firstRadioButton.isSelected());
            secondRadioButton.setEnabled(state);
            firstSlider.setEnabled(state && secondRadioButton.isSelected());
            firstCombo.setEnabled(state);
        } else if (ie.getSource() == firstRadioButton || ie.getSource() == secondRadioButton) {
            boolean state = mainCheckBox.isSelected();
            firstSelector.setEnabled(state && firstRadioButton.isSelected());
            firstSlider.setEnabled(state && secondRadioButton.isSelected());
        } else if (ie.getSource() == secondCheckBox) {
            boolean state = secondCheckBox.isSelected();
            thirdRadioButton.setEnabled(state);
            secondCombo.setEnabled(state && thirdRadioButton.isSelected());
            firstSpinner.setEnabled(state && thirdRadioButton.isSelected());
            fourthRadioButton.setEnabled(state);
            thirdCombo.setEnabled(state && fourthRadioButton.isSelected());
            secondSpinner.setEnabled(state && fourthRadioButton.isSelected());
            fifthRadioButton.setEnabled(state && fourthRadioButton.isSelected());
            sixthRadioButton.setEnabled(state && fourthRadioButton.isSelected());
            // The fixed-amount selector needs three conditions together: the marker box checked,
            // the fourth button selected and the sixth button selected.
            secondSelector.setEnabled(state && fourthRadioButton.isSelected() && sixthRadioButton.isSelected());
        } else if (ie.getSource() == thirdRadioButton || ie.getSource() == fourthRadioButton) {
            boolean state = secondCheckBox.isSelected();
            secondCombo.setEnabled(state && thirdRadioButton.isSelected());
            firstSpinner.setEnabled(state && thirdRadioButton.isSelected());
            thirdCombo.setEnabled(state && fourthRadioButton.isSelected());
            secondSpinner.setEnabled(state && fourthRadioButton.isSelected());
            fifthRadioButton.setEnabled(state && fourthRadioButton.isSelected());
            sixthRadioButton.setEnabled(state && fourthRadioButton.isSelected());
            secondSelector.setEnabled(state && fourthRadioButton.isSelected() && sixthRadioButton.isSelected());
        } else if (ie.getSource() == fifthRadioButton || ie.getSource() == sixthRadioButton) {
            boolean state1 = secondCheckBox.isSelected();
            secondSelector.setEnabled(state1 && fourthRadioButton.isSelected() && sixthRadioButton.isSelected());
        } else if (ie.getSource() == topRadioButton || ie.getSource() == bottomRadioButton) {
            linkSelector.setEnabled(topRadioButton.isSelected());
            valueField.setEnabled(topRadioButton.isSelected());
            slider.setEnabled(bottomRadioButton.isSelected());
        }
    }

    /**
     * Keeps the total split into its two parts and the deduction in step with the unit count.
     */
    public void onTextChanged(BaseTextField field) {
        // A change to the total or the rest recomputes the part as total minus rest; for example,
        // 1200 and 200 give 1000. With a nonzero unit count of 12, the per-unit deduction becomes
        // 1200 / 12 = 100.
        if (field == totalField || field == restField) {
            double total = totalField.getValue();
            double first = restField.getValue();
            partField.setValue(total - first);
            // A blank unit count or a count of zero leaves the deduction unchanged, which avoids
            // dividing by zero.
            if (valueField.getText().trim().equals("")) return;
            int number = Integer.parseInt(valueField.getText().trim());
            if (number == 0) return;
            linkSelector.setValue(total / number);
        } else if (field == partField) {
            double total = totalField.getValue();
            double second = partField.getValue();
            restField.setValue(total - second);
        } else if (field == linkSelector) {
            double total = totalField.getValue();
            double link = linkSelector.getValue();
            if (link == 0.0 || total == 0.0) return;
            // The unit count is rounded up, so the units cover the whole total; for example, 1000
            // / 300 = 3.33 gives 4. A zero link or zero total returns early instead.
            int number = (int)Math.ceil(total / link);
            valueField.setText(Integer.toString(number));
        }
        // This test is a separate if, but valueField matches none of the fields above, so at most
        // one branch runs for each event.
        if (field == valueField) {
            double total = totalField.getValue();
            if (valueField.getText().trim().equals("")) return;
            int number = Integer.parseInt(valueField.getText().trim());
            if (number == 0) return;
            linkSelector.setValue(total / number);
        }
    }

    public void stateChanged(ChangeEvent ce) {
        // Selecting the table tab commits the current input into the working sequence and rebuilds
        // its tree, so the table reflects unsaved edits.
        if (tabbedPane.getSelectedComponent() == tablePanel) {
            validateInputs();
            saveToData();
            workingSequence.reset();
            workingSequence.updateTree();
            treeTable.expandAll();
        }
    }

    private boolean validateInputs() {
        if (nameField.getText().trim().equals("")) {
            nameField.setText(bundle.getString(decodeString9("")));
        }
        if (barsField.getText().equals("")) {
            // An empty bar field defaults to the current year from the tempo data.
            barsField.setText(Integer.toString(owner.data.tempo.currentYear));
        }
        if (secondCheckBox.isSelected()) {
            int selectedBeatsIndex = beatCombo.getSelectedIndex();
            int ofBars = barsField.getYear();
            // the marker is switched off when its bar and beat fail the check against the start
            if (fourthRadioButton.isSelected()) {
                int beat = thirdCombo.getSelectedIndex();
                int bar = secondSpinner.getYear();
                // The marker is dropped when it falls before the start. Take a start at bar 5,
                // beat index 2: a marker at bar 4 is dropped, and bar 5 beat 1 is dropped. Bar 5
                // beat 2 is kept, and bar 6 is kept.
                if (bar <= ofBars && (bar < ofBars || beat < selectedBeatsIndex)) {
                    // Unchecking fires the item listener, which disables the marker controls;
                    // saveToData then stores hasMarker as false.
                    secondCheckBox.setSelected(false);
                }
            } else {
                int beat = secondCombo.getSelectedIndex();
                int bar = firstSpinner.getYear();
                if (bar <= ofBars && (bar < ofBars || beat < selectedBeatsIndex)) {
                    secondCheckBox.setSelected(false);
                }
            }
        }
        if (topRadioButton.isSelected() && valueField.getText().trim().equals("")) {
            // Filling in "0" gives the parseInt in saveToData a number when fixed deduction is
            // chosen.
            valueField.setText("0");
        }
        return true;
    }

    /**
     * Only the settings of the active options are written. Fields of inactive options keep
     * whatever values the working sequence already held.
     */
    private void saveToData() {

        workingSequence.sequenceName = nameField.getText();
        workingSequence.trackIndex = trackCombo.getSelectedIndex();
        workingSequence.beatIndex = beatCombo.getSelectedIndex();
        workingSequence.barNumber = barsField.getYear();
        workingSequence.noteLevel = totalField.getValue();
        workingSequence.decayLevel = partField.getValue();
        workingSequence.accumulatesInterest = mainCheckBox.isSelected();

        if (workingSequence.accumulatesInterest) {
            workingSequence.interestIsFixed = firstRadioButton.isSelected();
            if (workingSequence.interestIsFixed) {
                workingSequence.fixedInterest = firstSelector.getValue();
            } else {
                workingSequence.interestRate = firstSlider.getValue();
            }
            workingSequence.patternIndex = firstCombo.getSelectedIndex();
        }

        workingSequence.hasMarker = secondCheckBox.isSelected();

        if (workingSequence.hasMarker) {
            workingSequence.markerEnabled = fourthRadioButton.isSelected();

            if (workingSequence.markerEnabled) {
                workingSequence.markerBeat = thirdCombo.getSelectedIndex();
                workingSequence.markerBar = secondSpinner.getYear();
                workingSequence.useRunningTotal = fifthRadioButton.isSelected();

                if (!workingSequence.useRunningTotal) {
                    workingSequence.fixedAmount = secondSelector.getValue();
                }
            } else {
                workingSequence.markerBeat = secondCombo.getSelectedIndex();
                workingSequence.markerBar = firstSpinner.getYear();
            }
        }

        workingSequence.useFixedDeduction = topRadioButton.isSelected();
        if (workingSequence.useFixedDeduction) {
            workingSequence.fixedDeduction = linkSelector.getValue();
            workingSequence.unit = Integer.parseInt(valueField.getText());
        } else {
            workingSequence.percentRate = slider.getValue();
        }
        workingSequence.useStoredAmounts = tableCheckBox.isSelected();
        // The reset comes last, after every field has its new value.
        workingSequence.reset();
    }

    /**
     * Returns the working copy after OK, or after a confirmed cancel the original, which is null
     * for a new sequence.
     */
    public SequenceTree getResult() { return workingSequence; }

    /**
     * class loader shortcut
     */
    static Class loadClass(String className) {
        // The ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError, so callers
        // need not handle a checked exception.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    /**
     * Gives the anonymous expand and collapse listeners access to the private tree table.
     */
    static TreeTable getTable(SoundEditDialog soundEditDialog) { return soundEditDialog.treeTable; }
    
    // XOR with a repeating five-character key
    private static String decodeString9(final String string) {
        // The key position is the character index modulo 5, so the sixth character reuses the
        // first key character. Because XOR undoes itself, running the result through again with
        // the same key gives back the input.
        final char[] charArray = string.toCharArray();
        final int length = charArray.length;
        int i = 0;
        if (i < length) do {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 'D';
                    break;
                }
                case 1: {
                    c = '!';
                    break;
                }
                case 2: {
                    c = 'A';
                    break;
                }
                case 3: {
                    c = '@';
                    break;
                }
                default: {
                    c = 'K';
                    break;
                }
            }
            charArray[i] ^= c;
            ++i;
        } while (i < length);
        return new String(charArray);
    }

}
