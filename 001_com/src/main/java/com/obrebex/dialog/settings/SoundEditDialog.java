package com.obrebex.dialog.settings;

import com.obrebex.Application;
import com.obrebex.mixer.table.Row;
import com.obrebex.mixer.table.SequenceTree;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;
import com.obrebex.swing.ui.view.table.TreeTable;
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

public class SoundEditDialog extends SettingsModel
	implements ActionListener, ItemListener, TextChangeListener, ChangeListener
{
    private JButton okButton;
    private SequenceTree initialSequence;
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
    static Class cellClass;

    public static SequenceTree open(AppContext aContext) {
        SoundEditDialog dlg = new SoundEditDialog(aContext, null);
        dlg.show();
        SequenceTree sequence = dlg.getResult();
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

    private static void showSummary(AppContext container, SequenceTree originalSequence) {
        if (originalSequence == null) return;
        if (originalSequence.lastOverflow !=0 && !originalSequence.useDefaultAmounts) {
            ResourceBundle language =
            		ResourceBundle.getBundle (decodeString9(""), Application.getStrings().getLocale());

            Object[] arguments = {
            		container.data.formatter.format(originalSequence.fixedAmount),
            		container.data.formatter.format(originalSequence.fixedAmount-originalSequence.lastOverflow),
            		container.data.formatter.format(originalSequence.lastOverflow)				
            };
            
            String message = MessageFormat.format(language.getString(decodeString9("")), arguments);
            String title = language.getString(decodeString9(""));
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
            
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
            for (; i < workingSequence.storedAmounts.length; ++i) {
                workingSequence.storedAmounts[i] = initialSequence.storedAmounts[i];
                workingSequence.storedFlags[i] = initialSequence.storedFlags[i];
            }
            workingSequence.sequenceIndex = initialSequence.sequenceIndex;
            workingSequence.useDefaultAmounts = initialSequence.useDefaultAmounts;
        } else {
            int firstSequenceWithDataIndex = aContext.data.sequencePanel.sequenceEntry.getIntValue();
            workingSequence.sequenceIndex = firstSequenceWithDataIndex;
        }
        buildMainPanel();
        loadFromData();
        pack();
        setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,
                (getToolkit().getScreenSize().height - getSize().height) / 2);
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

        tabbedPane = new JTabbedPane();
        tabbedPane.setFont(Fonts.titleFont);

        buildTabs();

        tablePanel = new JPanel(new BorderLayout(24, 24));
        tablePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        treeTable = new TreeTable(workingSequence.getTreeModel());
        treeTable.setRowHeight(SwingUtils.getRowHeight());
        treeTable.setDefaultRenderer(
                cellClass == null ? (cellClass = loadClass(decodeString9(""))) : cellClass,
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

        tablePanel.add(new JScrollPane(treeTable), decodeString9(""));
        
        JPanel buttonBar = new JPanel(new GridLayout(1, 4, 12, 12));
        buttonBar.add(new JLabel(""));
        buttonBar.add(new JLabel(""));

        JButton expandButton = new JButton(bundle.getString(decodeString9("")));
        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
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

        tablePanel.add(buttonBar, decodeString9(""));

        tabbedPane.addTab(bundle.getString(decodeString9("")), tablePanel);
        tabbedPane.addChangeListener(this);

        rootContainer.add(tabbedPane, decodeString9(""));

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
        rootContainer.add(buttonBar, decodeString9(""));
    }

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

        dataEntryPanel.add(leftContainer, decodeString9(""));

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
        dataEntryPanel.add(rightContainer, decodeString9(""));

        SwingUtils.fixHeight(dataEntryPanel);
        dataEntryPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        settingsPanel.add(dataEntryPanel);
        settingsPanel.add(Box.createVerticalGlue());
        tabbedPane.addTab(bundle.getString(decodeString9("")), settingsPanel);
    }

    private void loadFromData() {
        if (initialSequence == null) {
            // toggling fires the item listeners so dependent controls get their state
            interestCheck.setSelected(true);
            interestCheck.setSelected(false);
            fixedInterestRadio.setSelected(true);
            patternCombo.setSelectedIndex(2);
            markerCheck.setSelected(true);
            markerCheck.setSelected(false);
            markerEnabledRadio.setSelected(true);
            runningTotalRadio.setSelected(true);
            fixedDeductionRadio.setSelected(true);
            storedAmountsCheck.setSelected(true);
            storedAmountsCheck.setSelected(false);
        } else {
            nameField.setText(initialSequence.sequenceName);
            trackCombo.setSelectedIndex(initialSequence.trackIndex);
            beatCombo.setSelectedIndex(initialSequence.beatIndex);
            barsField.setYear(initialSequence.barNumber);
            totalField.setValue(initialSequence.noteLevel);
            partField.setValue(initialSequence.decayLevel);
            restField.setValue(initialSequence.noteLevel - initialSequence.decayLevel);

            interestCheck.setSelected(!initialSequence.accumulatesInterest);
            interestCheck.setSelected(initialSequence.accumulatesInterest);
            fixedInterestRadio.setSelected(initialSequence.interestIsFixed);
            fixedInterestField.setValue(initialSequence.fixedInterest);
            interestRateField.setValue(initialSequence.interestRate);
            patternCombo.setSelectedIndex(initialSequence.patternIndex);

            markerCheck.setSelected(!initialSequence.hasMarker);
            markerCheck.setSelected(initialSequence.hasMarker);

            markerEnabledRadio.setSelected(initialSequence.markerEnabled);
            if (initialSequence.markerEnabled) {
                markerBeatCombo.setSelectedIndex(initialSequence.markerBeat);
                markerBarField.setYear(initialSequence.markerAmount);
                runningTotalRadio.setSelected(initialSequence.useRunningTotal);
                if (!initialSequence.useRunningTotal) {
                    fixedAmountField.setValue(initialSequence.fixedAmount);
                }
            } else {
                fixedMarkerBeatCombo.setSelectedIndex(initialSequence.markerBeat);
                fixedMarkerBarField.setYear(initialSequence.markerAmount);
            }

            fixedDeductionRadio.setSelected(initialSequence.useFixedDeduction);
            if (initialSequence.useFixedDeduction) {
                fixedDeductionField.setValue(initialSequence.fixedDeduction);
                unitField.setText(Integer.toString(initialSequence.unit));
            } else {
                percentField.setValue(initialSequence.percentRate);
            }
            storedAmountsCheck.setSelected(!initialSequence.useStoredAmounts);
            storedAmountsCheck.setSelected(initialSequence.useStoredAmounts);
        }
    }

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
            validateInputs();
            saveToData();
            hide();
        }
    }

    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() instanceof JRadioButton && ie.getStateChange() == ItemEvent.DESELECTED ) {
            return;
        }
        if (ie.getSource() == interestCheck) {
            boolean state = interestCheck.isSelected();
            fixedInterestRadio.setEnabled(state);
            fixedInterestField.setEnabled(state && fixedInterestRadio.isSelected());
            interestRateRadio.setEnabled(state);
            interestRateField.setEnabled(state && interestRateRadio.isSelected());
            patternCombo.setEnabled(state);
        } else if (ie.getSource() == fixedInterestRadio || ie.getSource() == interestRateRadio) {
            boolean state = interestCheck.isSelected();
            fixedInterestField.setEnabled(state && fixedInterestRadio.isSelected());
            interestRateField.setEnabled(state && interestRateRadio.isSelected());
        } else if (ie.getSource() == markerCheck) {
            boolean state = markerCheck.isSelected();
            fixedMarkerRadio.setEnabled(state);
            fixedMarkerBeatCombo.setEnabled(state && fixedMarkerRadio.isSelected());
            fixedMarkerBarField.setEnabled(state && fixedMarkerRadio.isSelected());
            markerEnabledRadio.setEnabled(state);
            markerBeatCombo.setEnabled(state && markerEnabledRadio.isSelected());
            markerBarField.setEnabled(state && markerEnabledRadio.isSelected());
            runningTotalRadio.setEnabled(state && markerEnabledRadio.isSelected());
            fixedAmountRadio.setEnabled(state && markerEnabledRadio.isSelected());
            fixedAmountField.setEnabled(state && markerEnabledRadio.isSelected() && fixedAmountRadio.isSelected());
        } else if (ie.getSource() == fixedMarkerRadio || ie.getSource() == markerEnabledRadio) {
            boolean state = markerCheck.isSelected();
            fixedMarkerBeatCombo.setEnabled(state && fixedMarkerRadio.isSelected());
            fixedMarkerBarField.setEnabled(state && fixedMarkerRadio.isSelected());
            markerBeatCombo.setEnabled(state && markerEnabledRadio.isSelected());
            markerBarField.setEnabled(state && markerEnabledRadio.isSelected());
            runningTotalRadio.setEnabled(state && markerEnabledRadio.isSelected());
            fixedAmountRadio.setEnabled(state && markerEnabledRadio.isSelected());
            fixedAmountField.setEnabled(state && markerEnabledRadio.isSelected() && fixedAmountRadio.isSelected());
        } else if (ie.getSource() == runningTotalRadio || ie.getSource() == fixedAmountRadio) {
            boolean state1 = markerCheck.isSelected();
            fixedAmountField.setEnabled(state1 && markerEnabledRadio.isSelected() && fixedAmountRadio.isSelected());
        } else if (ie.getSource() == fixedDeductionRadio || ie.getSource() == percentRadio) {
            fixedDeductionField.setEnabled(fixedDeductionRadio.isSelected());
            unitField.setEnabled(fixedDeductionRadio.isSelected());
            percentField.setEnabled(percentRadio.isSelected());
        }
    }

    /**
     * Keeps the total split into its two parts and the deduction in step with the unit count.
     */
    public void onTextChanged(BaseTextField field) {
        if (field == totalField || field == restField) {
            double total = totalField.getValue();
            double first = restField.getValue();
            partField.setValue(total - first);
            if (unitField.getText().trim().equals("")) return;
            int number = Integer.parseInt(unitField.getText().trim());
            if (number == 0) return;
            fixedDeductionField.setValue(total / number);
        } else if (field == partField) {
            double total = totalField.getValue();
            double second = partField.getValue();
            restField.setValue(total - second);
        } else if (field == fixedDeductionField) {
            double total = totalField.getValue();
            double link = fixedDeductionField.getValue();
            if (link == 0.0 || total == 0.0) return;
            int number = (int)Math.ceil(total / link);
            unitField.setText(Integer.toString(number));
        }
        if (field == unitField) {
            double total = totalField.getValue();
            if (unitField.getText().trim().equals("")) return;
            int number = Integer.parseInt(unitField.getText().trim());
            if (number == 0) return;
            fixedDeductionField.setValue(total / number);
        }
    }

    public void stateChanged(ChangeEvent ce) {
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
            barsField.setText(Integer.toString(owner.data.preferences.defaultYear));
        }
        if (markerCheck.isSelected()) {
            int selectedBeatsIndex = beatCombo.getSelectedIndex();
            int ofBars = barsField.getYear();
            // the marker is switched off when its bar and beat fail the check against the start
            if (markerEnabledRadio.isSelected()) {
                int beat = markerBeatCombo.getSelectedIndex();
                int bar = markerBarField.getYear();
                if (bar <= ofBars && (ofBars < bar || beat < selectedBeatsIndex)) {
                    markerCheck.setSelected(false);
                }
            } else {
                int beat = fixedMarkerBeatCombo.getSelectedIndex();
                int bar = fixedMarkerBarField.getYear();
                if (bar <= ofBars && (ofBars < bar || beat < selectedBeatsIndex)) {
                    markerCheck.setSelected(false);
                }
            }
        }
        if (fixedDeductionRadio.isSelected() && unitField.getText().trim().equals("")) {
            unitField.setText("");
        }
        return true;
    }

    private void saveToData() {

        workingSequence.sequenceName = nameField.getText();
        workingSequence.trackIndex = trackCombo.getSelectedIndex();
        workingSequence.beatIndex = beatCombo.getSelectedIndex();
        workingSequence.barNumber = barsField.getYear();
        workingSequence.noteLevel = totalField.getValue();
        workingSequence.decayLevel = partField.getValue();
        workingSequence.accumulatesInterest = interestCheck.isSelected();

        if (workingSequence.accumulatesInterest) {
            workingSequence.interestIsFixed = fixedInterestRadio.isSelected();
            if (workingSequence.interestIsFixed) {
                workingSequence.fixedInterest = fixedInterestField.getValue();
            } else {
                workingSequence.interestRate = interestRateField.getValue();
            }
            workingSequence.patternIndex = patternCombo.getSelectedIndex();
        }

        workingSequence.hasMarker = markerCheck.isSelected();

        if (workingSequence.hasMarker) {
            workingSequence.markerEnabled = markerEnabledRadio.isSelected();

            if (workingSequence.markerEnabled) {
                workingSequence.markerBeat = markerBeatCombo.getSelectedIndex();
                workingSequence.markerAmount = markerBarField.getYear();
                workingSequence.useRunningTotal = runningTotalRadio.isSelected();

                if (!workingSequence.useRunningTotal) {
                    workingSequence.fixedAmount = fixedAmountField.getValue();
                }
            } else {
                workingSequence.markerBeat = fixedMarkerBeatCombo.getSelectedIndex();
                workingSequence.markerAmount = fixedMarkerBarField.getYear();
            }
        }

        workingSequence.useFixedDeduction = fixedDeductionRadio.isSelected();
        if (workingSequence.useFixedDeduction) {
            workingSequence.fixedDeduction = fixedDeductionField.getValue();
            workingSequence.unit = Integer.parseInt(unitField.getText());
        } else {
            workingSequence.percentRate = percentField.getValue();
        }
        workingSequence.useStoredAmounts = storedAmountsCheck.isSelected();
        workingSequence.reset();
    }

    public SequenceTree getResult() { return workingSequence; }

    /**
     * class loader shortcut
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    static TreeTable getTable(SoundEditDialog soundEditDialog) { return soundEditDialog.treeTable; }
    
    // XOR with a repeating five-character key
    private static String decodeString9(final String string) {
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
