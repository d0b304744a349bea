/*
 * Shows a settings tab for one parameter object, with combo boxes, text fields and a checkbox,
 * above a table that previews fixed sample numbers formatted by those settings. The constructor
 * builds the controls and then calls loadSettings, which copies the current parameters into them
 * while the loading flag keeps listener callbacks idle. After that, every edit calls readSettings,
 * which turns the controls back into a new ParameterVerifier and hands it to
 * SamplePropertiesTableModel to refresh the preview. applyChanges rebuilds the same object, stores
 * it in the shared application data and dispatches event 799.
 */
package com.obrebex.gui.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.gui.field.ForbiddenCharsDocument;
import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.swing.table.StyledCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The panel listens to its own controls: combo boxes through ItemListener, the checkbox through
 * ChangeListener and the text fields through TextChangeListener.
 */
public class SamplePropertiesPanel extends BaseTabbedPane implements ItemListener, ChangeListener, TextChangeListener {

    ResourceBundle bundle;
    private String[] nameChoices;
    private String[] loopChoices;
    private String[] modeChoices;
    private String[] rangeChoices;
    private JComboBox nameCombo;
    private JComboBox loopCombo;
    private BaseTextField startField;
    private JComboBox modeCombo;
    private BaseTextField endField;
    private JComboBox rangeCombo;
    private JCheckBox enabledCheck;
    private BaseTextField lowField;
    private JLabel summaryLabel;
    private BaseTextField highField;

    private SamplePropertiesTableModel sampleTableModel;
    /**
     * True while loadSettings fills the controls, so listener callbacks caused by programmatic
     * updates return without rebuilding the preview.
     */
    private boolean loading;
    /**
     * Lazily loaded class used both for the table's default renderer and as every column's class,
     * so each cell goes through StyledCellRenderer.
     */
    static Class columnClassCache;
    // When set, the mappings between settings and controls take their alternate branches.
    public static boolean alternateMode;

    public SamplePropertiesPanel(AppContext mainFrame) {
        // The choice arrays are filled before buildUi because the combo boxes are built from them,
        // and buildUi runs before loadSettings because loadSettings writes into the controls it
        // creates.
        super(mainFrame, 3);
        bundle = ResourceBundle.getBundle(xorChars(""), Application.getStrings().getLocale());
        nameChoices = new String[]{xorChars(""), "", "", ""};
        loopChoices = new String[]{bundle.getString(xorChars("")), bundle.getString(xorChars("")), bundle.getString(xorChars(""))};
        modeChoices = new String[]{bundle.getString(xorChars("")), bundle.getString(xorChars("")), bundle.getString(xorChars(""))};
        rangeChoices = new String[]{bundle.getString(xorChars("")), bundle.getString(xorChars("")), bundle.getString(xorChars(""))};
        loading = false;
        buildUi();
        loadSettings();
    }

