/*
 * Modal Swing dialog in which the user enters or edits a loan and previews its repayment schedule,
 * then gets the result back as a LoanSchedule. The static edit methods build the dialog, which
 * creates two tabs and fills the inputs from the template if there is one. The dialog then blocks
 * in show() until a button path or the close path calls hide(). Field values pass through
 * applyDefaults and writeToItem into result, which also backs the TreeTable on the second tab and
 * is rebuilt each time that tab is selected. Listeners enable or disable the end-date controls for
 * the chosen repayment mode and keep the payment and period fields consistent with the amount.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.Application;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.numeric.FormattedField;
import com.obrebex.ui.numeric.YearField;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.ui.view.tree.table.TreeTable;
import com.obrebex.gui.field.DigitsDocument;
import com.obrebex.engine.AppContext;
import com.obrebex.mixer.table.LoanSchedule;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class KreditDialog extends JDialog implements ActionListener, ItemListener, TextChangeListener, ChangeListener {

    /**
     * Looked up once per dialog with the application's locale. The paymentModes and termOptions
     * initialisers below call bundle.getString, and Java runs instance initialisers in textual
     * order, so they must stay after this declaration.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());

    /**
     * Host context; it supplies the owner window, the numeric field settings and the current year
     * used by applyDefaults.
     */
    private AppContext model;
    /**
     * Built in buildLayout from the tree model of the LoanSchedule the constructor assigns to
     * result, so it shows that instance.
     */
    private TreeTable table;

    // result
    private LoanSchedule original, result;

    // combo box entries
    private static String[] monthNames = Application.getStrings().getStrings(decode(""));
    /**
     * Four entries; their order defines the rateType index stored in the loan, and loadItem
     * preselects index 2 for a new loan.
     */
    private String[] paymentModes = {
            bundle.getString(decode("")),bundle.getString(decode("")),bundle.getString(decode("")),bundle.getString(decode("")) };

    // GUI components

    private JTabbedPane tabs;
    /**
     * Both are in one ButtonGroup, so one is selected at a time; the choice picks the argument 1
     * or 2 passed to refreshTree.
     */
    private JRadioButton shortTermRadio, longTermRadio;

    /**
     * Copied to result.name; applyDefaults fills it from the bundle when it is blank.
     */
    private BaseTextField bezeichnungField;
    /**
     * Index 1 stands for shortTerm true and index 0 for false, both when loading and when writing.
     */
    private JComboBox kurzfristCombo;
    private String[] termOptions = { bundle.getString(decode("")), bundle.getString(decode("")) };
    /**
     * The selected index is stored as startMonth, so the order of monthNames is the month
     * numbering kept in the loan.
     */
    private JComboBox monthCombo;
    private YearField azYearField;
    /**
     * Loan amount; its text changes make onTextChanged recompute the payment per period.
     */
    private DoubleField betragField;
    private JComboBox modalityCombo;
    private FormattedField simplZinsField;

    /**
     * Selected for a new loan. While it is selected, only the end month and year next to it are
     * enabled.
     */
    private JRadioButton rzRadio;
    private JComboBox rzMonthCombo;
    private YearField rzYearField;

    /**
     * When selected, useEndDate becomes true, and the term, grace and payment fields are used
     * instead of rzMonthCombo and rzYearField.
     */
    private JRadioButton amortisiertRadio;
    /**
     * Uses a DigitsDocument; written to termYears and set to 0 by applyDefaults when blank.
     */
    private BaseTextField tilgungsFreiField;
    /**
     * Period count written to graceYears; editing it recalculates tilgungsZahlungField.
     */
    private BaseTextField tilgungsZeitField;
    /**
     * Payment per period written to yearlyExtra; editing it recalculates tilgungsZeitField.
     */
    private DoubleField tilgungsZahlungField;
    /**
     * Usable only in amortised mode; when checked, vorzRueckMonthCombo and vorzRueckYearField
     * supply endMonth and endYear.
     */
    private JCheckBox vorzRueckCheck;
    private JComboBox vorzRueckMonthCombo;
    private YearField vorzRueckYearField;

    /**
     * Registered as the root pane's default button, so Enter in a field triggers it.
     */
    private JButton okButton;

    /** show dialog to edit the kredit  */
    public static LoanSchedule edit(AppContext model) {
        // show() blocks because the dialog is modal, so getResult runs only after hide(). With no
        // template, a confirmed cancel returns null.
        KreditDialog dialog = new KreditDialog(model, null);
        dialog.show();
        LoanSchedule result = dialog.getResult();
        dialog.dispose();
        return result;
    }

    /** show dialog to edit the kredit */
    public static LoanSchedule edit(AppContext model, LoanSchedule templ) {
        // Same flow with a template: its values fill the fields, and a confirmed cancel returns
        // the template object itself.
        KreditDialog dialog = new KreditDialog(model, templ);
        dialog.show();
        LoanSchedule result = dialog.getResult();
        dialog.dispose();
        return result;
    }

    /** konstruktor */
    KreditDialog(AppContext model, LoanSchedule initialKredit) {
        super(model.getHost(),"",true);
        setTitle(bundle.getString(decode("")));
        this.model = model;
        original = initialKredit;
        // The dialog writes only into this new object, never into the template. It must exist
        // before buildLayout, which builds the TreeTable from its tree model.
        result = new LoanSchedule(model);
        buildLayout();
        // Runs after buildLayout because it needs the fields to exist. Selecting a radio button
        // here fires itemStateChanged when its state changes.
        loadItem();
        // pack sizes the dialog from its layout, and the centring below needs that size.
        pack();
        // Centres the dialog on screen: x = (screen width − dialog width) / 2, e.g. (1920 − 800) /
        // 2 = 560.
        setLocation(
            (getToolkit().getScreenSize().width - getSize().width) / 2,
            (getToolkit().getScreenSize().height - getSize().height) / 2);
        // The close button of the window no longer hides the dialog directly; the listener sends
        // it through confirmAndClose.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent evt) {
                confirmAndClose();
            }
        });
    }

    /** builds the layout */
    private void buildLayout() {
        JPanel root = new JPanel(new BorderLayout(17,17));
        root.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
        setContentPane(root);

        tabs = new JTabbedPane();
        tabs.setFont(Fonts.titleFont);
        // The input form is tab index 0; stateChanged relies on the schedule tab being index 1.
        tabs.addTab(bundle.getString(decode("")),buildKreditPanel());

        JPanel satzPanel = new JPanel(new BorderLayout(12,12));
        satzPanel.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));

        table = new TreeTable(result.getTreeModel());
        table.setRowHeight(SwingUtils.getRowHeight());
        // The renderer class is loaded on first use and cached in the static rendererClass. Cells
        // of that class are rendered right aligned.
        table.setDefaultRenderer(rendererClass==null?
            (rendererClass = loadClass(decode(""))):
            rendererClass,
            new DefaultTableCellRenderer(){
                @Override
                public Component getTableCellRendererComponent(
                    JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int col) {
                    // Lets the default renderer set text and colours, then changes only the
                    // alignment, and only when the component is a label.
                    Component comp =
                        super.getTableCellRendererComponent(
                            table,value,isSelected,hasFocus,row,col);
                    if (comp instanceof JLabel)
                        ((JLabel)comp).setHorizontalAlignment(SwingConstants.RIGHT);
                    return comp;
                }
            });

        satzPanel.add(new JScrollPane(table), decode(""));
        // One row of four equal cells holds the two layout radio buttons and the two tree buttons.
        JPanel bottomPanel = new JPanel(new GridLayout(1, 4, 12, 12));

        ButtonGroup gr1 = new ButtonGroup();
        shortTermRadio = new JRadioButton(bundle.getString(decode("")),true);
        shortTermRadio.setToolTipText(bundle.getString(decode("")));
        shortTermRadio.addItemListener(this);
        gr1.add(shortTermRadio);
        bottomPanel.add(shortTermRadio);

        longTermRadio = new JRadioButton(bundle.getString(decode("")),false);
        longTermRadio.setToolTipText(bundle.getString(decode("")));
        longTermRadio.addItemListener(this);
        gr1.add(longTermRadio);
        bottomPanel.add(longTermRadio);

        JButton resetBtn = new JButton(bundle.getString(decode("")));
        resetBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                table.expandAll();
            }
        });
            resetBtn.setToolTipText(bundle.getString(decode("")));
        bottomPanel.add(resetBtn);
        JButton printBtn = new JButton(bundle.getString(decode("")));
        printBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                table.collapseAll();
            }
        });
        printBtn.setToolTipText(bundle.getString(decode("")));
        bottomPanel.add(printBtn);
        satzPanel.add(bottomPanel, decode(""));
        tabs.addTab(bundle.getString(decode("")), satzPanel);
        // Registered after both tabs exist, so the first tab becoming selected during addTab
        // reaches no listener.
        tabs.addChangeListener(this);
        root.add(tabs,decode(""));

        // Five equal cells with three empty labels in front put the two buttons in the last two
        // cells, on the right.
        JPanel bp = new JPanel(new GridLayout(1,5,5,5));
        for(int i=0;i<3;i++) bp.add(new JLabel(""));

        final JButton cancelBtn = new JButton(
            bundle.getString(decode("")),IconCache.getIcon(decode("")));
        // The action commands set on both buttons are what actionPerformed compares to tell them
        // apart.
        cancelBtn.setActionCommand(decode(""));
        cancelBtn.addActionListener(this);
        bp.add(cancelBtn);

        okButton = new JButton(
            bundle.getString(decode("")),IconCache.getIcon(decode("")));
        okButton.setActionCommand(decode(""));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        bp.add(okButton);
        root.add(bp,decode(""));
    }

    /** builds the kredit panel */
    private JPanel buildKreditPanel() {
        // The form is built top to bottom: a titled block of label and field rows, a fixed
        // 24-pixel gap, then the repayment block, with glue taking any extra height.
        JPanel KreditBox = new JPanel();
        KreditBox.setLayout(new BoxLayout(KreditBox,BoxLayout.Y_AXIS));
        KreditBox.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));

        JPanel CenterPanel = new JPanel(new BorderLayout(12,12));
        CenterPanel.setBorder(SwingUtils.createTitledBorder(bundle.getString(decode(""))));

        // Four labels in one column line up with the four rows of RPanel.
        JPanel LPanel = new JPanel(new GridLayout(4, 1, 12, 12));
        JLabel label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        LPanel.add(label);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        LPanel.add(label);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        LPanel.add(label);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        LPanel.add(label);
        CenterPanel.add(LPanel, decode(""));

        JPanel RPanel = new JPanel(new GridLayout(4, 1, 12, 12));

        JPanel ltPanel = new JPanel(new GridLayout(1, 3, 12, 12));
        ltPanel.add(bezeichnungField = new BaseTextField());
        bezeichnungField.setToolTipText(bundle.getString(decode("")));
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        ltPanel.add(label);
        ltPanel.add(kurzfristCombo = new JComboBox<Object>(termOptions));
        kurzfristCombo.setEditable(false);
        RPanel.add(ltPanel);

        JPanel rtPanel = new JPanel(new GridLayout(1, 3, 12, 12));
        rtPanel.add(monthCombo = new JComboBox<Object>(monthNames));
        monthCombo.setEditable(false);
        monthCombo.setToolTipText(bundle.getString(decode("")));
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        rtPanel.add(label);
        rtPanel.add(azYearField = new YearField(model.getHost().getToolkit()));
        azYearField.setToolTipText(bundle.getString(decode("")));
        RPanel.add(rtPanel);

        betragField = new DoubleField(model);
        betragField.setToolTipText(bundle.getString(decode("")));
        // Registering this as listener makes amount edits drive onTextChanged.
        betragField.addListener(this);
        RPanel.add(betragField);

        JPanel rbPanel = new JPanel(new GridLayout(1, 3, 12, 12));
        rbPanel.add(modalityCombo = new JComboBox(paymentModes));
        modalityCombo.setEditable(false);
        modalityCombo.setToolTipText(bundle.getString(decode("")));
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        rbPanel.add(label);
        rbPanel.add(simplZinsField = new FormattedField(), decode(""));
        simplZinsField.setToolTipText(bundle.getString(decode("")));
        RPanel.add(rbPanel);

        CenterPanel.add(RPanel, decode(""));
        SwingUtils.fixHeight(CenterPanel);
        CenterPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        KreditBox.add(CenterPanel);
        KreditBox.add(Box.createRigidArea(new Dimension(0,24)));

        JPanel SouthPanel = new JPanel();
        SouthPanel.setLayout(new BoxLayout(SouthPanel,BoxLayout.Y_AXIS));
        SouthPanel.setBorder(SwingUtils.createTitledBorder(bundle.getString(decode(""))));
        ButtonGroup gr = new ButtonGroup();

        // First repayment option: the end-date radio followed by its month and year.
        JPanel tbPanel = new JPanel();
        tbPanel.setLayout(new BoxLayout(tbPanel,BoxLayout.X_AXIS));
        rzRadio = new JRadioButton(bundle.getString(decode("")));
        rzRadio.setFont(Fonts.regularFont);
        rzRadio.addItemListener(this);
        rzRadio.setToolTipText(bundle.getString(decode("")));
        gr.add(rzRadio);
        tbPanel.add(rzRadio);
        tbPanel.add(Box.createRigidArea(new Dimension(12,0)));
        JPanel pastMBPanel = new JPanel(new GridLayout(1, 2, 12, 12));
        pastMBPanel.add(rzMonthCombo = new JComboBox<Object>(monthNames));
        rzMonthCombo.setEditable(false);
        rzMonthCombo.setToolTipText(bundle.getString(decode("")));
        pastMBPanel.add(rzYearField = new YearField(model.getHost().getToolkit()));
        rzYearField.setToolTipText(bundle.getString(decode("")));
        tbPanel.add(pastMBPanel);
        tbPanel.add(Box.createHorizontalGlue());
        SouthPanel.add(tbPanel);
        SouthPanel.add(Box.createRigidArea(new Dimension(0,12)));

        // Second repayment option: the amortised radio, then a column of three labels beside a
        // column of three inputs, matched row by row.
        JPanel obPanel = new JPanel(new BorderLayout(12, 12));
        amortisiertRadio = new JRadioButton(bundle.getString(decode("")));
        amortisiertRadio.setFont(Fonts.regularFont);
        amortisiertRadio.addItemListener(this);
        amortisiertRadio.setToolTipText(bundle.getString(decode("")));
        gr.add(amortisiertRadio);
        obPanel.add(amortisiertRadio, decode(""));
        JPanel ocPanel = new JPanel(new GridLayout(3, 1, 12, 12));
        ocPanel.setBorder(BorderFactory.createEmptyBorder(0,30,0,0));
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        ocPanel.add(label);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        ocPanel.add(label);
        vorzRueckCheck = new JCheckBox(bundle.getString(decode("")));
        vorzRueckCheck.setFont(Fonts.regularFont);
        vorzRueckCheck.addItemListener(this);
        vorzRueckCheck.setToolTipText(bundle.getString(decode("")));
        ocPanel.add(vorzRueckCheck);
        obPanel.add(ocPanel,decode(""));
        JPanel ecPanel = new JPanel(new GridLayout(3, 1, 12, 12));

        tilgungsFreiField = new BaseTextField();
        tilgungsFreiField.setHorizontalAlignment(SwingConstants.RIGHT);
        // writeToItem parses both period fields with Integer.parseInt, which throws
        // NumberFormatException on text it cannot parse.
        tilgungsFreiField.setDocument(new DigitsDocument(getToolkit()));
        tilgungsFreiField.setToolTipText(bundle.getString(decode("")));
        ecPanel.add(tilgungsFreiField);

        JPanel tzErPanel = new JPanel(new GridLayout(1, 3, 12, 12));
        tilgungsZeitField = new BaseTextField();
        tilgungsZeitField.setHorizontalAlignment(SwingConstants.RIGHT);
        tilgungsZeitField.setDocument(new DigitsDocument(getToolkit()));
        tilgungsZeitField.setToolTipText(bundle.getString(decode("")));
        // Of the two period fields, only this one is watched; tilgungsFreiField has no listener.
        tilgungsZeitField.addListener(this);
        tzErPanel.add(tilgungsZeitField);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.regularFont);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        tzErPanel.add(label);
        tilgungsZahlungField = new DoubleField(model);
        tilgungsZahlungField.setToolTipText(bundle.getString(decode("")));
        tilgungsZahlungField.addListener(this);
        tzErPanel.add(tilgungsZahlungField);
        ecPanel.add(tzErPanel);

        JPanel depPanel = new JPanel(new GridLayout(1, 2, 12, 12));
        depPanel.add(vorzRueckMonthCombo = new JComboBox<Object>(monthNames));
        vorzRueckMonthCombo.setEditable(false);
        vorzRueckMonthCombo.setToolTipText(bundle.getString(decode("")));
        depPanel.add(vorzRueckYearField = new YearField(model.getHost().getToolkit()));
        vorzRueckYearField.setToolTipText(bundle.getString(decode("")));
        ecPanel.add(depPanel);
        obPanel.add(ecPanel,decode(""));

        SouthPanel.add(obPanel);
        SouthPanel.add(Box.createVerticalGlue());
        SwingUtils.fixHeight(SouthPanel);
        SouthPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        KreditBox.add(SouthPanel);
        KreditBox.add(Box.createVerticalGlue());

        return KreditBox;
    }

    /** loads the kredit */
    private void loadItem() {
        // default settings
        if(original==null) {
            // A new loan starts in end-date mode, without the early-repayment date, and with
            // payment mode index 2.
            rzRadio.setSelected(true);
            vorzRueckCheck.setSelected(false);
            modalityCombo.setSelectedIndex(2);
        } else {
            // setSelectedIndex throws IllegalArgumentException when a stored month or mode index
            // lies outside the combo's entries.
            bezeichnungField.setText(original.name);
            if(original.shortTerm) {
                kurzfristCombo.setSelectedIndex(1);
            } else {
                kurzfristCombo.setSelectedIndex(0);
            }
            monthCombo.setSelectedIndex(original.startMonth);
            azYearField.setYear(original.startYear);
            betragField.setValue(original.amount);
            modalityCombo.setSelectedIndex(original.rateType);
            simplZinsField.setValue(original.rate);
            amortisiertRadio.setSelected(original.useEndDate);
            // endMonth and endYear are shared. In end-date mode they fill the rz controls; in
            // amortised mode they fill the early-repayment controls, and only when useFixedEnd is
            // set.
            if(!original.useEndDate) {
                rzMonthCombo.setSelectedIndex(original.endMonth);
                rzYearField.setYear(original.endYear);
            } else {
                tilgungsFreiField.setText(Integer.toString(original.termYears));
                tilgungsZeitField.setText(Integer.toString(original.graceYears));
                tilgungsZahlungField.setValue(original.yearlyExtra);
                vorzRueckCheck.setSelected(original.useFixedEnd);
                if(original.useFixedEnd) {
                    vorzRueckMonthCombo.setSelectedIndex(original.endMonth);
                    vorzRueckYearField.setYear(original.endYear);
                }
            }
        }
    }

    /** asks for confirmation, then closes the dialog and returns the original item */
    private void confirmAndClose() {
        // If the user declines, nothing changes and the dialog stays open. If the user confirms,
        // result is replaced by the template, possibly null, and every edit is dropped.
        if (SwingUtils.confirm(this,
                bundle.getString(decode("")),bundle.getString(decode("")))) {
            result = original;
            hide();
        }
    }

    /**
     * Tells the two buttons apart by action command. One path asks for confirmation. The other
     * fills blank fields first, so writeToItem's parseInt calls see text, then hides the dialog so
     * that edit can return result.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals(decode(""))) confirmAndClose();
        else if (evt.getActionCommand().equals(decode(""))) {
            applyDefaults();
            writeToItem();
            hide();
        }
    }

    /**
     * A ButtonGroup sends DESELECTED for the old button and SELECTED for the new one, so radio
     * deselections are dropped to act once per change. The check box passes both states, because
     * unchecking it must also disable its date fields.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() instanceof JRadioButton && evt.getStateChange() == ItemEvent.DESELECTED) return;

        // Rebuilds the schedule tree in layout 1 for short term or 2 for long term, then shows it
        // fully expanded.
        if (evt.getSource() == shortTermRadio || evt.getSource() == longTermRadio) {
            result.refreshTree((shortTermRadio.isSelected())? 1: 2);
            table.expandAll();
        } else {
            // Enabled states come from the current selections, not from the event source. For
            // example, amortised mode with the box checked enables every amortised control and
            // both date inputs; unchecking the box then disables only the early-repayment month
            // and year.
            if (amortisiertRadio.isSelected()) {
                rzMonthCombo.setEnabled(false);
                rzYearField.setEnabled(false);
                tilgungsFreiField.setEnabled(true);
                tilgungsZeitField.setEnabled(true);
                tilgungsZahlungField.setEnabled(true);
                vorzRueckCheck.setEnabled(true);
            } else {
                rzMonthCombo.setEnabled(true);
                rzYearField.setEnabled(true);
                tilgungsFreiField.setEnabled(false);
                tilgungsZeitField.setEnabled(false);
                tilgungsZahlungField.setEnabled(false);
                vorzRueckCheck.setEnabled(false);
            }
            if (vorzRueckCheck.isSelected() && amortisiertRadio.isSelected()) {
                vorzRueckMonthCombo.setEnabled(true);
                vorzRueckYearField.setEnabled(true);
            } else {
                vorzRueckMonthCombo.setEnabled(false);
                vorzRueckYearField.setEnabled(false);
            }
        }
    }

    /**
     * Keeps amount, period count and payment consistent; which value is recomputed depends on the
     * field that changed.
     */
    public void onTextChanged(BaseTextField field) {

        double betrag = betragField.getValue();
        int rzZeit = 0;
        // A blank or all-space period field counts as zero periods.
        if (!tilgungsZeitField.getText().trim().equals("")) rzZeit = Integer.parseInt(tilgungsZeitField.getText());
        double rzRate = tilgungsZahlungField.getValue();

        if (field == betragField || field == tilgungsZeitField) {
            // Payment per period = amount / periods, e.g. 12000 over 4 periods gives 3000. It is
            // skipped when either value is zero, which avoids dividing by zero.
            if (betrag != ((double) 0) && rzZeit != 0) tilgungsZahlungField.setValue(betrag/rzZeit);
        } else if (field == tilgungsZahlungField) {
            if (betrag != ((double) 0) && rzRate != ((double) 0)) {
                // The period count is rounded up so the payments cover the amount, e.g. 10000 /
                // 3000 = 3.33 gives 4.
                rzZeit = (int)Math.ceil(betrag / rzRate);
                tilgungsZeitField.setText(Integer.toString(rzZeit));
            }
        }
    }

    /**
     * Only selecting the second tab rebuilds the schedule; going back to the form tab does
     * nothing.
     */
    public void stateChanged(ChangeEvent evt) {
        if (tabs.getSelectedIndex() == 1) {
            // Uses the same defaults-then-write order as the confirming button, so parsing never
            // meets blank fields. result is then reset and its tree rebuilt in the chosen layout,
            // so the preview follows the current input.
            applyDefaults();
            writeToItem();
            result.reset();
            result.refreshTree(
                (shortTermRadio.isSelected())?
                    1 : 2);
            table.expandAll();
        }
    }

    /** applies the defaults */
    private void applyDefaults() {
        // Each default is applied only to an empty field, so values the user typed are never
        // overwritten.
        if (bezeichnungField.getText().trim().equals("")) bezeichnungField.setText(bundle.getString(decode("")));
        if (azYearField.getText().equals("")) {
            azYearField.setText(Integer.toString(model.data.tempo.currentYear));
        }
        if (!amortisiertRadio.isSelected()) {
            if (rzYearField.getText().equals("")) {
                rzYearField.setText(Integer.toString(model.data.tempo.currentYear));
            }
        } else {
            // A blank term field becomes 0.
            if(tilgungsFreiField.getText().trim().equals("")) tilgungsFreiField.setText("0");
            // If either the period count or the payment is blank, both are reset to one period
            // paying the whole amount, e.g. amount 5000 gives 1 period of 5000.
            if(tilgungsZeitField.getText().trim().equals("")
                || tilgungsZahlungField.getText().trim().equals("")) {
                tilgungsZeitField.setText("1");
                tilgungsZahlungField.setValue(betragField.getValue());
            }
            if(vorzRueckCheck.isSelected() && vorzRueckYearField.getText().equals("")) {
                vorzRueckYearField.setText(Integer.toString(model.data.tempo.currentYear));
            }
        }
    }

    /** applies the values to the item */
    private void writeToItem() {
        // Copies the controls into result. Fields that belong to the repayment mode not in use
        // keep whatever result already held.
        result.name = bezeichnungField.getText();
        result.shortTerm = (kurzfristCombo.getSelectedIndex() == 1)? true: false;
        result.startMonth = monthCombo.getSelectedIndex();
        result.startYear = azYearField.getYear();
        result.amount = betragField.getValue();
        result.rateType = modalityCombo.getSelectedIndex();
        result.rate = simplZinsField.getValue();
        result.useEndDate = amortisiertRadio.isSelected();
        if (!result.useEndDate) {
            result.endMonth = rzMonthCombo.getSelectedIndex();
            result.endYear = rzYearField.getYear();
        } else {
            // tilgungsFreiField goes to termYears and tilgungsZeitField to graceYears, the same
            // pairing loadItem uses.
            result.termYears = Integer.parseInt(tilgungsFreiField.getText());
            result.graceYears = Integer.parseInt(tilgungsZeitField.getText());
            result.yearlyExtra = tilgungsZahlungField.getValue();
            result.useFixedEnd = vorzRueckCheck.isSelected();
            // endMonth and endYear are written only with useFixedEnd; otherwise they keep their
            // previous values in result.
            if (result.useFixedEnd) {
                result.endMonth = vorzRueckMonthCombo.getSelectedIndex();
                result.endYear = vorzRueckYearField.getYear();
            }
        }
    }

    /**
     * After the dialog closes, this is either the filled schedule or the template set by
     * confirmAndClose. While the dialog is open, it is the object shown on the schedule tab.
     */
    public LoanSchedule getResult() { return result; }

    /**
     * Shared by all dialogs; it is filled by the first buildLayout and reused afterwards.
     */
    static Class rendererClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
     * block; the message of the caught exception is kept.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /** reverses the xor encoding of the string constants */
    private static String decode(String s) {
        // Works on the array returned by toCharArray and leaves the argument unchanged. Each char
        // is XORed with one of five keys chosen by its index modulo 5, e.g. index 7 uses the key
        // of case 2. XORing twice with the same key restores a char, so the same routine serves
        // both directions.
        char[] chars = s.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0: key = 118; break;
                case 1: key = 97; break;
                case 2: key = 27; break;
                case 3: key = 17; break;
                default: key = 101; break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
