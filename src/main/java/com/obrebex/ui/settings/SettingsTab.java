/*
 * Builds a settings tab whose form edits how numbers are shown (unit and its placement, decimal
 * and grouping characters, precision, scale and an optional percentage mode) next to a live sample
 * table. The constructor builds the widgets, then loadValues copies the stored midiConfig into
 * them with the updating flag raised so the listeners stay quiet. Any later combo, checkbox or
 * text change calls readValues, which turns the form into a new ParameterVerifier and hands it to
 * ValueTableModel for the preview. Only applyChanges writes that object back to midiConfig and
 * dispatches an engine event.
 */
package com.obrebex.ui.settings;

import com.obrebex.Application;
import com.obrebex.gui.field.ForbiddenCharsDocument;
import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.swing.table.StyledCellRenderer;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;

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
 * Acts as its own listener for every form widget; all three callbacks share the updating guard and
 * end in readValues.
 */
public class SettingsTab extends BaseTabbedPane implements ItemListener, ChangeListener, TextChangeListener {
	
	/**
	 * Field initialisers run in textual order and the option arrays below read this bundle, so it
	 * must stay declared before them; the inner table model uses it too.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
	
	/**
	 * Only the first entry has text; the combo is made editable, so any typed unit is accepted as
	 * well.
	 */
	private String[] sourceOptions = new String[]{decode(""), "", "", ""};
    /**
     * Order matters: loadValues and readValues treat index 0 as unit before, 1 as unit after and 2
     * as unit hidden.
     */
    private String[] directionOptions = new String[]{bundle.getString(decode("")), bundle.getString(decode("")), bundle.getString(decode(""))};
    /**
     * Index i stands for precision i+1 in both loadValues and readValues.
     */
    private String[] curveOptions = new String[]{bundle.getString(decode("")), bundle.getString(decode("")), bundle.getString(decode(""))};
    /**
     * Indices 0, 1 and 2 map to scales 1, 1000 and 1000000.
     */
    private String[] filterOptions = new String[]{bundle.getString(decode("")), bundle.getString(decode("")), bundle.getString(decode(""))};
    private JComboBox sourceCombo;
    private JComboBox directionCombo;
    private BaseTextField valueField;
    private JComboBox curveCombo;
    private BaseTextField amountField;
    private JComboBox filterCombo;
    private JCheckBox enabledCheckBox;
    private BaseTextField minField;
    private JLabel previewLabel;
    private BaseTextField maxField;
    private ValueTableModel tableModel;
    /**
     * True while loadValues fills the widgets; every listener callback returns at once while it is
     * set, so a half-filled form is never read.
     */
    private boolean updating = false;

    /**
     * buildUi must run before loadValues, which writes into the widgets buildUi creates.
     */
    public SettingsTab(AppContext env) {
        super(env, 3);
        buildUi();
        loadValues();
    }
    