    private void buildUi() {
        JPanel root = new JPanel();
        root.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));
        JPanel columns = new JPanel();
        columns.setLayout(new BoxLayout(columns, BoxLayout.X_AXIS));

        JPanel leftGroup = new JPanel(new BorderLayout(24, 12));
        leftGroup.setBorder(SwingUtils.createTitledBorder(bundle.getString(xorChars(""))));
        // Labels and fields use matching 8-row grids so each label lines up with its control; the
        // empty labels at rows 3 and 6 pair with the empty spacer labels in the fields column.
        JPanel labelsPanel = new JPanel(new GridLayout(8, 1, 6, 6));
        labelsPanel.add(new JLabel(bundle.getString(xorChars(""))));
        labelsPanel.add(new JLabel(bundle.getString(xorChars(""))));
        labelsPanel.add(new JLabel(""));
        labelsPanel.add(new JLabel(bundle.getString(xorChars(""))));
        labelsPanel.add(new JLabel(bundle.getString(xorChars(""))));
        labelsPanel.add(new JLabel(""));
        labelsPanel.add(new JLabel(bundle.getString(xorChars(""))));
        labelsPanel.add(new JLabel(bundle.getString(xorChars(""))));
        JPanel fieldsPanel = new JPanel(new GridLayout(8, 1, 6, 6));
        nameCombo = new JComboBox(nameChoices);
        // The name combo is editable, so the selected item can be typed text rather than one of
        // nameChoices.
        nameCombo.setEditable(true);
        nameCombo.addItemListener(this);
        fieldsPanel.add(nameCombo);
        loopCombo = new JComboBox(loopChoices);
        loopCombo.addItemListener(this);
        fieldsPanel.add(loopCombo);
        fieldsPanel.add(new JLabel(""));
        startField = new BaseTextField();
        // The start and end fields use a document that rejects a given set of characters as they
        // are typed.
        startField.setDocument(new ForbiddenCharsDocument(getToolkit(), xorChars("")));
        startField.addListener(this);
        fieldsPanel.add(startField);
        modeCombo = new JComboBox(modeChoices);
        modeCombo.setEditable(false);
        modeCombo.addItemListener(this);
        fieldsPanel.add(modeCombo);
        fieldsPanel.add(new JLabel(""));
        endField = new BaseTextField();
        endField.setDocument(new ForbiddenCharsDocument(getToolkit(), xorChars("")));
        endField.addListener(this);
        fieldsPanel.add(endField);
        rangeCombo = new JComboBox(rangeChoices);
        rangeCombo.setEditable(false);
        rangeCombo.addItemListener(this);
        fieldsPanel.add(rangeCombo);
        leftGroup.add(labelsPanel, xorChars(""));
        leftGroup.add(fieldsPanel, xorChars(""));
        // Each group is limited to its preferred size so the box layouts do not stretch it;
        // alignment 0 keeps the two groups top-aligned.
        SwingUtils.limitToPreferredSize(leftGroup);
        leftGroup.setAlignmentY(0);
        columns.add(leftGroup);
        columns.add(Box.createRigidArea(new Dimension(24, 0)));

        JPanel rightGroup = new JPanel(new BorderLayout(6, 12));
        rightGroup.setBorder(SwingUtils.createTitledBorder(bundle.getString(xorChars(""))));
        enabledCheck = new JCheckBox(bundle.getString(xorChars("")), false);
        enabledCheck.addChangeListener(this);
        rightGroup.add(enabledCheck, xorChars(""));
        JPanel summaryPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        summaryPanel.add(new JLabel(bundle.getString(xorChars(""))));
        summaryLabel = new JLabel("");
        summaryPanel.add(summaryLabel);
        rightGroup.add(summaryPanel, xorChars(""));
        JPanel highLowPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        lowField = new BaseTextField(20);
        lowField.addListener(this);
        highLowPanel.add(lowField);
        highField = new BaseTextField(20);
        highField.addListener(this);
        highLowPanel.add(highField);
        rightGroup.add(highLowPanel, xorChars(""));
        SwingUtils.limitToPreferredSize(rightGroup);
        rightGroup.setAlignmentY(0);
        columns.add(rightGroup);
        columns.add(Box.createHorizontalGlue());
        SwingUtils.limitToPreferredSize(columns);
        columns.setAlignmentX(0);
        root.add(columns);
        root.add(Box.createRigidArea(new Dimension(0, 24)));

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(SwingUtils.createTitledBorder(bundle.getString(xorChars(""))));
        // The table model is built from the current mainFrame.data.parameters, so that data must
        // exist before the panel is constructed.
        sampleTableModel = new SamplePropertiesTableModel(this, mainFrame.data.parameters);
        JTable table = new JTable(sampleTableModel);
        table.getTableHeader().setReorderingAllowed(false);
        // Selection mode 0 is ListSelectionModel.SINGLE_SELECTION.
        table.setSelectionMode(0);
        // The renderer is registered for the same lazily loaded class that getColumnClass returns,
        // so every cell is styled through the model's getCellStyle.
        table.setDefaultRenderer(columnClassCache == null ? (columnClassCache = loadClass(xorChars(""))) : columnClassCache, new StyledCellRenderer(sampleTableModel));
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setRowHeight(SwingUtils.getRowHeight());
        tablePanel.add(new JScrollPane(table));
        tablePanel.setAlignmentX(0);
        root.add(tablePanel);
        root.add(Box.createVerticalGlue());
        addTab(bundle.getString(xorChars("")), root);
    }

    private void loadSettings() {
        boolean alternate = alternateMode;
        // While loading is true, the events fired by setSelectedIndex and setText below do not
        // reach readSettings.
        loading = true;
        nameCombo.setSelectedItem(mainFrame.data.parameters.getName());
        boolean loopEnabled = mainFrame.data.parameters.isLoopEnabled();
        // Loop settings map to combo indices: disabled gives 2, enabled and continuous gives 0,
        // and enabled but not continuous gives 1.
        if (!loopEnabled)
            loopCombo.setSelectedIndex(2);
        if (loopEnabled || alternate) {
            if (mainFrame.data.parameters.isLoopContinuous()) {
                loopCombo.setSelectedIndex(0);
                if (alternate)
                    loopCombo.setSelectedIndex(1);
            } else {
                loopCombo.setSelectedIndex(1);
            }
        }
        startField.setText("" + mainFrame.data.parameters.getStartChar());
        // Mode values 1, 2 and 3 select indices 0, 1 and 2; any other value leaves the current
        // selection unchanged.
        switch (mainFrame.data.parameters.getMode()) {
        case 1:
            modeCombo.setSelectedIndex(0);
            if (!alternate)
                break;
        case 2:
            modeCombo.setSelectedIndex(1);
            if (!alternate)
                break;
        case 3:
            modeCombo.setSelectedIndex(2);
            break;
        default:
            break;
        }
        // An end character of 'E' is shown as an empty field; readSettings maps an empty field
        // back to 69, which is 'E'.
        if (mainFrame.data.parameters.getEndChar() == 'E') {
            endField.setText("");
        } else {
            endField.setText("" + mainFrame.data.parameters.getEndChar());
            if (alternate)
                endField.setText("");
        }
        // Range values 1, 1000 and 1000000 select indices 0, 1 and 2; other values leave the
        // selection as it is.
        switch (mainFrame.data.parameters.getRange()) {
        case 1:
            rangeCombo.setSelectedIndex(0);
            if (!alternate)
                break;
        case 1000:
            rangeCombo.setSelectedIndex(1);
            if (!alternate)
                break;
        case 1000000:
            rangeCombo.setSelectedIndex(2);
            break;
        default:
            break;
        }
        enabledCheck.setSelected(mainFrame.data.parameters.isEnabled());
        lowField.setText(mainFrame.data.parameters.getLow());
        highField.setText(Double.toString(mainFrame.data.parameters.getHigh()));
        // The low and high fields are editable only while the checkbox is selected; stateChanged
        // keeps them in step afterwards.
        boolean enabled = enabledCheck.isSelected();
        lowField.setEnabled(enabled);
        highField.setEnabled(enabled);
        Object args[] = new Object[2];
        args[0] = nameCombo.getSelectedItem();
        args[1] = lowField.getText();
        // The summary is formatted from a localized pattern using the selected name as argument 0
        // and the low text as argument 1.
        summaryLabel.setText(MessageFormat.format(bundle.getString(xorChars("")), args));
        loading = false;
    }

    private ParameterVerifier readSettings() {
        boolean alternate = alternateMode;
        if (startField.getText().trim().equals(""))
            startField.setText("");
        // Only the first character of the start field is used.
        char start = startField.getText().charAt(0);
        char end;
        if (endField.getText().equals("")) {
            end = 69;
            if (alternate)
                end = endField.getText().charAt(0);
        } else {
            end = endField.getText().charAt(0);
        }
        // An end character equal to the start character is replaced by 'E' (69), so the two never
        // match.
        if (end == start)
            end = 69;
        String name = nameCombo.getSelectedItem().toString();
        // A name that contains the start character is replaced by an empty string.
        if (name.indexOf(start) != -1)
            name = "";
        boolean loopContinuous = true;
        boolean loopEnabled = true;
        // The inverse of the mapping in loadSettings: index 0 means continuous looping, 1 looping
        // that is not continuous, and 2 looping disabled.
        switch (loopCombo.getSelectedIndex()) {
        case 0:
            loopContinuous = true;
            loopEnabled = true;
            if (!alternate)
                break;
        case 1:
            loopContinuous = false;
            loopEnabled = true;
            if (!alternate)
                break;
        case 2:
            loopEnabled = false;
            break;
        default:
            break;
        }
        // Mode stays 0 when the combo has no selection (index -1); indices 0 to 2 give modes 1 to
        // 3.
        int mode = 0;
        switch (modeCombo.getSelectedIndex()) {
        case 0:
            mode = 1;
            if (!alternate)
                break;
        case 1:
            mode = 2;
            if (!alternate)
                break;
        case 2:
            mode = 3;
            break;
        default:
            break;
        }
        // Range defaults to 1; indices 1 and 2 give 1000 and 1000000.
        int range = 1;
        switch (rangeCombo.getSelectedIndex()) {
        case 0:
            range = 1;
            if (!alternate)
                break;
        case 1:
            range = 1000;
            if (!alternate)
                break;
        case 2:
            range = 1000000;
            break;
        default:
            break;
        }
        double lowRange = 100D;
        double highRange;
        // Unparsable high text and a value of zero both become 100; for example "abc" becomes
        // 100.0 and is written back into the field as "100.0".
        try {
            highRange = Double.parseDouble(highField.getText());
        } catch (Exception e) {
            highRange = 100D;
        }
        if (highRange == 0.0D)
            highRange = 100D;
        highField.setText(Double.toString(highRange));
        // The summary label is refreshed on each rebuild, matching the text loadSettings produces.
        Object args[] = new Object[2];
        args[0] = nameCombo.getSelectedItem();
        args[1] = lowField.getText();
        summaryLabel.setText(MessageFormat.format(bundle.getString(xorChars("")), args));
        return new ParameterVerifier(mainFrame, name, loopContinuous, loopEnabled, start, mode, end, range, enabledCheck.isSelected(), lowField.getText(), highRange);
    }

    public void itemStateChanged(ItemEvent e) {
        if (loading)
            return;
        // State 2 is ItemEvent.DESELECTED; ignoring it means a combo selection change, which fires
        // a deselect and then a select, rebuilds the preview only once.
        if (e.getStateChange() == 2)
            return;
        sampleTableModel.setSample(readSettings());
    }

    /**
     * A JCheckBox fires change events for pressed and rollover changes as well as for selection,
     * so this can run several times per click; each run reapplies the enabled state and rebuilds
     * the preview.
     */
    public void stateChanged(ChangeEvent e) {
        if (loading)
            return;
        boolean enabled = enabledCheck.isSelected();
        lowField.setEnabled(enabled);
        highField.setEnabled(enabled);
        sampleTableModel.setSample(readSettings());
    }

    public void onTextChanged(BaseTextField tf) {
        if (loading)
            return;
        sampleTableModel.setSample(readSettings());
    }

    public boolean isInputValid() {
        return true;
    }

    /**
     * The shared parameters object is replaced, not modified, and event 799 is then dispatched
     * with a string argument.
     */
    public void applyChanges() {
        ParameterVerifier newSample = readSettings();
        mainFrame.data.parameters = newSample;
        mainFrame.dispatcher.dispatch(799, xorChars(""));
    }

    /**
     * A ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so the inline
     * lazy lookups that call this need no try block.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XORs each character with a key that repeats every five positions.
    private static String xorChars(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
            case 0:
                key = 7;
                break;
            case 1:
                key = 63;
                break;
            case 2:
                key = 32;
                break;
            case 3:
                key = 90;
                break;
            default:
                key = 7;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

    /**
     * Preview table of three numeric rows plus an optional summary row, with a name column and
     * three value columns formatted by the current ParameterVerifier.
     */
    static class SamplePropertiesTableModel extends DefaultTableModel implements CellStyleSource {

        private ParameterVerifier sample;
        /**
         * Two rows of three fixed sample values; the third visible row is computed as their
         * difference.
         */
        private double values[][];
        private String columnNames[];
        private String rowNames[];
        private String summaryText;
        int columnWidths[];
        private final SamplePropertiesPanel owner;

        /**
         * fireTableStructureChanged makes the table query the row count again, which depends on
         * whether summaryText is null.
         */
        public void setSample(ParameterVerifier newSample) {
            sample = newSample;
            summaryText = sample.formatString(owner.mainFrame.data.sample.getValue());
            fireTableStructureChanged();
        }

        /**
         * Three numeric rows, plus a fourth row for the summary text when it is not null.
         */
        public int getRowCount() {
            if (summaryText != null)
                return 4;
            else
                return 3;
        }

        public int getColumnCount() {
            return 4;
        }

        public Class getColumnClass(int columnIndex) {
            // Inside this nested class, xorChars resolves to the model's own method, so the string
            // is transformed with the model's keys rather than the panel's.
            return SamplePropertiesPanel.columnClassCache == null ? (SamplePropertiesPanel.columnClassCache = SamplePropertiesPanel.loadClass(xorChars(""))) : SamplePropertiesPanel.columnClassCache;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Row 3 returns the summary text; otherwise column 0 returns the row name and columns 1 to
         * 3 map to value indices 0 to 2. For example, row 2, column 1 formats 313.563 minus
         * 217.123, which is 96.44.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex == 3)
                return summaryText;
            if (columnIndex == 0)
                return rowNames[rowIndex];
            columnIndex--;
            if (rowIndex == 2)
                return sample.formatValue(values[0][columnIndex] - values[1][columnIndex]);
            else
                return sample.formatValue(values[rowIndex][columnIndex]);
        }

        public int[] getColumnIndices() {
            return columnWidths;
        }

        public TableModel getTableModel() {
            return this;
        }

        public int getRowCount2() {
            return 2;
        }

        /**
         * Row 3 spans all columns (spanCount -1) in black on white with a 9-point font. Row 2
         * shows white text on packed RGB 13158 (0x003366), and the other rows use a 0xCCCCCC grey
         * name column and white value cells.
         */
        public CellStyle getCellStyle(int rowIndex, int columnIndex) {
            boolean alternate = SamplePropertiesPanel.alternateMode;
            if (rowIndex == 3) {
                CellStyle cs = new CellStyle(Color.black, Color.white, 4);
                cs.selectable = false;
                cs.font = new Font(xorChars(""), 0, 9);
                cs.spans = true;
                cs.spanStart = 0;
                cs.spanCount = -1;
                return cs;
            }
            CellStyle cs = new CellStyle();
            cs.selectable = false;
            cs.font = UIManager.getFont(xorChars(""));
            if (rowIndex == 2) {
                cs.setBackground(new Color(13158));
                cs.setForeground(Color.white);
            }
            if (rowIndex != 2 || alternate) {
                if (columnIndex == 0) {
                    cs.setBackground(new Color(13421772));
                    cs.setForeground(Color.black);
                    if (alternate) {
                        cs.setBackground(Color.white);
                        cs.setForeground(Color.black);
                    }
                } else {
                    cs.setBackground(Color.white);
                    cs.setForeground(Color.black);
                }
            }
            // The name column gets alignment code 2 and the value columns get 4.
            if (columnIndex == 0) {
                cs.horizontalAlignment = 2;
                if (!alternate)
                    return cs;
            }
            cs.horizontalAlignment = 4;
            return cs;
        }

        // XORs each character with a key that repeats every five positions.
        private static String xorChars(String s) {
            char[] chars = s.toCharArray();
            int i = 0;
            if (i < chars.length) do {
                int key;
                switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 117;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            return new String(chars);
        }

        /**
         * owner.bundle and owner.mainFrame.data.sample must already be set, because the column
         * names, the row names and the initial summary are read from them here.
         */
        public SamplePropertiesTableModel(SamplePropertiesPanel owner, ParameterVerifier sample) {
            super();
            this.owner = owner;
            this.sample = null;
            values = new double[][] {
                {
                    313.56299999999999D, 41038.896400000001D, 6.5264254135486001E7D
                }, {
                    217.12299999999999D, 37084.658699999997D, 5.6875432987646001E7D
                }
            };
            this.columnNames = new String[] {
                owner.bundle.getString(xorChars("")), owner.bundle.getString(xorChars("")),
                owner.bundle.getString(xorChars("")), owner.bundle.getString(xorChars(""))
            };
            this.rowNames = new String[] {
                owner.bundle.getString(xorChars("")), owner.bundle.getString(xorChars("")),
                owner.bundle.getString(xorChars(""))
            };
            // All four columns get the width 100, returned by getColumnIndices.
            columnWidths = (new int[] {
                100, 100, 100, 100
            });
            this.sample = sample;
            // The summary is computed once here as well, so getRowCount reports 4 rows before
            // setSample is first called.
            summaryText = sample.formatString(owner.mainFrame.data.sample.getValue());
        }
    }

}
