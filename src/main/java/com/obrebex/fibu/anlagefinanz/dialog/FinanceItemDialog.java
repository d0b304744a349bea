/*
 * A modal dialog for editing the financing terms of an AnlageFinanzItem: payment mode, interest,
 * and either a single repayment date or an amortization schedule. The constructor copies the
 * identifying fields of the original into a fresh editedItem, builds the widgets and fills them
 * from the original. showDialog then blocks until the dialog hides. Selecting the second tab
 * commits the form into editedItem, recalculates it, and shows the result in a tree table. OK
 * commits the form the same way; a confirmed discard or window close makes getResult hand back the
 * original object. Item and text listeners keep field enablement and the years/amount pair
 * consistent.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.fibu.bilanz.fk.AnlageFinanzItem;
import com.obrebex.gui.field.DigitsDocument;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.numeric.FormattedField;
import com.obrebex.ui.numeric.YearField;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.ui.view.tree.table.TreeTable;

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
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class FinanceItemDialog extends JDialog implements ActionListener, ItemListener, TextChangeListener, ChangeListener
{

    /**
     * Because the dialog is modal, show() returns only after hide() runs in actionPerformed or
     * discardChanges. getResult is read after that and before dispose, so it returns editedItem
     * after OK, or the untouched original after a confirmed discard.
     */
    public static AnlageFinanzItem showDialog(final AppContext context, final AnlageFinanzItem item)
    {
        final FinanceItemDialog dialog = new FinanceItemDialog(context, item);
        dialog.show();

        final AnlageFinanzItem result = dialog.getResult();
        dialog.dispose();

        return result;
    }

    /**
     * This is an instance field initializer, so it runs before the one for paymentModes below,
     * which depends on it. All captions, tooltips and combo entries in the dialog come from this
     * bundle, in the application's locale.
     */
    final private ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());

    private AppContext model;

    private JButton okButton;
    private AnlageFinanzItem originalItem;
    private AnlageFinanzItem editedItem;

    private TreeTable treeTable;
    /**
     * Both month combo boxes share this array, and writeToItem stores the selected index directly
     * as rzMonat. The array's order must therefore match the month indexing the item uses.
     */
    private static String[] monthNames = Application.getStrings().getArray(decodeString(""));
    /**
     * The position in this four-entry array is the value stored as zahlungsModalitaet.
     * loadFromItem preselects index 2 when there is no item.
     */
    private String[] paymentModes =
    {
        bundle.getString(decodeString("")), bundle.getString(decodeString("")), bundle.getString(decodeString("")), bundle.getString(decodeString(""))
    };

    private JTabbedPane tabbedPane;
    private JRadioButton firstOptionRadio;
    private JRadioButton secondOptionRadio;
    private JLabel nameLabel;
    private JLabel monthLabel;
    private JLabel yearLabel;
    private JLabel amountLabel;
    private JComboBox paymentComboBox;
    private FormattedField simpleInterestField;
    private JRadioButton repaymentRadio;
    private JComboBox repaymentMonthBox;
    private YearField repaymentYearField;
    private JRadioButton amortizedRadio;
    private BaseTextField freeYearsField;
    private BaseTextField repaymentYearsField;
    private DoubleField repaymentAmountField;
    private JCheckBox advanceRepaymentBox;
    private JComboBox advanceMonthBox;
    private YearField advanceYearField;

    /**
     * Only ID, bezeichnung, azMonat, azJahr and betrag are copied into editedItem; every finance
     * term reaches it later through writeToItem. buildContent must run before loadFromItem,
     * because loadFromItem writes into the widgets that buildContent creates.
     */
    FinanceItemDialog(final AppContext context, final AnlageFinanzItem originalItem) {
        super(context.getHost(), "", true);

        setTitle(bundle.getString(decodeString("")));

        this.model = context;
        this.originalItem = originalItem;

        editedItem = new AnlageFinanzItem(context);
        editedItem.ID = originalItem.ID;
        editedItem.bezeichnung = originalItem.bezeichnung;
        editedItem.azMonat = originalItem.azMonat;
        editedItem.azJahr = originalItem.azJahr;
        editedItem.betrag = originalItem.betrag;

        buildContent();
        loadFromItem();

        pack();
        // Centers the packed dialog on the screen. For example, a 1920-pixel-wide screen and a
        // 600-pixel-wide dialog give x = (1920 - 600) / 2 = 660.
        setLocation((getToolkit().getScreenSize().width - getSize().width) / 2, (getToolkit().getScreenSize().height - getSize().height) / 2);

        // The JDialog default would hide the window without asking. This setting routes the close
        // button through closeDialog into the same confirmation as the discard button.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent event)
            {
                FinanceItemDialog.closeDialog(FinanceItemDialog.this);
            }

        });

    }

    private void buildContent()
    {
        final JPanel contentPanel = new JPanel(new BorderLayout(17, 17));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setContentPane(contentPanel);

        tabbedPane = new JTabbedPane();
        tabbedPane.setFont(Fonts.titleFont);
        tabbedPane.addTab(bundle.getString(decodeString("")), createPaymentPanel());

        final JPanel tableTab = new JPanel(new BorderLayout(12, 12));
        tableTab.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // The table shows whatever editedItem's tree table model holds. Later updateModel calls on
        // editedItem change the displayed content without a new TreeTable being created.
        treeTable = new TreeTable(editedItem.getTreeTableModel());
        treeTable.setRowHeight(SwingUtils.getRowHeight());
        // The renderer column class is resolved by name once through loadClass and cached in the
        // static rendererClass, so later dialogs reuse the loaded Class. Cells of that class get a
        // renderer that right-aligns its label.
        treeTable.setDefaultRenderer(rendererClass == null ? (rendererClass =
                loadClass(decodeString(""))) : rendererClass, new DefaultTableCellRenderer() {

                    @Override
                    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                            final boolean hasFocus, final int row, final int column)
                    {
                        final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                        if (c instanceof JLabel) {
                            ((JLabel) c).setHorizontalAlignment(JLabel.RIGHT);
                        }
                        return c;
                    }

                });
        tableTab.add(new JScrollPane(treeTable), decodeString(""));

        final JPanel tableButtons = new JPanel(new GridLayout(1, 4, 12, 12));
        // The group makes the two view options exclusive. itemStateChanged turns the selection
        // into argument 1 for firstOptionRadio or 2 for secondOptionRadio, passed to
        // editedItem.updateModel.
        final ButtonGroup optionGroup = new ButtonGroup();
        firstOptionRadio = new JRadioButton(bundle.getString(decodeString("")), true);
        firstOptionRadio.setToolTipText(bundle.getString(decodeString("")));
        firstOptionRadio.addItemListener(this);
        optionGroup.add(firstOptionRadio);
        tableButtons.add(firstOptionRadio);

        secondOptionRadio = new JRadioButton(bundle.getString(decodeString("")), false);
        secondOptionRadio.setToolTipText(bundle.getString(decodeString("")));
        secondOptionRadio.addItemListener(this);
        optionGroup.add(secondOptionRadio);
        tableButtons.add(secondOptionRadio);

        final JButton btnExpandAll = new JButton(bundle.getString(decodeString("")));
        btnExpandAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent event)
            {
                // The anonymous listener reaches the table through the static accessor
                // getTreeTable rather than the field directly.
                FinanceItemDialog.getTreeTable(FinanceItemDialog.this).expandAll();
            }

        });
        btnExpandAll.setToolTipText(bundle.getString(decodeString("")));
        tableButtons.add(btnExpandAll);

        final JButton btnCollapseAll = new JButton(bundle.getString(decodeString("")));
        btnCollapseAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent event)
            {
                FinanceItemDialog.getTreeTable(FinanceItemDialog.this).collapseAll();
            }

        });
        btnCollapseAll.setToolTipText(bundle.getString(decodeString("")));
        tableButtons.add(btnCollapseAll);
        tableTab.add(tableButtons, decodeString(""));

        tabbedPane.addTab(bundle.getString(decodeString("")), tableTab);
        // The change listener is added only after both tabs exist. From then on every tab switch
        // reaches stateChanged, which reacts only to index 1.
        tabbedPane.addChangeListener(this);
        contentPanel.add(tabbedPane, decodeString(""));

        // In this five-column row, the empty labels take the leading cells so that discard and OK
        // sit at the right end. The loop checks AutomationModel.interrupted after each label and
        // stops early when it is set, so the row then holds fewer placeholders.
        final JPanel buttonRow = new JPanel(new GridLayout(1, 5, 5, 5));
        for (int i = 0; i < 3; i++) {
            buttonRow.add(new JLabel(""));
            if (AutomationModel.interrupted) {
                break;
            }
        }

        final JButton discard = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        // actionPerformed compares the event's command against the same decoded strings. Each
        // command set here must match the corresponding comparison there to be routed.
        discard.setActionCommand(decodeString(""));
        discard.addActionListener(this);
        buttonRow.add(discard);

        okButton = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        okButton.setActionCommand(decodeString(""));
        okButton.addActionListener(this);
        // Pressing Enter anywhere in the dialog triggers OK, which runs the same applyDefaults,
        // writeToItem and hide sequence as a click.
        getRootPane().setDefaultButton(okButton);
        buttonRow.add(okButton);

        contentPanel.add(buttonRow, decodeString(""));
    }

    /**
     * Builds two stacked titled sections. The first shows the item's name, start month and year,
     * and amount as read-only labels, plus the payment mode and interest inputs. The second offers
     * the choice between a single repayment date and an amortization schedule. In each section a
     * caption grid and a value grid have the same row count, so captions line up with their
     * values.
     */
    private JPanel createPaymentPanel()
    {

        final JPanel paymentPanel = new JPanel();
        paymentPanel.setLayout(new BoxLayout(paymentPanel, BoxLayout.Y_AXIS));
        paymentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        final JPanel infoPanel = new JPanel(new BorderLayout(12, 12));
        infoPanel.setBorder(SwingUtils.createTitledBorder(bundle.getString(decodeString(""))));
        final JPanel captionGrid = new JPanel(new GridLayout(4, 1, 5, 5));
        final JLabel nameCaption = new JLabel(bundle.getString(decodeString("")));
        nameCaption.setFont(Fonts.regularFont);
        captionGrid.add(nameCaption);
        final JLabel monthCaption = new JLabel(bundle.getString(decodeString("")));
        monthCaption.setFont(Fonts.regularFont);
        captionGrid.add(monthCaption);
        final JLabel yearCaption = new JLabel(bundle.getString(decodeString("")));
        yearCaption.setFont(Fonts.regularFont);
        captionGrid.add(yearCaption);
        final JLabel amountCaption = new JLabel(bundle.getString(decodeString("")));
        amountCaption.setFont(Fonts.regularFont);
        captionGrid.add(amountCaption);
        infoPanel.add(captionGrid, decodeString(""));

        final JPanel valueGrid = new JPanel(new GridLayout(4, 1, 5, 5));
        nameLabel = new JLabel();
        nameLabel.setFont(Fonts.regularFont);
        valueGrid.add(nameLabel);
        final JPanel monthPanel = new JPanel(new GridLayout(1, 3, 5, 5));
        monthLabel = new JLabel();
        monthLabel.setFont(Fonts.regularFont);
        monthPanel.add(monthLabel);
        final JLabel inLabel = new JLabel(bundle.getString(decodeString("")));
        inLabel.setFont(Fonts.regularFont);
        inLabel.setHorizontalAlignment(JLabel.RIGHT);
        monthPanel.add(inLabel);
        yearLabel = new JLabel();
        yearLabel.setFont(Fonts.regularFont);
        monthPanel.add(yearLabel);
        valueGrid.add(monthPanel);
        amountLabel = new JLabel();
        amountLabel.setFont(Fonts.regularFont);
        valueGrid.add(amountLabel);
        final JPanel paymentTypePanel = new JPanel(new GridLayout(1, 3, 7, 7));
        paymentComboBox = new JComboBox<>(paymentModes);
        paymentComboBox.setEditable(false);
        paymentComboBox.setToolTipText(bundle.getString(decodeString("")));
        paymentTypePanel.add(paymentComboBox);
        final JLabel withLabel = new JLabel(bundle.getString(decodeString("")));
        withLabel.setFont(Fonts.regularFont);
        withLabel.setHorizontalAlignment(JLabel.RIGHT);
        paymentTypePanel.add(withLabel);
        simpleInterestField = new FormattedField();
        simpleInterestField.setToolTipText(bundle.getString(decodeString("")));
        paymentTypePanel.add(simpleInterestField, decodeString(""));
        valueGrid.add(paymentTypePanel);
        infoPanel.add(valueGrid, decodeString(""));
        SwingUtils.fixHeight(infoPanel);
        infoPanel.setAlignmentX(0);
        paymentPanel.add(infoPanel);

        paymentPanel.add(Box.createRigidArea(new Dimension(0, 17)));

        final JPanel repaymentPanel = new JPanel();
        repaymentPanel.setLayout(new BoxLayout(repaymentPanel, BoxLayout.Y_AXIS));
        repaymentPanel.setBorder(SwingUtils.createTitledBorder(bundle.getString(decodeString(""))));
        // Grouping makes the repayment and amortized radios exclusive. Their item events drive
        // itemStateChanged, which enables the month/year pair for the first and the schedule
        // fields for the second.
        final ButtonGroup repaymentRadioGroup = new ButtonGroup();
        JPanel repaymentPartPanel = new JPanel();
        repaymentPartPanel.setLayout(new BoxLayout(repaymentPartPanel, BoxLayout.X_AXIS));
        repaymentRadio = new JRadioButton(bundle.getString(decodeString("")));
        repaymentRadio.setFont(Fonts.regularFont);
        repaymentRadio.addItemListener(this);
        repaymentRadio.setToolTipText(bundle.getString(decodeString("")));
        repaymentRadioGroup.add(repaymentRadio);
        repaymentPartPanel.add(repaymentRadio);
        repaymentPartPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        final JPanel repaymentSelectPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        repaymentMonthBox = new JComboBox<>(monthNames);
        repaymentMonthBox.setEditable(false);
        repaymentMonthBox.setToolTipText(bundle.getString(decodeString("")));
        repaymentSelectPanel.add(repaymentMonthBox);
        repaymentYearField = new YearField(model.getHost().getToolkit());
        repaymentYearField.setToolTipText(bundle.getString(decodeString("")));
        repaymentSelectPanel.add(repaymentYearField);
        repaymentPartPanel.add(repaymentSelectPanel);
        repaymentPartPanel.add(Box.createHorizontalGlue());
        repaymentPanel.add(repaymentPartPanel);

        repaymentPanel.add(Box.createRigidArea(new Dimension(0, 12)));

        final JPanel amortizedPart = new JPanel(new BorderLayout(17, 5));
        amortizedRadio = new JRadioButton(bundle.getString(decodeString("")));
        amortizedRadio.setFont(Fonts.regularFont);
        amortizedRadio.addItemListener(this);
        amortizedRadio.setToolTipText(bundle.getString(decodeString("")));
        repaymentRadioGroup.add(amortizedRadio);
        amortizedPart.add(amortizedRadio, decodeString(""));
        // The three rows here correspond to the three rows of amortizedValuePanel: free years,
        // duration with annual amount, and the advance repayment date.
        final JPanel amortizedCaptionPanel = new JPanel(new GridLayout(3, 1, 5, 5));
        amortizedCaptionPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        final JLabel tilgungsFreiCaption = new JLabel(bundle.getString(decodeString("")));
        tilgungsFreiCaption.setFont(Fonts.regularFont);
        amortizedCaptionPanel.add(tilgungsFreiCaption);
        final JLabel technikAbschreibCaption = new JLabel(bundle.getString(decodeString("")));
        technikAbschreibCaption.setFont(Fonts.regularFont);
        amortizedCaptionPanel.add(technikAbschreibCaption);
        advanceRepaymentBox = new JCheckBox(bundle.getString(decodeString("")));
        advanceRepaymentBox.setFont(Fonts.regularFont);
        advanceRepaymentBox.addItemListener(this);
        advanceRepaymentBox.setToolTipText(bundle.getString(decodeString("")));
        amortizedCaptionPanel.add(advanceRepaymentBox);
        amortizedPart.add(amortizedCaptionPanel, decodeString(""));
        final JPanel amortizedValuePanel = new JPanel(new GridLayout(3, 1, 5, 5));
        freeYearsField = new BaseTextField();
        freeYearsField.setHorizontalAlignment(JTextField.RIGHT);
        freeYearsField.setDocument(new DigitsDocument(getToolkit()));
        freeYearsField.setToolTipText(bundle.getString(decodeString("")));
        amortizedValuePanel.add(freeYearsField);
        JPanel valueRow = new JPanel(new GridLayout(1, 3, 7, 7));
        repaymentYearsField = new BaseTextField();
        repaymentYearsField.setHorizontalAlignment(JTextField.RIGHT);
        repaymentYearsField.setDocument(new DigitsDocument(getToolkit()));
        repaymentYearsField.setToolTipText(bundle.getString(decodeString("")));
        // Only the duration field and the annual amount field report edits to onTextChanged, where
        // each recomputes the other. The free-years field has no listener.
        repaymentYearsField.addListener(this);
        valueRow.add(repaymentYearsField);
        final JLabel lblWithHint = new JLabel(bundle.getString(decodeString("")));
        lblWithHint.setFont(Fonts.regularFont);
        lblWithHint.setHorizontalAlignment(JLabel.RIGHT);
        valueRow.add(lblWithHint);
        repaymentAmountField = new DoubleField(model);
        repaymentAmountField.setToolTipText(bundle.getString(decodeString("")));
        repaymentAmountField.addListener(this);
        valueRow.add(repaymentAmountField);
        amortizedValuePanel.add(valueRow);
        final JPanel advanceGrid = new JPanel(new GridLayout(1, 2, 5, 5));
        advanceMonthBox = new JComboBox<>(monthNames);
        advanceMonthBox.setEditable(false);
        advanceMonthBox.setToolTipText(bundle.getString(decodeString("")));
        advanceGrid.add(advanceMonthBox);
        advanceYearField = new YearField(model.getHost().getToolkit());
        advanceYearField.setToolTipText(bundle.getString(decodeString("")));
        advanceGrid.add(advanceYearField);
        amortizedValuePanel.add(advanceGrid);
        amortizedPart.add(amortizedValuePanel, decodeString(""));
        repaymentPanel.add(amortizedPart);

        repaymentPanel.add(Box.createVerticalGlue());

        SwingUtils.fixHeight(repaymentPanel);
        repaymentPanel.setAlignmentX(0);
        paymentPanel.add(repaymentPanel);
        paymentPanel.add(Box.createVerticalGlue());
        return paymentPanel;
    }

    /**
     * This is the reverse of writeToItem. For a non-amortized item, only the repayment month and
     * year are set; unless AutomationModel.interrupted is set, the method returns there and the
     * schedule fields stay empty until applyDefaults fills them. An advance repayment reads its
     * date from the same rzMonat/rzJahr fields that a single repayment uses.
     */
    private void loadFromItem()
    {
        if (originalItem == null) {
            repaymentRadio.setSelected(true);
            advanceRepaymentBox.setSelected(false);
            paymentComboBox.setSelectedIndex(2);
        } else {
            nameLabel.setText(originalItem.bezeichnung);
            // The start month is shown from the item's own months array, indexed by azMonat, not
            // from the dialog's monthNames.
            monthLabel.setText(originalItem.months[originalItem.azMonat]);
            yearLabel.setText(Integer.toString(originalItem.azJahr));
            amountLabel.setText(model.data.globalFlags.formatAmount(originalItem.betrag));
            paymentComboBox.setSelectedIndex(originalItem.zahlungsModalitaet);
            simpleInterestField.setValue(originalItem.simplZins);
            amortizedRadio.setSelected(originalItem.wirdAmortisiert);
            if (!originalItem.wirdAmortisiert) {
                repaymentMonthBox.setSelectedIndex(originalItem.rzMonat);
                repaymentYearField.setYear(originalItem.rzJahr);
                if (!AutomationModel.interrupted) {
                    return;
                }
            }
            freeYearsField.setText(Integer.toString(originalItem.tilgungsFrei));
            repaymentYearsField.setText(Integer.toString(originalItem.tilgungsZeit));
            repaymentAmountField.setValue(originalItem.tilgungsZahlung);
            advanceRepaymentBox.setSelected(originalItem.istVorzRueck);
            if (originalItem.istVorzRueck) {
                advanceMonthBox.setSelectedIndex(originalItem.rzMonat);
                advanceYearField.setYear(originalItem.rzJahr);
            }
        }
    }

    /**
     * On confirmation, editedItem is pointed at the original object, so getResult returns that
     * same instance and the form's values are dropped. If the user declines, the dialog stays open
     * and nothing changes.
     */
    private void discardChanges()
    {
        if (SwingUtils.confirm(this, bundle.getString(decodeString("")), bundle.getString(decodeString("")))) {
            editedItem = originalItem;
            hide();
        }
    }

    @Override
    public void actionPerformed(final ActionEvent event)
    {
        // Discard only asks for confirmation. The OK branch runs applyDefaults first so that
        // writeToItem's Integer.parseInt calls receive text; for example, an empty free-years
        // field becomes "0" before it is parsed.
        if (event.getActionCommand().equals(decodeString(""))) {
            discardChanges();
        } else if (event.getActionCommand().equals(decodeString(""))) {
            applyDefaults();
            writeToItem();
            hide();
        }
    }

    /**
     * A switch within a radio group fires a DESELECTED event for the old button and a SELECTED
     * event for the new one. Radio DESELECTED events are ignored so each switch is handled once,
     * while checkbox events in both states pass through. The schedule fields are enabled only
     * while amortized is selected, and the advance date fields only when the checkbox is also
     * checked.
     */
    @Override
    public void itemStateChanged(final ItemEvent event)
    {
        final boolean interrupted = AutomationModel.interrupted;
        if (!(event.getSource() instanceof JRadioButton) || event.getStateChange() != ItemEvent.DESELECTED) {
            if (event.getSource() == firstOptionRadio || event.getSource() == secondOptionRadio) {
                editedItem.updateModel(firstOptionRadio.isSelected() ? 1 : 2);
                treeTable.expandAll();
            } else {
                if (amortizedRadio.isSelected()) {
                    repaymentMonthBox.setEnabled(false);
                    repaymentYearField.setEnabled(false);
                    freeYearsField.setEnabled(true);
                    repaymentYearsField.setEnabled(true);
                    repaymentAmountField.setEnabled(true);
                    advanceRepaymentBox.setEnabled(true);
                }
                // When AutomationModel.interrupted is set, this block also runs after the
                // amortized block, leaving the simple repayment fields enabled and the schedule
                // fields disabled.
                if (!amortizedRadio.isSelected() || interrupted) {
                    repaymentMonthBox.setEnabled(true);
                    repaymentYearField.setEnabled(true);
                    freeYearsField.setEnabled(false);
                    repaymentYearsField.setEnabled(false);
                    repaymentAmountField.setEnabled(false);
                    advanceRepaymentBox.setEnabled(false);
                }

                if (advanceRepaymentBox.isSelected() && amortizedRadio.isSelected()) {
                    advanceMonthBox.setEnabled(true);
                    advanceYearField.setEnabled(true);
                    // When interrupted is false, the advance fields stay enabled here. Otherwise
                    // control falls through and disables them again.
                    if (!interrupted) {
                        return;
                    }
                }

                advanceMonthBox.setEnabled(false);
                advanceYearField.setEnabled(false);
            }
        }
    }

    /**
     * The computation always uses the original item's betrag. Editing the duration sets the annual
     * amount to betrag / years; for example, 10000 over 4 years gives 2500. Editing the amount
     * sets the years to ceil(betrag / amount); for example, 10000 at 3000 per year gives
     * ceil(3.33) = 4. The zero checks skip both divisions when the amount, the years or the annual
     * amount is 0, and an empty duration counts as 0.
     */
    @Override
    public void onTextChanged(final BaseTextField component)
    {
        double amount = originalItem.betrag;
        int years = 0;
        if (!repaymentYearsField.getText().trim().equals("")) {
            years = Integer.parseInt(repaymentYearsField.getText());
        }
        double amountPerYear = repaymentAmountField.getValue();
        if (component == repaymentYearsField) {
            if (amount != 0 && years != 0) {
                repaymentAmountField.setValue(amount / years);
            }
        } else if (component == repaymentAmountField) {
            if (amount != 0 && amountPerYear != 0) {
                years = (int) Math.ceil(amount / amountPerYear);
                repaymentYearsField.setText(Integer.toString(years));
            }
        }
    }

    /**
     * Switching to the table tab commits the form so the table reflects unsaved edits. Defaults
     * must come before writeToItem so the integer parses succeed, and calcItem must precede
     * updateModel so the rebuilt tree shows recalculated values.
     */
    @Override
    public void stateChanged(final ChangeEvent event)
    {
        if (tabbedPane.getSelectedIndex() == 1) {
            applyDefaults();
            writeToItem();
            editedItem.calcItem();
            editedItem.updateModel(firstOptionRadio.isSelected() ? 1 : 2);
            treeTable.expandAll();
        }
    }

    /**
     * Fills blank fields so that writeToItem can parse them. A blank year label or repayment year
     * becomes model.data.clock.year. For a non-amortized item the method returns after the
     * repayment year, and it returns at once if that year is already filled, unless
     * AutomationModel.interrupted lets control continue. A missing duration or annual amount is
     * reset to 1 year paying the full betrag, which matches onTextChanged's betrag / 1.
     */
    private void applyDefaults()
    {
        if (nameLabel.getText().trim().equals("")) {
            nameLabel.setText(bundle.getString(decodeString("")));
        }

        if (yearLabel.getText().equals("")) {
            yearLabel.setText(Integer.toString(model.data.clock.year));
        }

        if (!amortizedRadio.isSelected()) {
            if (!repaymentYearField.getText().equals("")) {
                return;
            }
            repaymentYearField.setText(Integer.toString(model.data.clock.year));
            if (!AutomationModel.interrupted) {
                return;
            }
        }

        if (freeYearsField.getText().trim().equals("")) {
            freeYearsField.setText("0");
        }

        if (repaymentYearsField.getText().trim().equals("") || repaymentAmountField.getText().trim().equals("")) {
            repaymentYearsField.setText("1");
            repaymentAmountField.setValue(originalItem.betrag);
        }

        if (advanceRepaymentBox.isSelected() && advanceYearField.getText().equals("")) {
            advanceYearField.setText(Integer.toString(model.data.clock.year));
        }
    }

    /**
     * Writes the form into editedItem. Payment mode and interest are always written. A single
     * repayment stores only its month and year, and returns unless AutomationModel.interrupted is
     * set; otherwise the schedule is stored. An advance repayment overwrites rzMonat/rzJahr with
     * its own date. The Integer.parseInt calls throw NumberFormatException on empty text, which is
     * why every caller runs applyDefaults first.
     */
    private void writeToItem()
    {
        editedItem.zahlungsModalitaet = paymentComboBox.getSelectedIndex();
        editedItem.simplZins = simpleInterestField.getValue();
        editedItem.wirdAmortisiert = amortizedRadio.isSelected();
        if (!editedItem.wirdAmortisiert) {
            editedItem.rzMonat = repaymentMonthBox.getSelectedIndex();
            editedItem.rzJahr = repaymentYearField.getYear();
            if (!AutomationModel.interrupted) {
                return;
            }
        }
        editedItem.tilgungsFrei = Integer.parseInt(freeYearsField.getText());
        editedItem.tilgungsZeit = Integer.parseInt(repaymentYearsField.getText());
        editedItem.tilgungsZahlung = repaymentAmountField.getValue();
        editedItem.istVorzRueck = advanceRepaymentBox.isSelected();
        if (editedItem.istVorzRueck) {
            editedItem.rzMonat = advanceMonthBox.getSelectedIndex();
            editedItem.rzJahr = advanceYearField.getYear();
        }
    }

    /**
     * Meaningful only after show() has returned. It is the same object the form was written into,
     * or the original after a discard.
     */
    public AnlageFinanzItem getResult()
    {
        return editedItem;
    }

    /**
     * A static entry point that the window listener uses to reach the confirmation in
     * discardChanges.
     */
    static void closeDialog(final FinanceItemDialog dialog)
    {
        dialog.discardChanges();
    }

    /**
     * Rethrows the checked ClassNotFoundException as NoClassDefFoundError, an unchecked Error, so
     * the inline call in buildContent needs no try block.
     */
    static Class loadClass(final String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Shared by all dialog instances. It stays null until the first buildContent resolves it.
     */
    static Class rendererClass;

    static TreeTable getTreeTable(final FinanceItemDialog dialog)
    {
        return dialog.treeTable;
    }

    // XORs every character with a repeating five-value key
    private static String decodeString(String str) {
        // The key value applied to each character depends only on its position modulo 5. Because
        // XOR with the same value undoes itself, running the routine twice returns the input.
        char[] chars = str.toCharArray();
        int length = chars.length;
        int j = 0;
        if (j < length) do {
            // The chained conditionals select one of five key values by j % 5: remainder 0 selects
            // the innermost default at the end, and remainders 1 to 4 select the values moving
            // outward.
            chars[j] = (char) (chars[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 114 : 91 : 103 : 48 : 15));
            j++;
        } while (j < length);
        return new String(chars);
    }

}
