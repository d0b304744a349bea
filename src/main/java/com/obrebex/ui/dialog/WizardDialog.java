/*
 * Shows a modal five-page wizard that edits one TableEntry. The constructor loads each field of
 * the passed entry into Swing controls, builds the button bar, the sidebar and the page cards, and
 * then blocks in show() until the dialog is hidden. Navigation always goes through showPage, which
 * is reached from the Previous and Next buttons and from clicks on the sidebar labels. The mode
 * combo box decides, through itemStateChanged, whether pages 3 and 4 can be reached. One action
 * command gathers every control into a new TableEntry, while the other command and closing the
 * window ask for confirmation and can leave the result null for getSettings.
 */
package com.obrebex.ui.dialog;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.table2.ColumnWidthModel;
import com.obrebex.ui.options.view.LanguagePanel;
import com.obrebex.ui.options.view.TextPanel;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.gui.field.IntegerPadVerifier;
import com.obrebex.gui.field.RangedNumberDocument;
import com.obrebex.gui.field.TypedRangeVerifier;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The dialog is its own listener for the buttons, the sidebar labels, the mode box, the window and
 * the LanguagePanels, so each handler tells events apart by comparing the event source with stored
 * fields.
 */
public class WizardDialog
        extends JDialog
        implements ActionListener, FocusListener, MouseListener, ItemListener, WindowListener, TextChangeListener {
    /**
     * Loaded with the locale of the application strings; every label, tooltip and option text on
     * the pages comes from it.
     */
    private ResourceBundle bundle;
    private AppContext context;
    /**
     * The navigation buttons are matched by event source in actionPerformed. The two other buttons
     * in the bar are told apart only by their action command.
     */
    private JButton prevButton;
    private JButton nextButton;
    private JButton okButton;
    /**
     * Holds the input entry only until the end of the constructor, then null. Afterwards it holds
     * either the new entry built by the save command or null after a confirmed cancel.
     */
    private TableEntry settings = null;
    /**
     * One sidebar label per page, indexed the same way as cardNames and the cards. showPage paints
     * the current one yellow.
     */
    private JLabel[] pageLabels = new JLabel[5];
    /**
     * Stays -1 until the first showPage call, so that call has no previous label to reset to
     * white.
     */
    private int currentPage = -1;
    /**
     * Card keys for cardPanel are the string form of each page index, which lets showPage find a
     * card from an int.
     */
    private String[] cardNames = new String[]{Integer.toString(0), Integer.toString(1), Integer.toString(2), Integer.toString(3), Integer.toString(4)};
    private JPanel cardPanel;
    private CardLayout cardLayout;
    /**
     * Pages 0 to 4 in order. buildUi fills them and adds them to cardPanel under cardNames[0] to
     * cardNames[4].
     */
    private JPanel modePage = new JPanel();
    private JPanel routingPage = new JPanel();
    private JPanel matrixPage = new JPanel();
    private JPanel levelsPage = new JPanel();
    private JPanel outputPage = new JPanel();
    private String[] modeNames;
    private JComboBox modeBox;
    /**
     * The constructor sets these flags from the entry's selected and locked fields, and
     * itemStateChanged sets them from modeBox. On save they are written back. A false
     * primaryEnabled limits navigation to pages 0 to 2.
     */
    private boolean primaryEnabled = true;
    private boolean secondaryEnabled = false;
    private LanguagePanel sourceSelector;
    private LanguagePanel targetSelector;
    private LanguagePanel gainControl;
    private JComboBox deviceBox;
    private JTable table;
    private JTextField nameField;
    private LanguagePanel controlA;
    private LanguagePanel controlB;
    private LanguagePanel controlC;
    private LanguagePanel controlD;
    private LanguagePanel controlE;
    private LanguagePanel controlF;
    private LanguagePanel controlG;
    private LanguagePanel controlH;
    /**
     * These fields are created at field initialization, so the constructor can set their text
     * before buildUi styles them and places them on the matrix page.
     */
    private JTextField startField = new JTextField(10);
    private JTextField endField = new JTextField(10);
    private JTextField percentField = new JTextField(10);
    private TextPanel sourceField;
    private LanguagePanel volumeKnob;
    private TextPanel panField;
    private LanguagePanel balanceKnob;
    private TextPanel reverbField;
    private TextPanel delayField;

    public WizardDialog(AppContext paramAppContext, TableEntry paramTableEntry)
    {
        // The dialog is modal and owned by the host window, so the show() call at the end of the
        // constructor blocks until hide() is called.
        super(paramAppContext.getHost(), true);
        this.bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
        setTitle(this.bundle.getString(decodeString("")));
        // 0 is DO_NOTHING_ON_CLOSE. Closing the window only fires windowClosing, which runs its
        // own confirmation.
        setDefaultCloseOperation(0);
        addWindowListener(this);
        this.context = paramAppContext;
        this.settings = paramTableEntry;
        // Each LanguagePanel is built from the result of copy() on the matching entry field. Each
        // one registers this dialog as its listener, which is how onTextChanged is reached.
        this.sourceSelector = new LanguagePanel(paramAppContext, this.settings.description.copy());
        this.sourceSelector.addListener(this);
        this.targetSelector = new LanguagePanel(paramAppContext, this.settings.title.copy());
        this.targetSelector.addListener(this);
        this.gainControl = new LanguagePanel(paramAppContext, this.settings.subtitle.copy());
        this.gainControl.addListener(this);
        this.nameField = new JTextField(this.settings.category);
        this.controlA = new LanguagePanel(paramAppContext, this.settings.dateLabel.copy());
        this.controlA.addListener(this);
        this.controlB = new LanguagePanel(paramAppContext, this.settings.timeLabel.copy());
        this.controlB.addListener(this);
        this.controlC = new LanguagePanel(paramAppContext, this.settings.sizeLabel.copy());
        this.controlC.addListener(this);
        this.controlD = new LanguagePanel(paramAppContext, this.settings.typeLabel.copy());
        this.controlD.addListener(this);
        this.controlE = new LanguagePanel(paramAppContext, this.settings.sourceLabel.copy());
        this.controlE.addListener(this);
        this.controlF = new LanguagePanel(paramAppContext, this.settings.targetLabel.copy());
        this.controlF.addListener(this);
        this.controlG = new LanguagePanel(paramAppContext, this.settings.noteLabel.copy());
        this.controlG.addListener(this);
        this.controlH = new LanguagePanel(paramAppContext, this.settings.tagLabel.copy());
        this.controlH.addListener(this);
        this.startField.setText(this.settings.url);
        this.endField.setText(this.settings.author);
        this.percentField.setText(this.settings.version);
        this.volumeKnob = new LanguagePanel(paramAppContext, this.settings.errorLabel.copy());
        this.volumeKnob.addListener(this);
        this.balanceKnob = new LanguagePanel(paramAppContext, this.settings.infoLabel.copy());
        this.balanceKnob.addListener(this);
        // buildUi must run while settings is still set, because it reads hintLabel, warningLabel,
        // helpLabel and footerLabel. It must also run before the lines below, which need modeBox,
        // deviceBox and table to exist.
        buildUi();
        // The two flags map to a mode index: true/false gives 0, false/true gives 1, true/true
        // gives 2. A change of index fires itemStateChanged, which sets the same flags again and
        // shows or hides sidebar labels 3 and 4. With both flags false, no branch runs, modeBox
        // keeps index 0 and both flags stay false.
        this.primaryEnabled = this.settings.selected;
        this.secondaryEnabled = this.settings.locked;
        if ((this.primaryEnabled) && (!this.secondaryEnabled)) {
            this.modeBox.setSelectedIndex(0);
        }
        if ((!this.primaryEnabled) && (this.secondaryEnabled)) {
            this.modeBox.setSelectedIndex(1);
        }
        if ((this.primaryEnabled) && (this.secondaryEnabled)) {
            this.modeBox.setSelectedIndex(2);
        }
        // Selects the stored name among the device strings loaded in buildUi.
        this.deviceBox.setSelectedItem(this.settings.name);
        // Row 1 holds path and file in columns 0 and 1. Key/value pairs start at row 3, so key i
        // goes to row i + 3 (key 0 to row 3, key 2 to row 5).
        this.table.setValueAt(this.settings.path, 1, 0);
        this.table.setValueAt(this.settings.file, 1, 1);
        // The loop runs only when keys is non-null, and it reads values at the same indexes as
        // keys.
        if (this.settings.keys != null) {
            for (int i = 0; i < this.settings.keys.length; i++) {
                this.table.setValueAt(this.settings.keys[i], i + 3, 0);
                this.table.setValueAt(this.settings.values[i], i + 3, 1);
            }
        }
        // Drops the reference to the input entry. From here settings stays null unless the save
        // command builds a new one, so cancelling yields null from getSettings.
        this.settings = null;
        showPage(0);
        pack();
        // Centers the packed dialog on the screen. For example, a 1920-pixel-wide screen and a
        // 600-pixel-wide dialog give x = 960 - 300 = 660.
        setLocation(getToolkit().getScreenSize().width / 2 - getWidth() / 2, getToolkit().getScreenSize().height / 2 - getHeight() / 2);
        // show() on a modal dialog blocks, so the constructor returns only after one of the hide()
        // calls in the handlers.
        show();
    }

    /**
     * Builds the button bar, the sidebar and the five cards in page order. It reads four fields
     * from settings, so it has to run before the constructor clears that reference.
     */
    private void buildUi()
    {
        getContentPane().setLayout(new BorderLayout());

        // The grid has six equal cells. Two empty labels fill the left cells and push the four
        // buttons to the right.
        JPanel localJPanel1 = new JPanel(new GridLayout(1, 6, 10, 10));
        localJPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.darkGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        for (int i = 0; i < 2; i++) {
            localJPanel1.add(new JLabel(""));
        }
        this.prevButton = new JButton(this.bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        this.prevButton.setToolTipText(this.bundle.getString(decodeString("")));
        // Both navigation buttons start disabled, and showPage enables them to fit the page it
        // shows.
        this.prevButton.setEnabled(false);
        this.prevButton.addActionListener(this);
        localJPanel1.add(this.prevButton);

        this.nextButton = new JButton(this.bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        this.nextButton.setToolTipText(this.bundle.getString(decodeString("")));
        // 2 is SwingConstants.LEFT, which puts the text to the left of the icon.
        this.nextButton.setHorizontalTextPosition(2);
        this.nextButton.setEnabled(false);
        this.nextButton.addActionListener(this);
        localJPanel1.add(this.nextButton);

        this.okButton = new JButton(this.bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        this.okButton.setToolTipText(this.bundle.getString(decodeString("")));
        // actionPerformed tells this button and the next one apart only by the action command set
        // here.
        this.okButton.setActionCommand(decodeString(""));
        this.okButton.addActionListener(this);
        localJPanel1.add(this.okButton);

        JButton localJButton = new JButton(this.bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        localJButton.setToolTipText(this.bundle.getString(decodeString("")));
        localJButton.setActionCommand(decodeString(""));
        localJButton.addActionListener(this);
        localJPanel1.add(localJButton);

        getContentPane().add(localJPanel1, BorderLayout.SOUTH);
        getContentPane().add(buildSidebar(), BorderLayout.WEST);

        this.cardLayout = new CardLayout();
        this.cardPanel = new JPanel(this.cardLayout);
        this.cardPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Axis 1 is BoxLayout.Y_AXIS. Each page stacks its rows vertically, rigid areas give fixed
        // gaps, and the final vertical glue takes the leftover height.
        this.modePage.setLayout(new BoxLayout(this.modePage, 1));
        this.modePage.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel localJPanel2 = new JPanel(new BorderLayout());
        JLabel localJLabel = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        localJLabel.setFont(Fonts.headingFont);
        localJPanel2.add(localJLabel, BorderLayout.CENTER);
        styleComponent(localJPanel2);
        this.modePage.add(localJPanel2);
        this.modePage.add(Box.createRigidArea(new Dimension(0, 20)));

        JTextArea localJTextArea = new JTextArea(this.bundle.getString(decodeString("")));
        localJTextArea.setWrapStyleWord(true);
        localJTextArea.setBorder(BorderFactory.createEmptyBorder());
        localJTextArea.setOpaque(false);
        localJTextArea.setLineWrap(true);
        localJTextArea.setEditable(false);
        styleComponent(localJTextArea);
        this.modePage.add(localJTextArea);
        this.modePage.add(Box.createRigidArea(new Dimension(0, 15)));

        this.modeNames = new String[3];
        this.modeNames[0] = this.bundle.getString(decodeString(""));
        this.modeNames[1] = this.bundle.getString(decodeString(""));
        this.modeNames[2] = this.bundle.getString(decodeString(""));
        // The constructor's flag mapping and itemStateChanged both rely on the order of these
        // three entries, so reordering them changes what each mode index means.
        this.modeBox = new JComboBox(this.modeNames);
        this.modeBox.setEditable(false);
        this.modeBox.setBackground(Color.white);
        // The listener is added after the box is built, so the box's initial selection of index 0
        // fires no event.
        this.modeBox.addItemListener(this);
        styleComponent(this.modeBox);
        this.modePage.add(this.modeBox);
        this.modePage.add(Box.createVerticalGlue());

        this.routingPage.setLayout(new BoxLayout(this.routingPage, 1));
        this.routingPage.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel localJPanel3 = new JPanel(new BorderLayout());
        JLabel localJLabel2 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel2.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        localJLabel2.setFont(Fonts.headingFont);
        localJPanel3.add(localJLabel2, BorderLayout.CENTER);
        styleComponent(localJPanel3);
        this.routingPage.add(localJPanel3);
        this.routingPage.add(Box.createRigidArea(new Dimension(0, 20)));

        JPanel localJPanel4 = new JPanel(new GridLayout(1, 4, 10, 10));
        localJPanel4.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel4.add(this.sourceSelector);
        localJPanel4.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel4.add(this.targetSelector);
        styleComponent(localJPanel4);
        this.routingPage.add(localJPanel4);
        this.routingPage.add(Box.createRigidArea(new Dimension(0, 15)));

        JPanel localJPanel5 = new JPanel(new GridLayout(1, 4, 10, 10));
        localJPanel5.add(new JLabel(this.bundle.getString(decodeString(""))));
        // Items come from context.locale. The constructor selects the entry's name here, and save
        // stores toString() of the selected item.
        this.deviceBox = new JComboBox(this.context.locale.getStrings(decodeString("")));
        this.deviceBox.setEditable(false);
        this.deviceBox.setBackground(Color.white);
        localJPanel5.add(this.deviceBox);
        localJPanel5.add(new JLabel());
        localJPanel5.add(new JLabel());
        styleComponent(localJPanel5);
        this.routingPage.add(localJPanel5);
        this.routingPage.add(Box.createRigidArea(new Dimension(10, 15)));

        JLabel localJLabel3 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel3.setAlignmentX(0.0F);
        this.routingPage.add(localJLabel3);
        this.routingPage.add(Box.createRigidArea(new Dimension(0, 5)));
        styleComponent(this.gainControl);
        this.routingPage.add(this.gainControl);
        this.routingPage.add(Box.createRigidArea(new Dimension(0, 15)));

        // Initial widths of the table's two columns, passed to ColumnWidthModel.
        int[] defaultSizes = {
        200, 100};

        this.table = new JTable();
        this.table.setColumnModel(new ColumnWidthModel(defaultSizes));
        this.table.setModel(new InfoTableModel());
        this.table.setGridColor(Color.black);
        // rendererClass caches String.class the first time through, and CellRenderer is installed
        // for cells of that class.
        this.table.setDefaultRenderer(rendererClass == null ? (rendererClass = String.class) : rendererClass, new CellRenderer());

        // Column 0 edits through an editable combo box, so a value can be picked from the list or
        // typed. The row height follows the combo box's preferred height so the editor fits in a
        // row.
        JComboBox localJComboBox = new JComboBox(this.context.locale.getStrings(decodeString("")));
        localJComboBox.setEditable(true);
        this.table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(localJComboBox));
        this.table.setRowHeight(localJComboBox.getPreferredSize().height);
        this.table.setBorder(new EmptyBorder(0, 0, 0, 0));
        // Setting the header's maximum, preferred and minimum heights to 0 hides the header while
        // keeping its width.
        this.table.getTableHeader().setMaximumSize(new Dimension(this.table.getTableHeader().getMaximumSize().width, 0));
        this.table.getTableHeader().setPreferredSize(new Dimension(this.table.getTableHeader().getPreferredSize().width, 0));
        this.table.getTableHeader().setMinimumSize(new Dimension(this.table.getTableHeader().getMinimumSize().width, 0));
        JScrollPane localJScrollPane = new JScrollPane(this.table);
        localJScrollPane.setAlignmentX(0.0F);
        // Sets the scroll pane's height to the table's full preferred height plus the top and
        // bottom border insets, so every row shows without a vertical scrollbar. The maximum-size
        // cap on the next line stops BoxLayout from stretching the pane.
        localJScrollPane.setPreferredSize(new Dimension(localJScrollPane.getPreferredSize().width, this.table.getPreferredSize().height + localJScrollPane.getBorder().getBorderInsets(localJScrollPane).top + localJScrollPane.getBorder().getBorderInsets(localJScrollPane).bottom));
        localJScrollPane.setMaximumSize(new Dimension(localJScrollPane.getMaximumSize().width, localJScrollPane.getPreferredSize().height));

        this.routingPage.add(localJScrollPane);
        this.routingPage.add(Box.createRigidArea(new Dimension(0, 5)));
        JLabel localJLabel4 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel4.setFont(Fonts.captionFont);
        this.routingPage.add(localJLabel4);
        this.routingPage.add(Box.createVerticalGlue());

        this.matrixPage.setLayout(new BoxLayout(this.matrixPage, 1));
        this.matrixPage.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel localJPanel6 = new JPanel(new BorderLayout());
        JLabel localJLabel5 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel5.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        localJLabel5.setFont(Fonts.headingFont);
        localJPanel6.add(localJLabel5, BorderLayout.CENTER);
        styleComponent(localJPanel6);
        this.matrixPage.add(localJPanel6);
        this.matrixPage.add(Box.createRigidArea(new Dimension(0, 20)));

        // This is the label column of the matrix page. It has 13 cells, matching the 13 cells of
        // localJPanel8. Both grids use one column with 5-pixel vertical gaps, so the nth label
        // sits beside the nth control row. The blank labels keep the rows aligned.
        JPanel localJPanel7 = new JPanel(new GridLayout(0, 1, 10, 5));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel7.add(new JLabel(""));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel7.add(new JLabel(""));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel7.add(new JLabel(""));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel7.add(new JLabel(""));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel7.add(new JLabel(this.bundle.getString(decodeString(""))));

        JPanel localJPanel8 = new JPanel(new GridLayout(0, 1, 10, 5));
        JPanel localJPanel9 = new JPanel(new GridLayout(1, 3, 10, 10));

        this.nameField.setBackground(Color.white);
        this.nameField.setMargin(new Insets(3, 3, 3, 3));
        // RangedNumberDocument controls what can be typed into nameField. IntegerPadVerifier is
        // consulted when focus leaves the field, and a false result keeps the focus there.
        this.nameField.setDocument(new RangedNumberDocument(getToolkit(), 3, this.nameField));
        this.nameField.setInputVerifier(new IntegerPadVerifier(2));
        localJPanel9.add(this.nameField);

        localJPanel9.add(new JLabel(""));
        localJPanel9.add(new JLabel(""));
        localJPanel8.add(localJPanel9);

        localJPanel8.add(new JLabel(""));

        localJPanel8.add(this.controlA);

        JPanel localJPanel10 = new JPanel(new GridLayout(1, 3, 10, 10));
        localJPanel10.add(this.controlB);
        localJPanel10.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel10.add(this.controlC);
        localJPanel8.add(localJPanel10);

        localJPanel8.add(new JLabel(""));

        JPanel localJPanel11 = new JPanel(new GridLayout(1, 3, 10, 10));
        localJPanel11.add(this.controlD);
        localJPanel11.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel11.add(this.controlE);
        localJPanel8.add(localJPanel11);

        JPanel localJPanel12 = new JPanel(new GridLayout(1, 3, 10, 10));
        localJPanel12.add(this.controlF);
        localJPanel12.add(new JLabel(""));
        localJPanel12.add(new JLabel(""));
        localJPanel8.add(localJPanel12);

        localJPanel8.add(new JLabel(""));

        localJPanel8.add(this.controlG);
        localJPanel8.add(this.controlH);

        localJPanel8.add(new JLabel(""));

        JPanel localJPanel13 = new JPanel(new GridLayout(1, 3, 10, 10));
        this.startField.setBackground(Color.white);
        this.startField.setMargin(new Insets(3, 3, 3, 3));
        // Start and end share one verifier object taken from context.data, so they are checked by
        // the same rules when focus leaves them.
        this.startField.setInputVerifier(this.context.data.midiConfig);
        localJPanel13.add(this.startField);
        localJPanel13.add(new JLabel(this.bundle.getString(decodeString(""))));
        this.endField.setBackground(Color.white);
        this.endField.setMargin(new Insets(3, 3, 3, 3));
        this.endField.setInputVerifier(this.context.data.midiConfig);
        localJPanel13.add(this.endField);
        localJPanel8.add(localJPanel13);

        JPanel localJPanel14 = new JPanel(new GridLayout(1, 3, 10, 10));
        this.percentField.setBackground(Color.white);
        this.percentField.setMargin(new Insets(3, 3, 3, 3));
        // The percent field is checked on focus loss by a percent-typed range verifier with bounds
        // 0 and 100.
        this.percentField.setInputVerifier(new TypedRangeVerifier(TypedRangeVerifier.TYPE_PERCENT, 0, 100));
        localJPanel14.add(this.percentField);
        localJPanel14.add(new JLabel(""));
        localJPanel14.add(new JLabel(""));
        localJPanel8.add(localJPanel14);

        JPanel localJPanel15 = new JPanel(new BorderLayout(10, 10));
        localJPanel15.add(localJPanel7, BorderLayout.WEST);
        localJPanel15.add(localJPanel8, BorderLayout.CENTER);
        styleComponent(localJPanel15);
        this.matrixPage.add(localJPanel15);
        this.matrixPage.add(Box.createVerticalGlue());

        this.levelsPage.setLayout(new BoxLayout(this.levelsPage, 1));
        this.levelsPage.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel localJPanel16 = new JPanel(new BorderLayout());
        JLabel localJLabel6 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel6.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        localJLabel6.setFont(Fonts.headingFont);
        localJPanel16.add(localJLabel6, BorderLayout.CENTER);
        styleComponent(localJPanel16);
        this.levelsPage.add(localJPanel16);
        this.levelsPage.add(Box.createRigidArea(new Dimension(0, 20)));

        JLabel localJLabel7 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel7.setAlignmentX(0.0F);
        this.levelsPage.add(localJLabel7);
        this.levelsPage.add(Box.createRigidArea(new Dimension(0, 5)));
        // Reads settings.hintLabel, so this line depends on buildUi running before the constructor
        // clears settings.
        this.sourceField = new TextPanel(this.context, this.settings.hintLabel.copy());
        this.sourceField.setToolTipText(this.bundle.getString(decodeString("")));
        this.levelsPage.add(this.sourceField);
        this.levelsPage.add(Box.createRigidArea(new Dimension(0, 5)));

        JPanel localJPanel17 = new JPanel();
        // Axis 0 is X_AXIS, so the caption, a 10-pixel gap and the panel sit on one row.
        localJPanel17.setLayout(new BoxLayout(localJPanel17, 0));
        localJPanel17.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel17.add(Box.createRigidArea(new Dimension(10, 0)));
        SwingUtils.fixHeight(this.volumeKnob);
        localJPanel17.add(this.volumeKnob);
        localJPanel17.setAlignmentX(0.0F);
        this.levelsPage.add(localJPanel17);
        this.levelsPage.add(Box.createRigidArea(new Dimension(0, 15)));

        JLabel localJLabel8 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel8.setAlignmentX(0.0F);
        this.levelsPage.add(localJLabel8);
        this.levelsPage.add(Box.createRigidArea(new Dimension(0, 5)));
        this.panField = new TextPanel(this.context, this.settings.warningLabel.copy());
        this.levelsPage.add(this.panField);
        this.levelsPage.add(Box.createRigidArea(new Dimension(0, 5)));

        JPanel localJPanel18 = new JPanel();
        localJPanel18.setLayout(new BoxLayout(localJPanel18, 0));
        localJPanel18.add(new JLabel(this.bundle.getString(decodeString(""))));
        localJPanel18.add(Box.createRigidArea(new Dimension(10, 0)));
        this.balanceKnob.setBackground(Color.white);
        SwingUtils.fixHeight(this.balanceKnob);
        localJPanel18.add(this.balanceKnob);
        localJPanel18.setAlignmentX(0.0F);
        this.levelsPage.add(localJPanel18);
        this.levelsPage.add(Box.createVerticalGlue());

        this.outputPage.setLayout(new BoxLayout(this.outputPage, 1));
        this.outputPage.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel localJPanel19 = new JPanel(new BorderLayout());
        JLabel localJLabel9 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel9.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        localJLabel9.setFont(Fonts.headingFont);
        localJPanel19.add(localJLabel9, BorderLayout.CENTER);
        styleComponent(localJPanel19);
        this.outputPage.add(localJPanel19);
        this.outputPage.add(Box.createRigidArea(new Dimension(0, 20)));

        JLabel localJLabel10 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel10.setAlignmentX(0.0F);
        this.outputPage.add(localJLabel10);
        this.outputPage.add(Box.createRigidArea(new Dimension(0, 5)));
        this.reverbField = new TextPanel(this.context, this.settings.helpLabel.copy());
        this.reverbField.setToolTipText(this.bundle.getString(decodeString("")));
        this.outputPage.add(this.reverbField);
        this.outputPage.add(Box.createRigidArea(new Dimension(0, 15)));

        JLabel localJLabel11 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel11.setAlignmentX(0.0F);
        this.outputPage.add(localJLabel11);
        this.outputPage.add(Box.createRigidArea(new Dimension(0, 5)));
        this.delayField = new TextPanel(this.context, this.settings.footerLabel.copy());
        this.delayField.setToolTipText(this.bundle.getString(decodeString("")));
        this.outputPage.add(this.delayField);
        this.outputPage.add(Box.createVerticalGlue());

        // The order of these cards defines the page indexes. showPage(n) shows cardNames[n], and
        // the sidebar labels from buildSidebar follow the same order.
        this.cardPanel.add(this.cardNames[0], this.modePage);
        this.cardPanel.add(this.cardNames[1], this.routingPage);
        this.cardPanel.add(this.cardNames[2], this.matrixPage);
        this.cardPanel.add(this.cardNames[3], this.levelsPage);
        this.cardPanel.add(this.cardNames[4], this.outputPage);
        getContentPane().add(this.cardPanel, BorderLayout.CENTER);
    }

    /**
     * Builds the panel at the west edge: a heading plus one clickable label per page. Each label
     * has this dialog as its mouse listener, so the mouse handlers can map a label back to a page
     * index through pageIndexAt.
     */
    private JComponent buildSidebar()
    {
        JPanel localJPanel = new JPanel();
        localJPanel.setLayout(new BoxLayout(localJPanel, 1));
        localJPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), BorderFactory.createEmptyBorder(20, 20, 10, 20)));
        // new Color(85) is the packed RGB value 0x000055, a dark blue behind the white text.
        localJPanel.setBackground(new Color(85));

        JLabel localJLabel1 = new JLabel(this.bundle.getString(decodeString("")));
        localJLabel1.setForeground(Color.white);
        localJLabel1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
        localJLabel1.setFont(Fonts.boldFont);
        localJPanel.add(localJLabel1);
        localJPanel.add(Box.createRigidArea(new Dimension(0, 15)));

        String[] arrayOfString = {this.bundle.getString(decodeString("")), this.bundle.getString(decodeString("")), this.bundle.getString(decodeString("")), this.bundle.getString(decodeString("")), this.bundle.getString(decodeString(""))};
        for (int i = 0; i < 5; i++) {
            this.pageLabels[i] = new JLabel(arrayOfString[i]);
            // 12 is Cursor.HAND_CURSOR, which marks the labels as clickable.
            this.pageLabels[i].setCursor(new Cursor(12));
            this.pageLabels[i].setForeground(Color.white);
            this.pageLabels[i].setFont(Fonts.boldFont);
            this.pageLabels[i].addMouseListener(this);
            localJPanel.add(this.pageLabels[i]);
            localJPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        }
        localJPanel.add(Box.createVerticalGlue());
        return localJPanel;
    }

    /**
     * Left-aligns a component in a BoxLayout column and caps its maximum height at its preferred
     * height. The vertical box then gives leftover space to the glue instead of stretching the
     * component, while the width stays free.
     */
    private void styleComponent(JComponent paramJComponent) {
        paramJComponent.setAlignmentX(0.0F);
        paramJComponent.setMaximumSize(new Dimension(paramJComponent.getMaximumSize().width, paramJComponent.getPreferredSize().height));
    }

    /**
     * Dispatches first by event source (controlC, controlB, Next, Previous) and then by action
     * command for the two remaining buttons. The early returns keep one event from reaching the
     * later branches.
     */
    public void actionPerformed(ActionEvent paramActionEvent)
    {
        if (paramActionEvent.getSource() == this.controlC) {
            validateControlC();
            return;
        }
        if (paramActionEvent.getSource() == this.controlB) {
            validateControlB();
            return;
        }
        if (paramActionEvent.getSource() == this.nextButton) {
            // Next and Previous move one page. showPage does the clamping and updates both
            // buttons.
            showPage(this.currentPage + 1);
            return;
        }
        if (paramActionEvent.getSource() == this.prevButton) {
            showPage(this.currentPage - 1);
            return;
        }
        // The first command builds a new TableEntry from every control and hides the dialog, which
        // lets the constructor's show() return.
        if (paramActionEvent.getActionCommand().equals(decodeString(""))) {
            this.settings = new TableEntry(this.context);
            this.settings.selected = this.primaryEnabled;
            this.settings.locked = this.secondaryEnabled;
            this.settings.name = this.deviceBox.getSelectedItem().toString();
            this.settings.description = this.sourceSelector.getTranslator();
            this.settings.title = this.targetSelector.getTranslator();
            this.settings.subtitle = this.gainControl.getTranslator();
            this.settings.path = this.table.getValueAt(1, 0).toString();
            this.settings.file = this.table.getValueAt(1, 1).toString();

            // Two passes over rows 3 to 9. The first counts the rows whose trimmed key is
            // non-empty, so keys and values get exactly that length. The second copies those rows
            // in order. For example, keys only in rows 3 and 6 give arrays of length 2, with row 3
            // at index 0 and row 6 at index 1.
            int i = 0;
            String str1;
            for (int m = 0; m < 7; m++) {
                str1 = this.table.getValueAt(m + 3, 0).toString().trim();
                if (!str1.equals("")) i++;
            }

            this.settings.keys = new String[i];
            this.settings.values = new String[i];

            i = 0;
            for (int n = 0; n < 7; n++) {
                str1 = this.table.getValueAt(n + 3, 0).toString().trim();
                if (!str1.equals("")) {
                    // The blank test trims the key, but the stored key and value are the untrimmed
                    // cell text.
                    this.settings.keys[i] = this.table.getValueAt(n + 3, 0).toString();
                    this.settings.values[i] = this.table.getValueAt(n + 3, 1).toString();
                    i++;
                }
            }

            // Plain text fields are stored trimmed. LanguagePanels hand over their state through
            // getTranslator, and TextPanels through saveAndGet.
            this.settings.category = this.nameField.getText().trim();
            this.settings.dateLabel = this.controlA.getTranslator();
            this.settings.timeLabel = this.controlB.getTranslator();
            this.settings.sizeLabel = this.controlC.getTranslator();
            this.settings.typeLabel = this.controlD.getTranslator();
            this.settings.sourceLabel = this.controlE.getTranslator();
            this.settings.targetLabel = this.controlF.getTranslator();
            this.settings.noteLabel = this.controlG.getTranslator();
            this.settings.tagLabel = this.controlH.getTranslator();
            this.settings.url = this.startField.getText().trim();
            this.settings.author = this.endField.getText().trim();
            this.settings.version = this.percentField.getText().trim();
            this.settings.hintLabel = this.sourceField.saveAndGet();
            this.settings.errorLabel = this.volumeKnob.getTranslator();
            this.settings.warningLabel = this.panField.saveAndGet();
            this.settings.infoLabel = this.balanceKnob.getTranslator();
            this.settings.helpLabel = this.reverbField.saveAndGet();
            this.settings.footerLabel = this.delayField.saveAndGet();

            hide();
        }
        else if (paramActionEvent.getActionCommand().equals(decodeString("")))
        {
            // The second command shows a two-option confirmation; 0 is YES_NO_OPTION and 3 is
            // QUESTION_MESSAGE. Only the first option (index 0) clears settings and hides the
            // dialog. The second option, or closing the prompt (-1), keeps the wizard open.
            String[] arrayOfString = new String[2];
            arrayOfString[0] = this.bundle.getString(decodeString(""));
            arrayOfString[1] = this.bundle.getString(decodeString(""));
            int j = JOptionPane.showOptionDialog(this, this.bundle.getString(decodeString("")), this.bundle.getString(decodeString("")), 0, 3, null, arrayOfString, arrayOfString[0]);
            if (j == 0) {
                this.settings = null;
                hide();
            }
        }
    }

    /**
     * Shows a page and keeps the sidebar and buttons in step with it. Without primaryEnabled only
     * pages 0 to 2 exist, so a request above 2 becomes 2: showPage(3) in mode 1 shows page 2.
     * After clamping, the index must be 0 to 4, because it indexes both cardNames and pageLabels.
     */
    private void showPage(int paramInt)
    {
        if ((!this.primaryEnabled) && (paramInt > 2)) {
            paramInt = 2;
        }
        this.cardLayout.show(this.cardPanel, this.cardNames[paramInt]);
        // Makes sure the target label is visible before it is highlighted.
        this.pageLabels[paramInt].setVisible(true);
        if (this.currentPage != -1) {
            // Resets the previous label to white before the new one turns yellow. This is skipped
            // on the first call, while currentPage is still -1.
            this.pageLabels[this.currentPage].setForeground(Color.white);
        }
        this.pageLabels[paramInt].setForeground(Color.yellow);
        this.currentPage = paramInt;

        // The last page is 4 with primaryEnabled and 2 without it. Next is disabled on that page,
        // and Previous only on page 0.
        if ((this.primaryEnabled) && (this.currentPage == 4)) {
            this.nextButton.setEnabled(false);
        }
        else if ((!this.primaryEnabled) && (this.currentPage == 2)) {
            this.nextButton.setEnabled(false);
        } else {
            this.nextButton.setEnabled(true);
        }
        if (this.currentPage == 0)
            this.prevButton.setEnabled(false);
        else
            this.prevButton.setEnabled(true);
    }

    public void focusGained(FocusEvent paramFocusEvent)
    {
    }

    private void validateControlC() {
    }

    /**
     * Called by the LanguagePanels registered in the constructor. It matches the changed field by
     * identity against the text fields of controlB and controlC.
     */
    public void onTextChanged(BaseTextField field) {
        if (field == this.controlB.getTextField()) validateControlB();
        if (field == this.controlC.getTextField()) validateControlC();
    }

    private void validateControlB() {
    }

    /**
     * Routes focus loss by source in the same way as the first two branches of actionPerformed.
     */
    public void focusLost(FocusEvent paramFocusEvent) {
        if (paramFocusEvent.getSource() == this.controlB) {
            validateControlB();
            return;
        }
        if (paramFocusEvent.getSource() == this.controlC) {
            validateControlC();
            return;
        }
    }

    /**
     * Returns null after a confirmed cancel or window close, or when the dialog was hidden without
     * the save command. Otherwise it returns the new entry built in actionPerformed. Read it after
     * the constructor returns.
     */
    public TableEntry getSettings()
    {
        return this.settings;
    }

    public void mouseClicked(MouseEvent paramMouseEvent) {
        // A sidebar click jumps straight to that page. Hidden labels 3 and 4 receive no clicks,
        // and showPage clamps the index anyway.
        showPage(pageIndexAt(paramMouseEvent));
    }

    /**
     * Hovering turns a label red and leaving turns it white, except for the current page, whose
     * label stays yellow.
     */
    public void mouseEntered(MouseEvent paramMouseEvent) {
        int i = pageIndexAt(paramMouseEvent);
        if (i != this.currentPage)
            this.pageLabels[i].setForeground(Color.red);
    }

    public void mouseExited(MouseEvent paramMouseEvent)
    {
        int i = pageIndexAt(paramMouseEvent);
        if (i != this.currentPage)
            this.pageLabels[i].setForeground(Color.white);
    }

    public void mousePressed(MouseEvent paramMouseEvent)
    {
    }

    public void mouseReleased(MouseEvent paramMouseEvent)
    {
    }

    /**
     * Maps an event source, by identity, to the index of the sidebar label it came from, or -1 for
     * any other source.
     */
    private int pageIndexAt(MouseEvent paramMouseEvent) {
        for (int i = 0; i < 5; i++) {
            if (paramMouseEvent.getSource() == this.pageLabels[i])
                return i;
        }
        return -1;
    }

    /**
     * Reads the box's selected index rather than the event, so the deselect and select events of
     * one change both apply the same state. Modes 0 and 2 show labels 3 and 4. Mode 1 hides them
     * and clears primaryEnabled, which makes showPage stop at page 2.
     */
    public void itemStateChanged(ItemEvent paramItemEvent)
    {
        switch (this.modeBox.getSelectedIndex()) {
            case 0:
                this.primaryEnabled = true;
                this.secondaryEnabled = false;
                this.pageLabels[3].setVisible(true);
                this.pageLabels[4].setVisible(true);
                break;
            case 1:
                this.primaryEnabled = false;
                this.secondaryEnabled = true;
                this.pageLabels[3].setVisible(false);
                this.pageLabels[4].setVisible(false);
                break;
            case 2:
                this.primaryEnabled = true;
                this.secondaryEnabled = true;
                this.pageLabels[3].setVisible(true);
                this.pageLabels[4].setVisible(true);
        }
    }

    public void windowActivated(WindowEvent paramWindowEvent)
    {
    }

    public void windowClosed(WindowEvent paramWindowEvent)
    {
    }

    /**
     * Reached because the close operation is DO_NOTHING_ON_CLOSE. It runs the same confirmation as
     * the second action command, and only the first option clears settings and hides the dialog.
     */
    public void windowClosing(WindowEvent paramWindowEvent) {
        String[] arrayOfString = new String[2];
        arrayOfString[0] = this.bundle.getString(decodeString(""));
        arrayOfString[1] = this.bundle.getString(decodeString(""));
        int i = JOptionPane.showOptionDialog(this, this.bundle.getString(decodeString("")), this.bundle.getString(decodeString("")), 0, 3, null, arrayOfString, arrayOfString[0]);
        if (i == 0) {
            this.settings = null;
            hide();
        }
    }

    public void windowDeactivated(WindowEvent paramWindowEvent)
    {
    }

    public void windowDeiconified(WindowEvent paramWindowEvent)
    {
    }

    public void windowIconified(WindowEvent paramWindowEvent)
    {
    }

    public void windowOpened(WindowEvent paramWindowEvent)
    {
    }

    /**
     * Filled lazily with String.class in buildUi and used as the table's default-renderer key.
     */
    static Class rendererClass;


    /**
     * Looks up a class by name and rethrows ClassNotFoundException as NoClassDefFoundError,
     * keeping the original exception as the cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR encoding of string literals, cycling through a five-value key
    private static String decodeString(String text)
    {
        char[] arrayOfChar = text.toCharArray();
        int i = arrayOfChar.length;
        int j = 0;
        if (j < i) do {
            int k;
            // The key depends only on the character index mod 5, so characters 0, 5 and 10 share
            // the first case.
            switch (j % 5) {
                case 0:
                    k = 37;
                    break;
                case 1:
                    k = 106;
                    break;
                case 2:
                    k = 91;
                    break;
                case 3:
                    k = 56;
                    break;
                default:
                    k = 9;
            }
            arrayOfChar[j] = ((char)(arrayOfChar[j] ^ k));
            j++;
        } while (j < i);
        return new String(arrayOfChar);
    }
}
