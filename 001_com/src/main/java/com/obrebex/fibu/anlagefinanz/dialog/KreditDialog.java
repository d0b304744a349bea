package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.Application;
import com.obrebex.swing.Fonts;
import com.obrebex.gui.GuiUtils;
import com.obrebex.gui.components.fields.AmountField;
import com.obrebex.gui.components.fields.PercentField;
import com.obrebex.ui.numeric.YearField;
import com.obrebex.gui.components.input.InputField;
import com.obrebex.gui.components.input.InputListener;
import com.obrebex.ui.view.tree.table.TreeTable;
import com.obrebex.gui.text.IntegerDocument;
import com.obrebex.model.Model;
import com.obrebex.fibu.bilanz.fk.KreditItem;
import com.obrebex.tools.Icons;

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

public class KreditDialog extends JDialog implements ActionListener, ItemListener, InputListener, ChangeListener {

    private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());

    private Model model;
    private TreeTable table;

    // result
    private KreditItem original, result;

    // combo box entries
    private static String[] monthNames = Application.getStrings().getStringArray(decode(""));
    private String[] paymentModes = {
            bundle.getString(decode("")),bundle.getString(decode("")),bundle.getString(decode("")),bundle.getString(decode("")) };

    // GUI components

    private JTabbedPane tabs;
    private JRadioButton shortTermRadio, longTermRadio;

    private InputField bezeichnungField;
    private JComboBox kurzfristCombo;
    private String[] termOptions = { bundle.getString(decode("")), bundle.getString(decode("")) };
    private JComboBox monthCombo;
    private YearField azYearField;
    private AmountField betragField;
    private JComboBox modalityCombo;
    private PercentField simplZinsField;

    private JRadioButton rzRadio;
    private JComboBox rzMonthCombo;
    private YearField rzYearField;

    private JRadioButton amortisiertRadio;
    private InputField tilgungsFreiField;
    private InputField tilgungsZeitField;
    private AmountField tilgungsZahlungField;
    private JCheckBox vorzRueckCheck;
    private JComboBox vorzRueckMonthCombo;
    private YearField vorzRueckYearField;

    private JButton okButton;

    /** show dialog to edit the kredit  */
    public static KreditItem edit(Model model) {
        KreditDialog dialog = new KreditDialog(model, null);
        dialog.show();
        KreditItem result = dialog.getResult();
        dialog.dispose();
        return result;
    }

    /** show dialog to edit the kredit */
    public static KreditItem edit(Model model, KreditItem templ) {
        KreditDialog dialog = new KreditDialog(model, templ);
        dialog.show();
        KreditItem result = dialog.getResult();
        dialog.dispose();
        return result;
    }

    /** konstruktor */
    KreditDialog(Model model, KreditItem initialKredit) {
        super(model.getHost(),"",true);
        setTitle(bundle.getString(decode("")));
        this.model = model;
        original = initialKredit;
        result = new KreditItem(model);
        buildLayout();
        loadItem();
        pack();
        setLocation(
            (getToolkit().getScreenSize().width - getSize().width) / 2,
            (getToolkit().getScreenSize().height - getSize().height) / 2);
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
        tabs.setFont(Fonts.tab);
        tabs.addTab(bundle.getString(decode("")),buildKreditPanel());

        JPanel satzPanel = new JPanel(new BorderLayout(12,12));
        satzPanel.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));

        table = new TreeTable(result.getTreeTableModel());
        table.setRowHeight(GuiUtils.getRowHeight());
        table.setDefaultRenderer(rendererClass==null?
            (rendererClass = loadClass(decode(""))):
            rendererClass,
            new DefaultTableCellRenderer(){
                @Override
                public Component getTableCellRendererComponent(
                    JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int col) {
                    Component comp =
                        super.getTableCellRendererComponent(
                            table,value,isSelected,hasFocus,row,col);
                    if (comp instanceof JLabel)
                        ((JLabel)comp).setHorizontalAlignment(SwingConstants.RIGHT);
                    return comp;
                }
            });

        satzPanel.add(new JScrollPane(table), decode(""));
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
                table.reset();
            }
        });
            resetBtn.setToolTipText(bundle.getString(decode("")));
        bottomPanel.add(resetBtn);
        JButton printBtn = new JButton(bundle.getString(decode("")));
        printBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                table.print();
            }
        });
        printBtn.setToolTipText(bundle.getString(decode("")));
        bottomPanel.add(printBtn);
        satzPanel.add(bottomPanel, decode(""));
        tabs.addTab(bundle.getString(decode("")), satzPanel);
        tabs.addChangeListener(this);
        root.add(tabs,decode(""));

        JPanel bp = new JPanel(new GridLayout(1,5,5,5));
        for(int i=0;i<3;i++) bp.add(new JLabel(""));

        final JButton cancelBtn = new JButton(
            bundle.getString(decode("")),Icons.load(decode("")));
        cancelBtn.setActionCommand(decode(""));
        cancelBtn.addActionListener(this);
        bp.add(cancelBtn);

        okButton = new JButton(
            bundle.getString(decode("")),Icons.load(decode("")));
        okButton.setActionCommand(decode(""));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        bp.add(okButton);
        root.add(bp,decode(""));
    }

    /** builds the kredit panel */
    private JPanel buildKreditPanel() {
        JPanel KreditBox = new JPanel();
        KreditBox.setLayout(new BoxLayout(KreditBox,BoxLayout.Y_AXIS));
        KreditBox.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));

        JPanel CenterPanel = new JPanel(new BorderLayout(12,12));
        CenterPanel.setBorder(GuiUtils.createTitledBorder(bundle.getString(decode(""))));

        JPanel LPanel = new JPanel(new GridLayout(4, 1, 12, 12));
        JLabel label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
        LPanel.add(label);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
        LPanel.add(label);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
        LPanel.add(label);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
        LPanel.add(label);
        CenterPanel.add(LPanel, decode(""));

        JPanel RPanel = new JPanel(new GridLayout(4, 1, 12, 12));

        JPanel ltPanel = new JPanel(new GridLayout(1, 3, 12, 12));
        ltPanel.add(bezeichnungField = new InputField());
        bezeichnungField.setToolTipText(bundle.getString(decode("")));
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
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
        label.setFont(Fonts.label);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        rtPanel.add(label);
        rtPanel.add(azYearField = new YearField(model.getHost().getToolkit()));
        azYearField.setToolTipText(bundle.getString(decode("")));
        RPanel.add(rtPanel);

        betragField = new AmountField(model);
        betragField.setToolTipText(bundle.getString(decode("")));
        betragField.addListener(this);
        RPanel.add(betragField);

        JPanel rbPanel = new JPanel(new GridLayout(1, 3, 12, 12));
        rbPanel.add(modalityCombo = new JComboBox(paymentModes));
        modalityCombo.setEditable(false);
        modalityCombo.setToolTipText(bundle.getString(decode("")));
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        rbPanel.add(label);
        rbPanel.add(simplZinsField = new PercentField(), decode(""));
        simplZinsField.setToolTipText(bundle.getString(decode("")));
        RPanel.add(rbPanel);

        CenterPanel.add(RPanel, decode(""));
        GuiUtils.fixSize(CenterPanel);
        CenterPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        KreditBox.add(CenterPanel);
        KreditBox.add(Box.createRigidArea(new Dimension(0,24)));

        JPanel SouthPanel = new JPanel();
        SouthPanel.setLayout(new BoxLayout(SouthPanel,BoxLayout.Y_AXIS));
        SouthPanel.setBorder(GuiUtils.createTitledBorder(bundle.getString(decode(""))));
        ButtonGroup gr = new ButtonGroup();

        JPanel tbPanel = new JPanel();
        tbPanel.setLayout(new BoxLayout(tbPanel,BoxLayout.X_AXIS));
        rzRadio = new JRadioButton(bundle.getString(decode("")));
        rzRadio.setFont(Fonts.label);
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

        JPanel obPanel = new JPanel(new BorderLayout(12, 12));
        amortisiertRadio = new JRadioButton(bundle.getString(decode("")));
        amortisiertRadio.setFont(Fonts.label);
        amortisiertRadio.addItemListener(this);
        amortisiertRadio.setToolTipText(bundle.getString(decode("")));
        gr.add(amortisiertRadio);
        obPanel.add(amortisiertRadio, decode(""));
        JPanel ocPanel = new JPanel(new GridLayout(3, 1, 12, 12));
        ocPanel.setBorder(BorderFactory.createEmptyBorder(0,30,0,0));
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
        ocPanel.add(label);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
        ocPanel.add(label);
        vorzRueckCheck = new JCheckBox(bundle.getString(decode("")));
        vorzRueckCheck.setFont(Fonts.label);
        vorzRueckCheck.addItemListener(this);
        vorzRueckCheck.setToolTipText(bundle.getString(decode("")));
        ocPanel.add(vorzRueckCheck);
        obPanel.add(ocPanel,decode(""));
        JPanel ecPanel = new JPanel(new GridLayout(3, 1, 12, 12));

        tilgungsFreiField = new InputField();
        tilgungsFreiField.setHorizontalAlignment(SwingConstants.RIGHT);
        tilgungsFreiField.setDocument(new IntegerDocument(getToolkit()));
        tilgungsFreiField.setToolTipText(bundle.getString(decode("")));
        ecPanel.add(tilgungsFreiField);

        JPanel tzErPanel = new JPanel(new GridLayout(1, 3, 12, 12));
        tilgungsZeitField = new InputField();
        tilgungsZeitField.setHorizontalAlignment(SwingConstants.RIGHT);
        tilgungsZeitField.setDocument(new IntegerDocument(getToolkit()));
        tilgungsZeitField.setToolTipText(bundle.getString(decode("")));
        tilgungsZeitField.addListener(this);
        tzErPanel.add(tilgungsZeitField);
        label = new JLabel(bundle.getString(decode("")));
        label.setFont(Fonts.label);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        tzErPanel.add(label);
        tilgungsZahlungField = new AmountField(model);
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
        GuiUtils.fixSize(SouthPanel);
        SouthPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        KreditBox.add(SouthPanel);
        KreditBox.add(Box.createVerticalGlue());

        return KreditBox;
    }

    /** loads the kredit */
    private void loadItem() {
        // default settings
        if(original==null) {
            rzRadio.setSelected(true);
            vorzRueckCheck.setSelected(false);
            modalityCombo.setSelectedIndex(2);
        } else {
            bezeichnungField.setText(original.bezeichnung);
            if(original.isKurzfristig) {
                kurzfristCombo.setSelectedIndex(1);
            } else {
                kurzfristCombo.setSelectedIndex(0);
            }
            monthCombo.setSelectedIndex(original.azMonat);
            azYearField.setYear(original.azJahr);
            betragField.setValue(original.betrag);
            modalityCombo.setSelectedIndex(original.zahlungsModalitaet);
            simplZinsField.setValue(original.simplZins);
            amortisiertRadio.setSelected(original.wirdAmortisiert);
            if(!original.wirdAmortisiert) {
                rzMonthCombo.setSelectedIndex(original.rzMonat);
                rzYearField.setYear(original.rzJahr);
            } else {
                tilgungsFreiField.setText(Integer.toString(original.tilgungsFrei));
                tilgungsZeitField.setText(Integer.toString(original.tilgungsZeit));
                tilgungsZahlungField.setValue(original.tilgungsZahlung);
                vorzRueckCheck.setSelected(original.istVorzRueck);
                if(original.istVorzRueck) {
                    vorzRueckMonthCombo.setSelectedIndex(original.rzMonat);
                    vorzRueckYearField.setYear(original.rzJahr);
                }
            }
        }
    }

    /** asks for confirmation, then closes the dialog and returns the original item */
    private void confirmAndClose() {
        if (GuiUtils.confirm(this,
                bundle.getString(decode("")),bundle.getString(decode("")))) {
            result = original;
            hide();
        }
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals(decode(""))) confirmAndClose();
        else if (evt.getActionCommand().equals(decode(""))) {
            applyDefaults();
            writeToItem();
            hide();
        }
    }

    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() instanceof JRadioButton && evt.getStateChange() == ItemEvent.DESELECTED) return;

        if (evt.getSource() == shortTermRadio || evt.getSource() == longTermRadio) {
            result.updateModel((shortTermRadio.isSelected())? 1: 2);
            table.reset();
        } else {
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

    public void onTextChanged(InputField field) {

        double betrag = betragField.getValue();
        int rzZeit = 0;
        if (!tilgungsZeitField.getText().trim().equals("")) rzZeit = Integer.parseInt(tilgungsZeitField.getText());
        double rzRate = tilgungsZahlungField.getValue();

        if (field == betragField || field == tilgungsZeitField) {
            if (betrag != ((double) 0) && rzZeit != 0) tilgungsZahlungField.setValue(betrag/rzZeit);
        } else if (field == tilgungsZahlungField) {
            if (betrag != ((double) 0) && rzRate != ((double) 0)) {
                rzZeit = (int)Math.ceil(betrag / rzRate);
                tilgungsZeitField.setText(Integer.toString(rzZeit));
            }
        }
    }

    public void stateChanged(ChangeEvent evt) {
        if (tabs.getSelectedIndex() == 1) {
            applyDefaults();
            writeToItem();
            result.calcItem();
            result.updateModel(
                (shortTermRadio.isSelected())?
                    1 : 2);
            table.reset();
        }
    }

    /** applies the defaults */
    private void applyDefaults() {
        if (bezeichnungField.getText().trim().equals("")) bezeichnungField.setText(bundle.getString(decode("")));
        if (azYearField.getText().equals("")) {
            azYearField.setText(Integer.toString(model.data.settings.startYear));
        }
        if (!amortisiertRadio.isSelected()) {
            if (rzYearField.getText().equals("")) {
                rzYearField.setText(Integer.toString(model.data.settings.startYear));
            }
        } else {
            if(tilgungsFreiField.getText().trim().equals("")) tilgungsFreiField.setText("");
            if(tilgungsZeitField.getText().trim().equals("")
                || tilgungsZahlungField.getText().trim().equals("")) {
                tilgungsZeitField.setText("");
                tilgungsZahlungField.setValue(betragField.getValue());
            }
            if(vorzRueckCheck.isSelected() && vorzRueckYearField.getText().equals("")) {
                vorzRueckYearField.setText(Integer.toString(model.data.settings.startYear));
            }
        }
    }

    /** applies the values to the item */
    private void writeToItem() {
        result.bezeichnung = bezeichnungField.getText();
        result.isKurzfristig = (kurzfristCombo.getSelectedIndex() == 1)? true: false;
        result.azMonat = monthCombo.getSelectedIndex();
        result.azJahr = azYearField.getYear();
        result.betrag = betragField.getValue();
        result.zahlungsModalitaet = modalityCombo.getSelectedIndex();
        result.simplZins = simplZinsField.getValue();
        result.wirdAmortisiert = amortisiertRadio.isSelected();
        if (!result.wirdAmortisiert) {
            result.rzMonat = rzMonthCombo.getSelectedIndex();
            result.rzJahr = rzYearField.getYear();
        } else {
            result.tilgungsFrei = Integer.parseInt(tilgungsFreiField.getText());
            result.tilgungsZeit = Integer.parseInt(tilgungsZeitField.getText());
            result.tilgungsZahlung = tilgungsZahlungField.getValue();
            result.istVorzRueck = vorzRueckCheck.isSelected();
            if (result.istVorzRueck) {
                result.rzMonat = vorzRueckMonthCombo.getSelectedIndex();
                result.rzJahr = vorzRueckYearField.getYear();
            }
        }
    }

    public KreditItem getResult() { return result; }

    static Class rendererClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /** reverses the xor encoding of the string constants */
    private static String decode(String s) {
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
