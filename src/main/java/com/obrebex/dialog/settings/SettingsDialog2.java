/*
 * Modal dialog that edits a LoanSchedule. open and openWith build it, block in show() until it is
 * hidden, then read getSettings and dispose of it. The constructor builds a form tab and a
 * tree-table preview tab, copies any initial schedule into the controls, and centers the window.
 * Item and text events keep dependent controls enabled and consistent. Moving to the preview tab,
 * like the saving action, runs fillDefaults and then saveSettings to copy the controls into the
 * working schedule. Closing the window, or the other action, asks for confirmation; if granted, it
 * replaces the working schedule with the initial one and hides the dialog.
 */
package com.obrebex.dialog.settings;

import com.obrebex.Application;
import com.obrebex.mixer.table.LoanSchedule;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.numeric.FormattedField;
import com.obrebex.ui.numeric.YearField;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.ui.view.tree.table.TreeTable;
import com.obrebex.gui.field.DigitsDocument;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class SettingsDialog2 extends JDialog implements ActionListener, ItemListener, TextChangeListener, ChangeListener {

    /**
     * Supplies the host frame, the toolkit for the YearFields and the current year used as a
     * default.
     */
    private AppContext context;
    private ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
    /**
     * The working schedule, created fresh for each dialog. Its tree model feeds the preview table,
     * and getSettings returns it.
     */
    private LoanSchedule settings;
    /**
     * Null when the dialog is opened through open(). confirm() copies it into settings, so leaving
     * through confirm() returns null to that caller.
     */
    private LoanSchedule initialSettings;
    private TreeTable table;
    /**
     * Static: loaded once for the class and shared by sourceCombo, altSourceCombo and linkedCombo.
     */
    private static String[] options = Application.getStrings().getStrings(decodeString(""));
    /**
     * The four bundle texts offered by modeCombo; loadSettings selects index 2 when there is no
     * initial schedule.
     */
    private String[] choices = {bundle.getString(decodeString("")), bundle.getString(decodeString("")), bundle.getString(decodeString("")), bundle.getString(decodeString(""))};
    private JButton confirmButton;

    private JTabbedPane tabs;

    /**
     * Choose the level passed to refreshTree: 1 for primaryRadio, 2 for secondaryRadio.
     */
    private JRadioButton primaryRadio;
    private JRadioButton secondaryRadio;

    /**
     * Controls of the first tab
     **/
    private BaseTextField valueField;
    private JComboBox sourceCombo;
    private YearField amountField;
    private DoubleField beatsField;
    private JComboBox modeCombo;
    private FormattedField timeField;

    private JRadioButton noneRadio;
    private JComboBox altSourceCombo;
    private YearField altAmountField;

    private JRadioButton customRadio;
    private BaseTextField numeratorField;
    private BaseTextField denominatorField;
    private DoubleField lengthField;
    private JCheckBox linkCheckBox;
    private JComboBox linkedCombo;
    private YearField linkedAmountField;

    /**
     * Set to String.class on the first build, then reused as the column class for the
     * right-aligning renderer.
     */
    static Class rendererClass;

    /**
     * On a modal dialog, show() blocks until the dialog is hidden. getSettings therefore runs only
     * after the user has saved or confirmed leaving, and in the second case it returns null here.
     */
    public static LoanSchedule open(AppContext context) {
        SettingsDialog2 settingsDialog = new SettingsDialog2(context, null);
        settingsDialog.show();
        LoanSchedule s = settingsDialog.getSettings();
        settingsDialog.dispose();
        return s;
    }

    /**
     * Same flow as open, except the controls start from initialSettings, which is also what comes
     * back if the user confirms leaving.
     */
    public static LoanSchedule openWith(AppContext context, LoanSchedule initialSettings) {
        SettingsDialog2 settingsDialog = new SettingsDialog2(context, initialSettings);
        settingsDialog.show();
        LoanSchedule s = settingsDialog.getSettings();
        settingsDialog.dispose();
        return s;
    }

    SettingsDialog2(AppContext context, LoanSchedule initialSettings) {
        // The title is set after super because instance fields such as bundle are initialized only
        // once the superclass constructor returns.
        super(context.getHost(), "", true);
        this.setTitle(bundle.getString(decodeString("")));
        this.context = context;
        this.initialSettings = initialSettings;
        this.settings = new LoanSchedule(context);
        // The order matters: loadSettings writes into controls that buildTabs creates, and pack
        // must size the finished contents before that size is used for centering.
        this.buildTabs();
        this.loadSettings();
        this.pack();
        // Centers on the screen: a 1920-pixel screen and a 600-pixel dialog give x = (1920 - 600)
        // / 2 = 660.
        int x = (getToolkit().getScreenSize().width - this.getSize().width) / 2;
        int y = (this.getToolkit().getScreenSize().height - this.getSize().height) / 2;
        this.setLocation(x, y);
        // Closing does nothing by itself; the listener below routes it to confirm(), which hides
        // the dialog only if the user agrees.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                confirm();
            }
        });
    }

    private void buildTabs() {
        JPanel contentPanel = new JPanel(new BorderLayout(17, 17));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        this.setContentPane(contentPanel);

        tabs = new JTabbedPane();
        tabs.setFont(Fonts.titleFont);
        tabs.addTab(bundle.getString(decodeString("")), buildSyncPanel());

        // Tab with the tree table
        JPanel tableTab = new JPanel(new BorderLayout(12, 12));
        tableTab.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // The table shows the working schedule's tree model, so refreshTree on settings changes
        // what this tab displays.
        table = new TreeTable(settings.getTreeModel());
        table.setRowHeight(SwingUtils.getRowHeight());

        if (rendererClass == null) rendererClass = String.class;
        // Right-aligns every cell of String columns. The renderer is a single JLabel reused for
        // all cells, so the alignment is set on each call.
        table.setDefaultRenderer(rendererClass, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (c instanceof JLabel) {
                    JLabel label = (JLabel) c;
                    label.setHorizontalAlignment(RIGHT);
                }
                return c;
            }
        });
        tableTab.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel basePanel = new JPanel(new GridLayout(1, 4, 12, 12));
        ButtonGroup bg = new ButtonGroup();
        // Selected from the start, so the first preview uses level 1.
        primaryRadio = new JRadioButton(bundle.getString(decodeString("")), true);
        primaryRadio.setToolTipText(bundle.getString(decodeString("")));
        primaryRadio.addItemListener(this);
        bg.add(primaryRadio);
        basePanel.add(primaryRadio);
        secondaryRadio = new JRadioButton(bundle.getString(decodeString("")), false);
        secondaryRadio.setToolTipText(bundle.getString(decodeString("")));
        secondaryRadio.addItemListener(this);
        bg.add(secondaryRadio);
        basePanel.add(secondaryRadio);
        JButton refreshButton = new JButton(bundle.getString(decodeString("")));
        // Expands every tree row; the button after it collapses them all.
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.expandAll();
            }
        });
        refreshButton.setToolTipText(bundle.getString(decodeString("")));
        basePanel.add(refreshButton);
        JButton rebuildButton = new JButton(bundle.getString(decodeString("")));
        rebuildButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.collapseAll();
            }
        });
        rebuildButton.setToolTipText(bundle.getString(decodeString("")));
        basePanel.add(rebuildButton);
        tableTab.add(basePanel, BorderLayout.SOUTH);
        tabs.addTab(bundle.getString(decodeString("")), tableTab);
        // Registered after both tabs are added. Adding the first tab changes the selection, and
        // this keeps that change from running stateChanged before loadSettings has filled the
        // controls.
        tabs.addChangeListener(this);
        contentPanel.add(tabs, BorderLayout.CENTER);

        // Five equal cells: blank labels fill the leading cells so the two buttons end up at the
        // right.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 5, 5, 5));
        for (int k = 0; k < 3; k++) {
            buttonPanel.add(new JLabel(""));
            if (SettingsDialog.swapped) {break;}
        }
        JButton cancelButton = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        // The action command, not the button, decides which branch of actionPerformed runs.
        cancelButton.setActionCommand(decodeString(""));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        confirmButton = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        confirmButton.setActionCommand(decodeString(""));
        confirmButton.addActionListener(this);
        // Pressing Enter in the dialog activates confirmButton.
        getRootPane().setDefaultButton(confirmButton);
        buttonPanel.add(confirmButton);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    private JPanel buildSyncPanel() {
        JPanel syncTab = new JPanel();
        syncTab.setLayout(new BoxLayout(syncTab, BoxLayout.Y_AXIS));
        syncTab.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JPanel mainPanel = new JPanel(new BorderLayout(12, 12));
        mainPanel.setBorder(SwingUtils.createTitledBorder(bundle.getString(decodeString(""))));

        // Four labels in one column, matched row for row by the four controls in controlPanel.
        JPanel labelPanel = new JPanel(new GridLayout(4, 1, 5, 5));
        JLabel label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.regularFont);
        labelPanel.add(label);
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.regularFont);
        labelPanel.add(label);
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.regularFont);
        labelPanel.add(label);
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.regularFont);
        labelPanel.add(label);
        mainPanel.add(labelPanel, BorderLayout.WEST);

        JPanel controlPanel = new JPanel(new GridLayout(4, 1, 5, 5));
        valueField = new BaseTextField();
        valueField.setToolTipText(bundle.getString(decodeString("")));
        controlPanel.add(valueField);

        // Second form row: a caption, a combo of the shared options, another caption and a
        // YearField.
        JPanel sourcePanel = new JPanel(new GridLayout(1, 4, 5, 5));
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.captionFont);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        sourcePanel.add(label);
        sourceCombo = new JComboBox(options);
        sourceCombo.setEditable(false);
        sourceCombo.setToolTipText(bundle.getString(decodeString("")));
        sourcePanel.add(sourceCombo);
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.captionFont);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        sourcePanel.add(label);
        amountField = new YearField(context.getHost().getToolkit());
        amountField.setToolTipText(bundle.getString(decodeString("")));
        sourcePanel.add(amountField);
        controlPanel.add(sourcePanel);

        beatsField = new DoubleField(context);
        beatsField.setToolTipText(bundle.getString(decodeString("")));
        // Amount edits go to onTextChanged, which recomputes lengthField from the amount and
        // denominatorField.
        beatsField.addListener(this);
        controlPanel.add(beatsField);

        JPanel repaymentPanel = new JPanel(new GridLayout(1, 3, 7, 7));
        modeCombo = new JComboBox(choices);
        modeCombo.setEditable(false);
        modeCombo.setToolTipText(bundle.getString(decodeString("")));
        repaymentPanel.add(modeCombo);
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.regularFont);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        repaymentPanel.add(label);
        timeField = new FormattedField();
        timeField.setToolTipText(bundle.getString(decodeString("")));
        // GridLayout ignores the constraint string, so timeField simply takes the next free cell.
        repaymentPanel.add(timeField, decodeString(""));
        controlPanel.add(repaymentPanel);
        mainPanel.add(controlPanel, BorderLayout.CENTER);
        SwingUtils.fixHeight(mainPanel);
        mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        syncTab.add(mainPanel);
        syncTab.add(Box.createRigidArea(new Dimension(0, 17)));

        JPanel durationPanel = new JPanel();
        durationPanel.setLayout(new BoxLayout(durationPanel, BoxLayout.Y_AXIS));
        durationPanel.setBorder(SwingUtils.createTitledBorder(bundle.getString(decodeString(""))));

        // noneRadio and customRadio exclude each other, and itemStateChanged enables the fields of
        // whichever one is selected.
        ButtonGroup bg = new ButtonGroup();
        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
        noneRadio = new JRadioButton(bundle.getString(decodeString("")));
        noneRadio.setFont(Fonts.regularFont);
        noneRadio.addItemListener(this);
        noneRadio.setToolTipText(bundle.getString(decodeString("")));
        bg.add(noneRadio);
        radioPanel.add(noneRadio);
        radioPanel.add(Box.createRigidArea(new Dimension(12, 0)));

        JPanel duAmountsPanel = new JPanel(new GridLayout(1, 2, 5, 5));

        altSourceCombo = new JComboBox(options);
        altSourceCombo.setEditable(false);
        altSourceCombo.setToolTipText(bundle.getString(decodeString("")));
        duAmountsPanel.add(altSourceCombo);

        altAmountField = new YearField(context.getHost().getToolkit());
        altAmountField.setToolTipText(bundle.getString(decodeString("")));
        duAmountsPanel.add(altAmountField);
        radioPanel.add(duAmountsPanel);
        radioPanel.add(Box.createHorizontalGlue());

        durationPanel.add(radioPanel);
        durationPanel.add(Box.createRigidArea(new Dimension(0, 12)));

        JPanel durationPanel2 = new JPanel(new BorderLayout(17, 5));
        customRadio = new JRadioButton(bundle.getString(decodeString("")));
        customRadio.setFont(Fonts.regularFont);
        customRadio.addItemListener(this);
        customRadio.setToolTipText(bundle.getString(decodeString("")));
        bg.add(customRadio);
        durationPanel2.add(customRadio, BorderLayout.NORTH);

        // Three rows that match controlPanel2: two labels and linkCheckBox, beside the numerator
        // field, the year row and the linked end fields.
        JPanel labelPanel2 = new JPanel(new GridLayout(3, 1, 5, 5));
        labelPanel2.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.regularFont);
        labelPanel2.add(label);
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.regularFont);
        labelPanel2.add(label);
        linkCheckBox = new JCheckBox(bundle.getString(decodeString("")));
        linkCheckBox.setFont(Fonts.regularFont);
        linkCheckBox.addItemListener(this);
        linkCheckBox.setToolTipText(bundle.getString(decodeString("")));
        labelPanel2.add(linkCheckBox);
        durationPanel2.add(labelPanel2, BorderLayout.WEST);

        JPanel controlPanel2 = new JPanel(new GridLayout(3, 1, 5, 5));
        numeratorField = new BaseTextField();
        numeratorField.setHorizontalAlignment(SwingConstants.RIGHT);
        numeratorField.setDocument(new DigitsDocument(this.getToolkit()));
        numeratorField.setToolTipText(bundle.getString(decodeString("")));
        controlPanel2.add(numeratorField);

        JPanel yearPanel = new JPanel(new GridLayout(1, 3, 7, 7));
        denominatorField = new BaseTextField();
        denominatorField.setHorizontalAlignment(SwingConstants.RIGHT);
        denominatorField.setDocument(new DigitsDocument(this.getToolkit()));
        denominatorField.setToolTipText(bundle.getString(decodeString("")));
        // Both editable fields of this row report edits to onTextChanged, which keeps them
        // consistent with the amount.
        denominatorField.addListener(this);
        yearPanel.add(denominatorField);
        label = new JLabel(bundle.getString(decodeString("")));
        label.setFont(Fonts.regularFont);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        yearPanel.add(label);
        lengthField = new DoubleField(context);
        lengthField.setToolTipText(bundle.getString(decodeString("")));
        lengthField.addListener(this);
        yearPanel.add(lengthField);
        controlPanel2.add(yearPanel);

        JPanel amountsPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        linkedCombo = new JComboBox(options);
        linkedCombo.setEditable(false);
        linkedCombo.setToolTipText(bundle.getString(decodeString("")));
        amountsPanel.add(linkedCombo);
        linkedAmountField = new YearField(context.getHost().getToolkit());
        linkedAmountField.setToolTipText(bundle.getString(decodeString("")));
        amountsPanel.add(linkedAmountField);
        controlPanel2.add(amountsPanel);
        durationPanel2.add(controlPanel2, BorderLayout.CENTER);

        durationPanel.add(durationPanel2);
        durationPanel.add(Box.createVerticalGlue());
        SwingUtils.fixHeight(durationPanel);
        durationPanel.setAlignmentX(0.0F);
        syncTab.add(durationPanel);
        syncTab.add(Box.createVerticalGlue());
        return syncTab;
    }

    /**
     * Copies initialSettings into the controls. With no initial schedule it only selects
     * noneRadio, unticks linkCheckBox and picks the third mode.
     */
    private void loadSettings() {
        if (initialSettings != null) {
            this.valueField.setText(initialSettings.name);
            this.sourceCombo.setSelectedIndex(initialSettings.startMonth);
            this.amountField.setYear(initialSettings.startYear);
            this.beatsField.setValue(initialSettings.amount);
            this.modeCombo.setSelectedIndex(initialSettings.rateType);
            this.timeField.setValue(initialSettings.rate);
            // Selecting these radios fires itemStateChanged, which enables the fields for the
            // chosen end mode.
            customRadio.setSelected(initialSettings.useEndDate);
            noneRadio.setSelected(!initialSettings.useEndDate);
            // endMonth and endYear fill the alternate end fields here and the linked end fields
            // below; the schedule holds one end date for both modes.
            if (!initialSettings.useEndDate) {
                this.altSourceCombo.setSelectedIndex(initialSettings.endMonth);
                this.altAmountField.setYear(initialSettings.endYear);
                if (!SettingsDialog.swapped) {return;}
            }
            this.numeratorField.setText(Integer.toString(initialSettings.termYears));
            this.denominatorField.setText(Integer.toString(initialSettings.graceYears));
            lengthField.setValue(initialSettings.yearlyExtra);
            this.linkCheckBox.setSelected(initialSettings.useFixedEnd);
            if (initialSettings.useFixedEnd) {
                this.linkedCombo.setSelectedIndex(initialSettings.endMonth);
                this.linkedAmountField.setYear(initialSettings.endYear);
            }
        } else {
            noneRadio.setSelected(true);
            linkCheckBox.setSelected(false);
            modeCombo.setSelectedIndex(2);
        }
    }

    /**
     * Asks using two bundle texts. If the user agrees, the working schedule becomes
     * initialSettings and the modal show() returns; if not, the dialog stays open.
     */
    private void confirm() {
        if (SwingUtils.confirm(this, bundle.getString(decodeString("")), bundle.getString(decodeString("")))) {
            settings = initialSettings;
            this.hide();
        }

    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // One command asks before leaving. The other fills blanks first, because saveSettings
        // parses the numerator and denominator with Integer.parseInt, which throws on blank text.
        if (actionEvent.getActionCommand().equals(decodeString(""))) {
            confirm();
        } else if (actionEvent.getActionCommand().equals(decodeString(""))) {
            fillDefaults();
            saveSettings();
            this.hide();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        boolean b = SettingsDialog.swapped;
        // A radio change fires for both the cleared button and the newly selected one, and only
        // the selection is handled. Check box changes are handled in both directions, so unticking
        // linkCheckBox disables the linked fields.
        if (event.getSource() instanceof JRadioButton && event.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        // The view radios only rebuild and expand the preview tree.
        if ((event.getSource() == primaryRadio) || (event.getSource() == secondaryRadio)) {
            settings.refreshTree(primaryRadio.isSelected() ? 1 : 2);
            table.expandAll();
            return;
        }
        // customRadio enables the numerator, denominator, length and link controls and disables
        // the alternate end fields; noneRadio does the opposite.
        if (customRadio.isSelected()) {
            altSourceCombo.setEnabled(false);
            altAmountField.setEnabled(false);
            numeratorField.setEnabled(true);
            denominatorField.setEnabled(true);
            lengthField.setEnabled(true);
            linkCheckBox.setEnabled(true);
            if (b) {
                altSourceCombo.setEnabled(true);
                altAmountField.setEnabled(true);
                numeratorField.setEnabled(false);
                denominatorField.setEnabled(false);
                lengthField.setEnabled(false);
                linkCheckBox.setEnabled(false);
            }
        } else {
            altSourceCombo.setEnabled(true);
            altAmountField.setEnabled(true);
            numeratorField.setEnabled(false);
            denominatorField.setEnabled(false);
            lengthField.setEnabled(false);
            linkCheckBox.setEnabled(false);
        }
        // The linked end fields are enabled only when linkCheckBox is ticked and customRadio is
        // selected; every other case falls through to disable them.
        if (linkCheckBox.isSelected() && customRadio.isSelected()) {
            linkedCombo.setEnabled(true);
            linkedAmountField.setEnabled(true);
            if (!b) {return;}
        }
        linkedCombo.setEnabled(false);
        linkedAmountField.setEnabled(false);
    }

    @Override
    public void onTextChanged(BaseTextField v) {
        double amount = beatsField.getValue();
        int graceYears = 0;
        // A blank denominator counts as 0, and the guard below then leaves lengthField untouched.
        if (!denominatorField.getText().trim().equals("")) {
            graceYears = Integer.parseInt(denominatorField.getText());
        }
        double lengthYears = lengthField.getValue();
        if ((v == beatsField) || (v == denominatorField)) {
            // The zero checks prevent division by zero and stop a blank or zero input from
            // overwriting the other field.
            if ((amount == 0.0D) || (graceYears == 0)) {
                return;
            }
            lengthYears = amount / graceYears;
            lengthField.setValue(lengthYears);
            return;
        }
        if (v == lengthField) {
            if ((amount == 0.0D) || (lengthYears == 0.0D)) {
                return;
            }
            // Rounded up: an amount of 10000 over a length of 3000 gives 3.33, which becomes 4.
            graceYears = (int) Math.ceil(amount / lengthYears);
            denominatorField.setText(Integer.toString(graceYears));
        }
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        // Index 1 is the preview tab. Each time it is selected, its tree is rebuilt from the
        // current controls, which writes them into the working schedule before the user saves.
        if (tabs.getSelectedIndex() == 1) {
            fillDefaults();
            saveSettings();
            settings.reset();
            settings.refreshTree(primaryRadio.isSelected() ? 1 : 2);
            table.expandAll();
        }
    }

    /**
     * Fills blank fields with usable values so that saveSettings can parse them; every path
     * returns true.
     */
    private boolean fillDefaults() {
        if (valueField.getText().trim().equals("")) {
            valueField.setText(bundle.getString(decodeString("")));
        }
        if (amountField.getText().equals("")) {
            // A blank start year becomes the current year from context.data.tempo.
            amountField.setText(Integer.toString(context.data.tempo.currentYear));
        }
        // With noneRadio selected, the alternate end year is the field that gets a default here.
        if (!customRadio.isSelected()) {
            if (!altAmountField.getText().equals("")) {
                return true;
            }
            altAmountField.setText(Integer.toString(context.data.tempo.currentYear));
            if (!SettingsDialog.swapped) {return true;}
        }
        if (numeratorField.getText().trim().equals("")) {
            numeratorField.setText("0");
        }
        // If either value is blank, both are reset together: denominator 1 and length equal to the
        // amount, which keeps amount / denominator = length.
        if ((denominatorField.getText().trim().equals("")) || (lengthField.getText().trim().equals(""))) {
            denominatorField.setText("1");
            lengthField.setValue(beatsField.getValue());
        }
        if ((linkCheckBox.isSelected()) && (linkedAmountField.getText().equals(""))) {
            linkedAmountField.setText(Integer.toString(context.data.tempo.currentYear));
        }
        return true;
    }

    /**
     * Copies the controls into the working schedule, mirroring loadSettings field for field.
     */
    private void saveSettings() {
        settings.name = valueField.getText();
        settings.startMonth = this.sourceCombo.getSelectedIndex();
        settings.startYear = this.amountField.getYear();
        settings.amount = this.beatsField.getValue();
        settings.rateType = this.modeCombo.getSelectedIndex();
        settings.rate = this.timeField.getValue();
        settings.useEndDate = customRadio.isSelected();
        // The end date comes from the alternate fields here, or from the linked fields when
        // customRadio and linkCheckBox are both selected. With customRadio selected and
        // linkCheckBox unticked, endMonth and endYear keep their earlier values.
        if (!settings.useEndDate) {
            settings.endMonth = this.altSourceCombo.getSelectedIndex();
            settings.endYear = this.altAmountField.getYear();
            if (!SettingsDialog.swapped) {return;}
        }
        // parseInt throws NumberFormatException on blank or non-numeric text, so fillDefaults must
        // run first.
        settings.termYears = Integer.parseInt(this.numeratorField.getText());
        settings.graceYears = Integer.parseInt(this.denominatorField.getText());
        settings.yearlyExtra = this.lengthField.getValue();
        settings.useFixedEnd = linkCheckBox.isSelected();
        if (settings.useFixedEnd) {
            settings.endMonth = this.linkedCombo.getSelectedIndex();
            settings.endYear = this.linkedAmountField.getYear();
        }
    }

    /**
     * Returns the working schedule after a save, or initialSettings, which may be null, after a
     * confirmed leave.
     */
    public LoanSchedule getSettings() {
        return settings;
    }

    /**
     * Looks up a class by name, rethrowing a failure unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // initCause returns Throwable, and the outer catch receives it along with any
                // other failure.
                throw (new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable t) {
            // sneakyThrow always throws, so this throw never completes; it only lets the compiler
            // see that the method cannot return normally here.
            throw sneakyThrow(t);
        }
    }

    /**
     * The unchecked cast lets a checked Throwable leave without being declared: T is inferred as
     * RuntimeException at the call site, and erasure removes the cast at run time.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // XOR-decodes an obfuscated string literal with a key repeating every five characters
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        // Switches the loop between checking index against length (1) and decoding one character
        // (0).
        int checkEnd;
        // A one-character input starts in the decoding state, and longer inputs start by checking
        // the bound. For length 2 the steps are: check, decode index 0, check, decode index 1,
        // then check and return.
        if (length == 1) {
            checkEnd = 0;
        } else {
            checkEnd = 1;
        }
        while (true) {
            if (checkEnd != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                checkEnd = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char current = target[position];
                int key;
                // Cycles by index % 5 like SettingsDialog.decodeString, but with its own five
                // keys.
                switch (index % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 120;
                        break;
                    case 3:
                        key = 55;
                        break;
                    default:
                        key = 49;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
                // After each character the state goes back to checking, so the inner loop handles
                // one character per pass.
                if (length != 0) {
                    checkEnd = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }


}
