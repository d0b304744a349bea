/*
 * Abstract base dialog that builds three settings tabs into tabbedPane: two grids of radio
 * buttons, combos and numeric fields, and a form with a value table. Most of its controls are kept
 * in protected fields so subclasses can set and read them. It declares ActionListener,
 * ItemListener and TextChangeListener but implements none of their methods, so a subclass handles
 * the events the controls send to this. Before calling a build method, a subclass must create
 * tabbedPane and assign owner. The numeric fields receive owner, and buildSecondTab dereferences
 * it through getHost().
 */
package com.obrebex.dialog.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.numeric.FormattedField;
import com.obrebex.ui.numeric.YearField;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.gui.field.DigitsDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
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
import javax.swing.table.DefaultTableCellRenderer;

public abstract class SettingsDialog extends JDialog implements ActionListener, ItemListener, TextChangeListener {

    /**
     * The constructor does not set this. A subclass assigns it before building tabs, because
     * buildSecondTab calls owner.getHost() and each DoubleField is given it.
     */
    protected AppContext owner;
    /**
     * Every addTab call here goes to this pane, so a subclass must create it before any build
     * method runs.
     */
    protected JTabbedPane tabbedPane;

    /**
     * Instance initializers run after the JDialog constructor returns, so each dialog loads the
     * bundle for the locale Application.getStrings() reports at that moment.
     */
    protected ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
    /**
     * The four bundle texts shown by firstCombo. This initializer depends on bundle, which is
     * declared above it and so is already set.
     */
    protected String[] labels = { bundle.getString(decodeString("")), bundle.getString(decodeString("")),
            bundle.getString(decodeString("")), bundle.getString(decodeString("")) };
    /**
     * Static, so it is read once when the class initializes, and the same array backs secondCombo
     * and thirdCombo in every dialog.
     */
    protected static String[] choices = Application.getStrings().getStrings(decodeString(""));

    protected JCheckBox mainCheckBox;
    protected JRadioButton firstRadioButton;
    protected DoubleField firstSelector;
    protected JRadioButton secondRadioButton;
    protected FormattedField firstSlider;
    protected JComboBox firstCombo;
    protected JCheckBox secondCheckBox;
    protected JRadioButton thirdRadioButton;
    protected JComboBox secondCombo;
    protected YearField firstSpinner;
    protected JRadioButton fourthRadioButton;
    protected JComboBox thirdCombo;
    protected YearField secondSpinner;
    protected JRadioButton fifthRadioButton;
    protected JRadioButton sixthRadioButton;
    protected DoubleField secondSelector;
    private JPanel layoutPanel;
    protected JRadioButton topRadioButton;
    protected DoubleField linkSelector;
    protected BaseTextField valueField;
    protected JRadioButton bottomRadioButton;
    protected FormattedField slider;
    protected JCheckBox tableCheckBox;
    protected JTable table;
    private ValueTableModel tableModel;
    private JScrollPane tableScroll;
    /**
     * Set to String.class the first time a table is built, then reused as the column class for the
     * default editor and renderer.
     */
    static Class cachedClass;
    /**
     * Static and public, so one value is shared by every dialog instance and is also read by
     * SettingsDialog2.
     */
    public static boolean swapped;