    /**
     * Lays out a left options block and a right percentage block side by side, the preview table
     * below them, and adds the whole panel as a single tab.
     */
    private void buildUi() {
        JPanel settingsPanel = new JPanel();
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        JPanel originalPanel = new JPanel(new BorderLayout(24, 12));
        originalPanel.setBorder(SwingUtils.createTitledBorder(this.bundle.getString(decode(""))));
        // Labels and fields sit in two eight-row grids; the blank labels at positions 3 and 6 in
        // both columns keep each label level with its field, so the two grids must change
        // together.
        JPanel originalLabels = new JPanel(new GridLayout(8, 1, 6, 6));
        originalLabels.add(new JLabel(this.bundle.getString(decode(""))));
        originalLabels.add(new JLabel(this.bundle.getString(decode(""))));
        originalLabels.add(new JLabel(""));
        originalLabels.add(new JLabel(this.bundle.getString(decode(""))));
        originalLabels.add(new JLabel(this.bundle.getString(decode(""))));
        originalLabels.add(new JLabel(""));
        originalLabels.add(new JLabel(this.bundle.getString(decode(""))));
        originalLabels.add(new JLabel(this.bundle.getString(decode(""))));
        JPanel originalFields = new JPanel(new GridLayout(8, 1, 6, 6));
        this.sourceCombo = new JComboBox(this.sourceOptions);
        this.sourceCombo.setEditable(true);
        this.sourceCombo.addItemListener(this);
        originalFields.add(this.sourceCombo);
        this.directionCombo = new JComboBox(this.directionOptions);
        this.directionCombo.addItemListener(this);
        originalFields.add(this.directionCombo);
        originalFields.add(new JLabel(""));
        this.valueField = new BaseTextField();
        this.valueField.setDocument(new ForbiddenCharsDocument(getToolkit(), decode("")));
        this.valueField.addListener(this);
        originalFields.add(this.valueField);
        this.curveCombo = new JComboBox(this.curveOptions);
        this.curveCombo.setEditable(false);
        this.curveCombo.addItemListener(this);
        originalFields.add(this.curveCombo);
        originalFields.add(new JLabel(""));
        this.amountField = new BaseTextField();
        this.amountField.setDocument(new ForbiddenCharsDocument(getToolkit(), decode("")));
        this.amountField.addListener(this);
        originalFields.add(this.amountField);
        this.filterCombo = new JComboBox(this.filterOptions);
        this.filterCombo.setEditable(false);
        this.filterCombo.addItemListener(this);
        originalFields.add(this.filterCombo);
        originalPanel.add(originalLabels, BorderLayout.WEST);
        originalPanel.add(originalFields, BorderLayout.CENTER);
        SwingUtils.limitToPreferredSize(originalPanel);
        // Top alignment makes the two side-by-side blocks line up at their upper edges in the
        // horizontal BoxLayout.
        originalPanel.setAlignmentY(0.0F);
        optionsPanel.add(originalPanel);
        optionsPanel.add(Box.createRigidArea(new Dimension(24, 0)));
        JPanel percentPanel = new JPanel(new BorderLayout(6, 12));
        percentPanel.setBorder(SwingUtils.createTitledBorder(this.bundle.getString(decode(""))));
        this.enabledCheckBox = new JCheckBox(this.bundle.getString(decode("")), false);
        this.enabledCheckBox.addChangeListener(this);
        percentPanel.add(this.enabledCheckBox, BorderLayout.NORTH);
        JPanel previewPanel = new JPanel(new GridLayout(2, 1, 6, 6));
        previewPanel.add(new JLabel(this.bundle.getString(decode(""))));
        this.previewLabel = new JLabel("");
        previewPanel.add(this.previewLabel);
        percentPanel.add(previewPanel, BorderLayout.WEST);
        JPanel rangePanel = new JPanel(new GridLayout(2, 1, 6, 6));
        this.minField = new BaseTextField(20);
        this.minField.addListener(this);
        rangePanel.add(this.minField);
        this.maxField = new BaseTextField(20);
        this.maxField.addListener(this);
        rangePanel.add(this.maxField);
        percentPanel.add(rangePanel, BorderLayout.CENTER);
        SwingUtils.limitToPreferredSize(percentPanel);
        percentPanel.setAlignmentY(0.0F);
        optionsPanel.add(percentPanel);
        optionsPanel.add(Box.createHorizontalGlue());
        SwingUtils.limitToPreferredSize(optionsPanel);
        optionsPanel.setAlignmentX(0.0F);
        settingsPanel.add(optionsPanel);
        settingsPanel.add(Box.createRigidArea(new Dimension(0, 24)));
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(SwingUtils.createTitledBorder(this.bundle.getString(decode(""))));
        // The model starts from the stored config before loadValues runs; its constructor reads
        // the project file name, so that file must be set when the tab is created.
        this.tableModel = new ValueTableModel(this.mainFrame.data.midiConfig);
        JTable table = new JTable(this.tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        // 0 is ListSelectionModel single selection.
        table.setSelectionMode(0);
        // The styled renderer is registered for String, the class getColumnClass reports for every
        // column, so it draws all cells and takes the model as its style source.
        table.setDefaultRenderer(cls == null ? (cls = String.class) : cls, new StyledCellRenderer(this.tableModel));
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setRowHeight(SwingUtils.getRowHeight());
        tablePanel.add(new JScrollPane(table));
        tablePanel.setAlignmentX(0.0F);
        settingsPanel.add(tablePanel);
        settingsPanel.add(Box.createVerticalGlue());
        addTab(this.bundle.getString(decode("")), settingsPanel);
    }

    // basically initializes all the fields with the model values
    private void loadValues() {
        // Raised first and lowered only at the end: the selection and setText calls below fire the
        // listeners, which would otherwise call readValues on a partly filled form.
        this.updating = true;
        this.sourceCombo.setSelectedItem(this.mainFrame.data.midiConfig.getUnit());
        // Hidden takes precedence: when the unit is not shown, index 2 is chosen whatever
        // isUnitBefore says.
        if (!this.mainFrame.data.midiConfig.isShowUnit()) {
            this.directionCombo.setSelectedIndex(2);
        } else if (this.mainFrame.data.midiConfig.isUnitBefore()) {
            this.directionCombo.setSelectedIndex(0);
        } else {
            this.directionCombo.setSelectedIndex(1);
        }
        this.valueField.setText("" + this.mainFrame.data.midiConfig.getDecimalChar());
        // Precision 1 to 3 selects index 0 to 2; any other value leaves the combo on its current
        // selection.
        switch (this.mainFrame.data.midiConfig.getPrecision()) {
            case 1:
                this.curveCombo.setSelectedIndex(0);
                break;
            case 2:
                this.curveCombo.setSelectedIndex(1);
                break;
            case 3:
                this.curveCombo.setSelectedIndex(2);
                break;
        }
        // A grouping char of 'E' shows as an empty field, and readValues turns an empty field back
        // into 'E', so the two methods round-trip.
        if (this.mainFrame.data.midiConfig.getGroupChar() != 'E') {
            this.amountField.setText("" + this.mainFrame.data.midiConfig.getGroupChar());
        } else {
            this.amountField.setText("");
        }
        // Inverse of the scale switch in readValues; scales other than 1, 1000 and 1000000 leave
        // the combo unchanged.
        switch (this.mainFrame.data.midiConfig.getScale()) {
            case 1:
                this.filterCombo.setSelectedIndex(0);
                break;
            case 1000:
                this.filterCombo.setSelectedIndex(1);
                break;
            case 1000000:
                this.filterCombo.setSelectedIndex(2);
                break;
        }
        this.enabledCheckBox.setSelected(this.mainFrame.data.midiConfig.isPercentage());
        this.minField.setText(this.mainFrame.data.midiConfig.getPercentUnit());
        this.maxField.setText(Double.toString(this.mainFrame.data.midiConfig.getPercentBase()));
        // The range fields are enabled only in percentage mode, as stateChanged does on later
        // toggles.
        this.minField.setEnabled(this.enabledCheckBox.isSelected());
        this.maxField.setEnabled(this.enabledCheckBox.isSelected());
        // The preview text is a bundle pattern filled with the current unit and the percent unit
        // text.
        this.previewLabel.setText(
            MessageFormat.format(
                this.bundle.getString(decode("")),
                this.sourceCombo.getSelectedItem(),
                this.minField.getText()));
        this.updating = false;
    }
    
    /**
     * Rebuilds a ParameterVerifier from the widgets; as a side effect it writes normalised text
     * back into maxField and refreshes previewLabel. Each listener calls it for the live preview,
     * and applyChanges calls it to save.
     */
    private ParameterVerifier readValues() {
        char d;
        if (this.valueField.getText().trim().equals("")) {
            this.valueField.setText("");
        }
        // The first character of the value field is taken as the decimal character.
        char decimal = this.valueField.getText().charAt(0);
        if (this.amountField.getText().equals("")) {
            d = 'E';
        } else {
            d = this.amountField.getText().charAt(0);
        }
        // A grouping character equal to the decimal one becomes 'E', so the two never clash; e.g.
        // decimal ',' with amount ',' gives grouping 'E'.
        char grouping = d == decimal ? 'E' : d;
        // With an editable combo, getSelectedItem returns typed text as well as a listed entry.
        String unit = this.sourceCombo.getSelectedItem().toString();
        // A unit containing the decimal character is dropped, e.g. unit "a.b" with decimal '.'
        // becomes empty.
        if (unit.indexOf(decimal) != -1) {
            unit = "";
        }
        boolean showUnit = true;
        boolean unitBefore = true;
        // Index 2 only clears showUnit; unitBefore keeps its default of true.
        switch (this.directionCombo.getSelectedIndex()) {
            case 0:
                unitBefore = true;
                showUnit = true;
                break;
            case 1:
                unitBefore = false;
                showUnit = true;
                break;
            case 2:
                showUnit = false;
                break;
        }
        // Stays 0 when no curve entry is selected (index -1).
        int precision = 0;
        switch (this.curveCombo.getSelectedIndex()) {
            case 0:
                precision = 1;
                break;
            case 1:
                precision = 2;
                break;
            case 2:
                precision = 3;
                break;
        }
        // Stays 1 when no filter entry is selected.
        int scale = 1;
        switch (this.filterCombo.getSelectedIndex()) {
            case 0:
                scale = 1;
                break;
            case 1:
                scale = 1000;
                break;
            case 2:
                scale = 1000000;
                break;
        }
        // Unparsable text and zero both fall back to 100.0, so the base is never 0; e.g. "abc" or
        // "0" gives 100.0.
        double percentage = 100.0;
        try {
            percentage = Double.parseDouble(this.maxField.getText());
        } catch (Exception e) {
            percentage = 100.0;
        }
        if (percentage == 0.0) {
            percentage = 100.0;
        }
        // The parsed number is written back, so the field then shows e.g. "100.0" or "50.0" rather
        // than the typed text.
        this.maxField.setText(Double.toString(percentage));
        this.previewLabel.setText(MessageFormat.format(this.bundle.getString(decode("")), this.sourceCombo.getSelectedItem(), this.minField.getText()));
        return new ParameterVerifier(this.mainFrame, unit, unitBefore, showUnit, decimal, precision, grouping, scale, this.enabledCheckBox.isSelected(), this.minField.getText(), percentage);
    }

    /**
     * A combo change fires DESELECTED for the old item and SELECTED for the new one; ignoring the
     * first rebuilds the preview once per change.
     */
    @Override
	public void itemStateChanged(ItemEvent e) {
		if (updating) return;
        if (e.getStateChange() == ItemEvent.DESELECTED) return;
        tableModel.setSettings(readValues());
	}


    /**
     * Checkbox changes land here; a button ChangeListener also fires on rollover and press, so the
     * preview may be rebuilt several times per click. The range fields follow the percentage
     * checkbox each time.
     */
    @Override
	public void stateChanged(ChangeEvent e) {
		if (updating) return;
        boolean valuesAvailable = this.enabledCheckBox.isSelected();
        this.minField.setEnabled(valuesAvailable);
        this.maxField.setEnabled(valuesAvailable);
        this.tableModel.setSettings(readValues());
	}
    
	/**
	 * Called for edits in the value, amount, min and max fields, all registered in buildUi.
	 */
	public void onTextChanged(BaseTextField component) {
        if (updating) return;
        this.tableModel.setSettings(readValues());
	}


    /**
     * The new ParameterVerifier replaces midiConfig, and only then is the event dispatched on
     * engineState.
     */
    @Override
	public void applyChanges() {
		this.mainFrame.data.midiConfig = readValues();
        this.mainFrame.engineState.dispatch(799, decode(""));
	}

	/**
	 * Leaving the tab is never blocked.
	 */
	public boolean canExit() {
        return true;
	}

    // Strings are stored XOR-scrambled with a five-step key; this restores them.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Preview table: three rows of sample numbers formatted by the current ParameterVerifier, plus
     * a status row holding the project file name as formatted by it. As a CellStyleSource it also
     * gives StyledCellRenderer the style of every cell.
     */
    class ValueTableModel extends DefaultTableModel implements CellStyleSource {

        private ParameterVerifier settings = null;
        /**
         * Samples for rows 0 and 1, one per value column; row 2 shows their difference.
         */
        private double[][] referenceValues = new double[][]{{313.563, 41038.8964, 6.5264254135486E7}, {217.123, 37084.6587, 5.6875432987646E7}};
        private String[] columnNames = new String[]{bundle.getString(decodeKey("")), bundle.getString(decodeKey("")), bundle.getString(decodeKey("")), bundle.getString(decodeKey(""))};
        private String[] rowLabels = new String[]{bundle.getString(decodeKey("")), bundle.getString(decodeKey("")), bundle.getString(decodeKey(""))};
        private String statusText;
        /**
         * Four entries, one per column of getColumnCount.
         */
        int[] columnWidths = new int[]{100, 100, 100, 100};

        public ValueTableModel(ParameterVerifier settings) {
            this.settings = settings;
            // The settings and the status text derive from the same object, so setSettings must
            // refresh both.
            this.statusText = settings.formatString(SettingsTab.getEnvironmentOf(SettingsTab.this).data.projectFile.getName());
        }

        public void setSettings(ParameterVerifier settings) {
            this.settings = settings;
            this.statusText = this.settings.formatString(SettingsTab.getEnvironment(SettingsTab.this).data.projectFile.getName());
            // A structure change makes the table re-query columns, headers and row count, not just
            // cell values.
            fireTableStructureChanged();
        }

        public int getRowCount() {
            // The fourth row exists only when there is a status text; getValueAt and getCellStyle
            // treat row 3 as that row.
            if (this.statusText != null) {
                return 4;
            }
            return 3;
        }

        public int getColumnCount() {
            return 4;
        }

        public Class getColumnClass(int columnIndex) {
            return SettingsTab.cls == null ? (SettingsTab.cls = String.class) : SettingsTab.cls;
        }

        public String getColumnName(int columnIndex) {
            return this.columnNames[columnIndex];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Column 0 holds the row label; the other columns shift down by one to index
         * referenceValues. E.g. row 2, column 1 formats 313.563 - 217.123 = 96.44, and column 2
         * formats 41038.8964 - 37084.6587 = 3954.2377.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The status row returns the same text in every column; its style spans it across the
            // row.
            if (rowIndex == 3) {
                return this.statusText;
            }
            if (columnIndex == 0) {
                return this.rowLabels[rowIndex];
            }
            columnIndex--;
            if (rowIndex == 2) {
                return this.settings.formatValue(this.referenceValues[0][columnIndex] - this.referenceValues[1][columnIndex]);
            }
            return this.settings.formatValue(this.referenceValues[rowIndex][columnIndex]);
        }

        
        public int[] getColumnIndices() {
            return this.columnWidths;
        }

        
        public TableModel getTableModel() {
            return this;
        }

        
        public int getRowCount2() {
            return 2;
        }
        
		/**
		 * Row 3 gets a spanning, non-selectable style with a plain size-9 font; other rows use the
		 * UIManager font, their own colours for the difference row 2 and for label column 0, and
		 * one alignment for column 0 and another for the value columns.
		 */
		@Override
		public CellStyle getCellStyle(int rowIndex, int columnIndex) {
            if (rowIndex == 3) {
                CellStyle style = new CellStyle(Color.black, Color.white, 4);
                style.selectable = false;
                style.font = new Font(decodeKey(""), 0, 9);
                style.spans = true;
                style.spanStart = 0;
                style.spanCount = -1;
                return style;
            }
            CellStyle style2 = new CellStyle();
            style2.selectable = false;
            style2.font = UIManager.getFont(decodeKey(""));
            if (rowIndex == 2) {
                style2.setBackground(new Color(13158));
                style2.setForeground(Color.white);
            } else if (columnIndex == 0) {
                style2.setBackground(new Color(13421772));
                style2.setForeground(Color.black);
            } else {
                style2.setBackground(Color.white);
                style2.setForeground(Color.black);
            }
            if (columnIndex == 0) {
                style2.horizontalAlignment = 2;
            } else {
                style2.horizontalAlignment = 4;
            }
            return style2;
		}

        // Same XOR scrambling as the outer class, with this class's own key.
        private String decodeKey(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 33;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Lazily cached String.class, shared by the renderer registration in buildUi and by
     * getColumnClass.
     */
    static Class cls;
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception kept as its
     * cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    /**
     * Both accessors return the tab's mainFrame so the inner model can reach the application data;
     * the model's constructor uses getEnvironmentOf and setSettings uses this one.
     */
    static AppContext getEnvironment(SettingsTab panel) {
        return panel.mainFrame;
    }

	static AppContext getEnvironmentOf(SettingsTab panel) {
		return panel.mainFrame;
	}
}