    /**
     * Only passes frame, title and modality on; no controls exist until a subclass calls the build
     * methods.
     */
    public SettingsDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
    }

    protected void buildFirstTab() {
        // FIRST TAB
        final JPanel firstTab = new JPanel();
        firstTab.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        firstTab.setLayout(new BoxLayout(firstTab, BoxLayout.Y_AXIS));
        // FIRST GRID
        final JPanel firstGridOuterPanel = new JPanel(new BorderLayout(12, 12));
        // Groups the two radio buttons of this grid, so selecting one clears the other.
        final ButtonGroup firstGridRadioButtonGroup = new ButtonGroup();
        this.mainCheckBox = new JCheckBox(this.bundle.getString(decodeString("")), true);
        this.mainCheckBox.setFont(Fonts.regularFont);
        // Changes go to this dialog's itemStateChanged, which a subclass supplies.
        this.mainCheckBox.addItemListener(this);
        firstGridOuterPanel.add(this.mainCheckBox, BorderLayout.NORTH);
        // FIRST HORIZONTAL SPLIT
        final JPanel firstGridSplitPanel = new JPanel(new GridLayout(3, 2 + 1, 12, 12));
        // The left inset of 30 indents the rows under the check box in the north of the outer
        // panel.
        firstGridSplitPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        // ROW 1
        this.firstRadioButton = new JRadioButton(this.bundle.getString(decodeString("")));
        this.firstRadioButton.addItemListener(this);
        this.firstRadioButton.setFont(Fonts.regularFont);
        firstGridRadioButtonGroup.add(this.firstRadioButton);
        this.firstRadioButton.setToolTipText(this.bundle.getString(decodeString("")));
        firstGridSplitPanel.add(this.firstRadioButton);
        this.firstSelector = new DoubleField(this.owner);
        firstGridSplitPanel.add(this.firstSelector);
        // ROW 2
        this.secondRadioButton = new JRadioButton(this.bundle.getString(decodeString("")));
        this.secondRadioButton.addItemListener(this);
        this.secondRadioButton.setFont(Fonts.regularFont);
        firstGridRadioButtonGroup.add(this.secondRadioButton);
        this.secondRadioButton.setToolTipText(this.bundle.getString(decodeString("")));
        firstGridSplitPanel.add(this.secondRadioButton);
        this.firstSlider = new FormattedField();
        firstGridSplitPanel.add(this.firstSlider);
        // ROW 3
        final JLabel thirdGridLabel = new JLabel(this.bundle.getString(decodeString("")));
        thirdGridLabel.setFont(Fonts.regularFont);
        firstGridSplitPanel.add(thirdGridLabel);
        // Offers the four texts built into labels at field initialization.
        this.firstCombo = new JComboBox<>(this.labels);
        firstGridSplitPanel.add(this.firstCombo);
        firstGridOuterPanel.add(firstGridSplitPanel, BorderLayout.CENTER);

        SwingUtils.fixHeight(firstGridOuterPanel);

        firstTab.setAlignmentX(Component.LEFT_ALIGNMENT);
        firstTab.add(firstGridOuterPanel);
        firstTab.add(Box.createVerticalGlue());

        tabbedPane.addTab(this.bundle.getString(decodeString("")), firstTab);
    }

    protected void buildSecondTab() {
        final JPanel secondTab = new JPanel();
        secondTab.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        secondTab.setLayout(new BoxLayout(secondTab, BoxLayout.Y_AXIS));
        // FIRST GRID
        final JPanel secondGridOuterPanel = new JPanel(new BorderLayout(12, 12));
        // Two separate groups: thirdRadioButton and fourthRadioButton exclude each other,
        // fifthRadioButton and sixthRadioButton exclude each other, and the two pairs stay
        // independent.
        final ButtonGroup secondGridRadioButtonGroup1 = new ButtonGroup();
        final ButtonGroup secondGridRadioButtonGroup2 = new ButtonGroup();
        this.secondCheckBox = new JCheckBox(this.bundle.getString(decodeString("")), true);
        this.secondCheckBox.setFont(Fonts.regularFont);
        this.secondCheckBox.addItemListener(this);
        secondGridOuterPanel.add(this.secondCheckBox, BorderLayout.NORTH);
        // FIRST HORIZONTAL SPLIT
        final JPanel firstGridSplitPanel = new JPanel(new GridLayout(3, 1, 12, 12));
        firstGridSplitPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        // ROW 1
        this.thirdRadioButton = new JRadioButton(this.bundle.getString(decodeString("")));
        this.thirdRadioButton.setFont(Fonts.regularFont);
        secondGridRadioButtonGroup1.add(this.thirdRadioButton);
        this.thirdRadioButton.addItemListener(this);
        firstGridSplitPanel.add(this.thirdRadioButton);
        // ROW 2
        this.fourthRadioButton = new JRadioButton(this.bundle.getString(decodeString("")));
        this.fourthRadioButton.setFont(Fonts.regularFont);
        secondGridRadioButtonGroup1.add(this.fourthRadioButton);
        this.fourthRadioButton.addItemListener(this);
        firstGridSplitPanel.add(this.fourthRadioButton);

        final JLabel labelLabel = new JLabel(this.bundle.getString(decodeString("")));
        labelLabel.setFont(Fonts.regularFont);
        labelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        firstGridSplitPanel.add(labelLabel);

        secondGridOuterPanel.add(firstGridSplitPanel, BorderLayout.WEST);
        // COMBOS 3x2
        final JPanel combosGridPanel = new JPanel(new GridLayout(3, 2, 12, 12));
        this.secondCombo = new JComboBox<>(SettingsDialog.choices);
        combosGridPanel.add(this.secondCombo);
        // owner must be non-null here; getHost() supplies the toolkit each YearField receives.
        this.firstSpinner = new YearField(this.owner.getHost().getToolkit());
        combosGridPanel.add(this.firstSpinner);
        this.thirdCombo = new JComboBox<>(SettingsDialog.choices);
        combosGridPanel.add(this.thirdCombo);
        this.secondSpinner = new YearField(this.owner.getHost().getToolkit());
        combosGridPanel.add(this.secondSpinner);

        this.fifthRadioButton = new JRadioButton(this.bundle.getString(decodeString("")));
        this.fifthRadioButton.setFont(Fonts.regularFont);
        secondGridRadioButtonGroup2.add(this.fifthRadioButton);
        this.fifthRadioButton.addItemListener(this);
        combosGridPanel.add(this.fifthRadioButton);

        // Puts sixthRadioButton and its DoubleField in one cell, since the grid takes one
        // component per cell.
        final JPanel secondsRadioPanel = new JPanel(new BorderLayout(12, 12));
        this.sixthRadioButton = new JRadioButton(this.bundle.getString(decodeString("")));
        this.sixthRadioButton.setFont(Fonts.regularFont);
        secondGridRadioButtonGroup2.add(this.sixthRadioButton);
        this.sixthRadioButton.addItemListener(this);
        secondsRadioPanel.add(this.sixthRadioButton, BorderLayout.WEST);
        this.secondSelector = new DoubleField(this.owner);
        secondsRadioPanel.add(this.secondSelector);
        combosGridPanel.add(secondsRadioPanel);

        secondGridOuterPanel.add(combosGridPanel, BorderLayout.CENTER);

        SwingUtils.fixHeight(secondGridOuterPanel);
        SwingUtils.fixHeight(secondGridOuterPanel);

        secondGridOuterPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        secondTab.add(secondGridOuterPanel);
        secondTab.add(Box.createVerticalGlue());

        this.tabbedPane.addTab(this.bundle.getString(decodeString("")), secondTab);

        if (AppContext.debugEnabled) {
            SettingsDialog.swapped = !SettingsDialog.swapped;
        }
    }

    /**
     * minRanges and canHaveVoltageOut are passed unchanged to ValueTableModel, together with
     * owner.
     */
    protected void buildTableTab(double[] minRanges, boolean[] canHaveVoltageOut) {
        final boolean swapped = SettingsDialog.swapped;

        // Five columns and thirteen rows, all at preferred size. Components go only into the odd
        // rows 1 to 13.
        final FormLayout layout = new FormLayout("pref, pref, pref, pref, pref", "pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref, pref");
        // Rows 1, 3, 5, 7 and 9 form one group and share the largest preferred height among them,
        // so the radio buttons and the three label rows line up evenly.
        layout.setRowGroups(new int[][] { { 1, 3, 5, 7, 9 } });

        final CellConstraints cc = new CellConstraints();
        this.layoutPanel = new JPanel(layout);
        this.layoutPanel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));

        this.topRadioButton = new JRadioButton(this.bundle.getString(decodeString("")));
        this.topRadioButton.setFont(Fonts.regularFont);
        this.topRadioButton.setToolTipText(this.bundle.getString(decodeString("")));
        this.topRadioButton.addItemListener(this);
        // xyw(1, 1, 4) spans columns 1 to 4, placing the radio button above the labels in column 2
        // and the fields in column 4.
        this.layoutPanel.add(this.topRadioButton, cc.xyw(1, 1, 4));

        this.bottomRadioButton = new JRadioButton(this.bundle.getString(decodeString("")));
        this.bottomRadioButton.setFont(Fonts.regularFont);
        this.bottomRadioButton.setToolTipText(this.bundle.getString(decodeString("")));
        this.bottomRadioButton.addItemListener(this);
        this.layoutPanel.add(this.bottomRadioButton, cc.xyw(1, 7, 4));

        // Makes topRadioButton and bottomRadioButton mutually exclusive.
        final ButtonGroup tuningRadioButtonGroup = new ButtonGroup();
        tuningRadioButtonGroup.add(this.topRadioButton);
        tuningRadioButtonGroup.add(this.bottomRadioButton);

        final JLabel topRadioButtonInput = new JLabel(this.bundle.getString(decodeString("")));
        this.layoutPanel.add(topRadioButtonInput, cc.xy(2, 3));

        this.linkSelector = new DoubleField(this.owner);
        // Text changes go to this dialog's onTextChanged, which the subclass supplies; valueField
        // reports the same way.
        this.linkSelector.addListener(this);
        this.layoutPanel.add(this.linkSelector, cc.xy(4, 3));

        final JLabel lowLabel = new JLabel(this.bundle.getString(decodeString("")));
        this.layoutPanel.add(lowLabel, cc.xy(2, 5));

        this.valueField = new BaseTextField();
        this.valueField.setDocument(new DigitsDocument(getToolkit()));
        this.valueField.addListener(this);
        this.valueField.setHorizontalAlignment(SwingConstants.RIGHT);
        this.layoutPanel.add(this.valueField, cc.xy(4, 5));

        final JLabel bottomLabel = new JLabel(this.bundle.getString(decodeString("")));
        this.layoutPanel.add(bottomLabel, cc.xy(2, 9));

        this.slider = new FormattedField();
        this.layoutPanel.add(this.slider, cc.xy(4, 9));

        this.tableCheckBox = new JCheckBox(this.bundle.getString(decodeString("")), true);
        this.tableCheckBox.setFont(Fonts.regularFont);
        // Handled here directly, not through itemStateChanged, so toggling this check box always
        // shows or hides the table whatever the subclass does.
        this.tableCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                SettingsDialog.this.updateTableState();
            }
        });
        this.layoutPanel.add(this.tableCheckBox, cc.xyw(1, 11, 4));

        this.tableModel = new ValueTableModel(this.owner, minRanges, canHaveVoltageOut);
        this.table = SwingUtils.createTable(false);
        this.table.setModel(this.tableModel);
        this.table.setRowHeight(SwingUtils.getRowHeight());

        // The conditional sets cachedClass on first use, so the editor and the renderer below
        // register for the same class, String.class.
        this.table.setDefaultEditor(SettingsDialog.cachedClass == null ? SettingsDialog.cachedClass = String.class : SettingsDialog.cachedClass,
                SwingUtils.createCellEditor());
        // Column 0 is left-aligned, and every other column is right-aligned; when swapped is true,
        // column 0 is right-aligned too. DefaultTableCellRenderer returns one shared label, so the
        // alignment must be set again on every call.
        this.table.setDefaultRenderer(SettingsDialog.cachedClass == null ? SettingsDialog.cachedClass = String.class : SettingsDialog.cachedClass, new DefaultTableCellRenderer() {

                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean leadSelected,
                            int row, int column) {
                        final Component rendererComponent = super.getTableCellRendererComponent(table, value, selected, leadSelected,
                                row, column);
                        if ((rendererComponent instanceof JLabel)) {
                            if (column == 0) {
                                ((JLabel) rendererComponent).setHorizontalAlignment(SwingConstants.LEFT);
                                if (!SettingsDialog.swapped) {
                                    return rendererComponent;
                                }
                            }
                            ((JLabel) rendererComponent).setHorizontalAlignment(SwingConstants.RIGHT);
                            return rendererComponent;
                        }
                        return rendererComponent;
                    }

                });
        this.tableScroll = new JScrollPane(this.table);
        SwingUtils.fitScrollPane(this.table, this.tableScroll, true);
        // xyw(2, 13, 4) spans columns 2 to 5 of row 13.
        this.layoutPanel.add(this.tableScroll, cc.xyw(2, 13, 4));

        this.tabbedPane.addTab(this.bundle.getString(decodeString("")), this.layoutPanel);

        if (swapped) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    /**
     * Keeps the table's enabled state in step with tableCheckBox and hides the scroll pane while
     * unticked. doLayout then lays out the panel again so the space change shows.
     */
    protected void updateTableState() {
        final boolean enabled = this.tableCheckBox.isSelected();
        this.table.setEnabled(enabled);
        this.tableScroll.setVisible(enabled);
        this.layoutPanel.doLayout();
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that carries it as cause, so callers
     * need no checked handling. The cast is needed because initCause returns Throwable.
     */
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * XORs each character with one of five keys chosen by index % 5. For example, the character at
     * index 7 uses the key of case 2. Running the method twice gives back its input, since XOR
     * with the same key undoes itself.
     */
    private static String decodeString(String str) {
        final char[] decoded = str.toCharArray();
        int i = 0;
        // The guard keeps the do-while from reading index 0 when the array has no elements.
        if (i < decoded.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 88;
                    break;
            }
            decoded[i] ^= key;
            i++;
        } while (i < decoded.length);
        return new String(decoded);
    }

}
