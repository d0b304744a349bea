/*
 * Edits the settings of a tree node in a modal dialog. open builds the dialog, packs and centers
 * it, and shows it, which blocks until the user closes it; it then reports whether OK was pressed.
 * A general tab edits a copy of the node's text cache, and a ModulationGroup also gets an on/off
 * tab. Three further tabs each pick one of three shared choices, stored 1-based in the node's
 * Envelope, with a detail panel that only the third choice reveals. Nothing is written until OK,
 * when saveAndClose copies the widgets back in tab order; cancel discards everything.
 */
package com.obrebex.sequencer.automation;

import com.obrebex.Application;
import com.obrebex.settings.envelope.Envelope;
import com.obrebex.ui.options.view.Callback;
import com.obrebex.ui.options.view.SettingsPanel;
import com.obrebex.ui.options.view.LanguagePanel;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.numeric.FormattedField;
import com.obrebex.ui.tuning.ProjectionTableModel;
import com.obrebex.ui.tuning.CenteredCellRenderer;
import com.obrebex.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

public class SettingsDialog
        extends JDialog
        implements Callback, ItemListener {
    /**
     * Field initializers run in textual order, so bundle must stay above labels, which reads from
     * it during construction.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(SettingsDialog.decodeString(""), Application.getStrings().getLocale());
    private AppContext host;
    private BaseTreeNode settings;
    private Envelope prefs;
    /**
     * A copy of the node's text cache, so cancel leaves the node as it was; saveAndClose hands it
     * back with setTextCache.
     */
    private StringConfig options;
    SettingsPanel mappingPanel;
    /**
     * The same three captions serve all three choice tabs; caption i stands for stored value i +
     * 1.
     */
    private String[] labels = new String[]{this.bundle.getString(SettingsDialog.decodeString("")), this.bundle.getString(SettingsDialog.decodeString("")), this.bundle.getString(SettingsDialog.decodeString(""))};
    /**
     * Only saveAndClose sets this, so closing by cancel or by the window frame leaves it false.
     */
    private boolean accepted = false;
    private JRadioButton offRadio;
    private JRadioButton onRadio;
    private JPanel detailPanel;
    private DoubleField leftField;
    private DoubleField rightField;
    private LanguagePanel choiceField;
    private JCheckBox enabledCheck;
    private JRadioButton[] group1Buttons;
    private JPanel spinnerPanel;
    private JSpinner endSpinner;
    private JSpinner startSpinner;
    private JRadioButton[] group2Buttons;
    private JPanel tablePanel;
    private ProjectionTableModel tableModel;
    private JCheckBox autoCheck;
    private JRadioButton[] group3Buttons;
    private JPanel rangePanel;
    private FormattedField lowSlider;
    private FormattedField highSlider;
    private JCheckBox rangeCheck;
    /**
     * Set to String.class the first time a table is built, then reused.
     */
    static Class cachedClass;

    /**
     * The constructor does not return until the modal dialog has been hidden, so accepted already
     * holds the user's answer when it is read here.
     */
    public static boolean open(AppContext application, BaseTreeNode node) {
        SettingsDialog dialog = new SettingsDialog(application, node);
        return dialog.accepted;
    }

    private SettingsDialog(AppContext application, BaseTreeNode node) {
        super(application.getHost(), "", true);
        setTitle(this.bundle.getString(SettingsDialog.decodeString("")));
        this.host = application;
        this.settings = node;
        // The Envelope is edited in place on OK; the tabs read their initial values from it while
        // they are built.
        this.prefs = node.getEnvelope();
        this.options = node.getTextCache().copy();
        // Builds all tabs before centerOnScreen, whose pack needs the finished content to size the
        // window.
        buildButtons();
        centerOnScreen();
        // show on a modal dialog blocks here until cancel or OK hides and disposes it.
        show();
    }

    /**
     * Packs first so the size matches what is visible now, then centers: a 600 x 400 dialog on a
     * 1920 x 1080 screen lands at (660, 340). Called again whenever a detail panel appears or
     * disappears.
     */
    private void centerOnScreen() {
        pack();
        double sw = getToolkit().getScreenSize().getWidth();
        double sh = getToolkit().getScreenSize().getHeight();
        setLocation((int) ((sw - (double) getWidth()) / 2.0), (int) ((sh - (double) getHeight()) / 2.0));
    }

    private void buildButtons() {
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout(12, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(buildTabs(), BorderLayout.CENTER);
        // One row with as many equal cells as components; two empty labels keep cancel and OK in
        // the right half.
        JPanel buttons = new JPanel(new GridLayout(1, 0, 6, 6));
        buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
        buttons.add(new JLabel());
        buttons.add(new JLabel());
        JButton cancel = new JButton(this.bundle.getString(SettingsDialog.decodeString("")));
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Closing here skips every save, so the node, its text cache and its Envelope keep
                // their old values.
                SettingsDialog.this.setVisible(false);
                SettingsDialog.this.dispose();
            }
        });
        buttons.add(cancel);
        JButton ok = new JButton(this.bundle.getString(SettingsDialog.decodeString("")));
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                SettingsDialog.this.saveAndClose();
            }
        });
        buttons.add(ok);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Enter in the dialog triggers OK and therefore saveAndClose.
        getRootPane().setDefaultButton(ok);
    }

    private JComponent buildTabs() {
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(this.bundle.getString(SettingsDialog.decodeString("")), buildGeneralTab());
        // saveAndClose checks the same type before saveExtraSettings, so the radios and fields
        // built only by this tab are never read for other nodes.
        if (this.settings instanceof ModulationGroup) {
            tabs.addTab(this.bundle.getString(SettingsDialog.decodeString("")), buildExtraTab());
        }
        tabs.addTab(this.bundle.getString(SettingsDialog.decodeString("")), buildModeTab());
        tabs.addTab(this.bundle.getString(SettingsDialog.decodeString("")), buildTableTab());
        tabs.addTab(this.bundle.getString(SettingsDialog.decodeString("")), buildRangeTab());
        return tabs;
    }

    private JPanel buildGeneralTab() {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // The panel gets this dialog as its Callback, and invoke recenters the window when the
        // panel calls it.
        this.mappingPanel = new SettingsPanel(this, this.host, this.options);
        content.add(this.mappingPanel, BorderLayout.CENTER);
        JPanel border = new JPanel(new BorderLayout());
        border.add(content);
        return border;
    }

    private JPanel buildExtraTab() {
        ModulationGroup group = (ModulationGroup) this.settings;
        JPanel content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.setLayout(new BoxLayout(content, 1));
        JPanel offOn = new JPanel(new GridLayout(0, 1, 12, 6));
        ButtonGroup offOnGroup = new ButtonGroup();
        this.offRadio = new JRadioButton(this.bundle.getString(SettingsDialog.decodeString("")));
        offOnGroup.add(this.offRadio);
        offOn.add(this.offRadio);
        this.onRadio = new JRadioButton(this.bundle.getString(SettingsDialog.decodeString("")));
        offOnGroup.add(this.onRadio);
        offOn.add(this.onRadio);
        // Both radios report to this dialog's itemStateChanged, which shows or hides detailPanel.
        // That panel is created below, before any setSelected call can fire the listener.
        this.offRadio.addItemListener(this);
        this.onRadio.addItemListener(this);
        SwingUtils.fixHeight(offOn);
        content.add(offOn);
        content.add(Box.createRigidArea(new Dimension(0, 24)));
        this.detailPanel = new JPanel(new GridLayout(0, 2, 6, 6));
        // The start and end fields exist only when the node has the matching flag, and they stay
        // null otherwise.
        if (this.settings.hasVelocityFlag()) {
            this.detailPanel.add(new JLabel(this.bundle.getString(SettingsDialog.decodeString(""))));
            this.leftField = new DoubleField(this.host);
            this.leftField.setValue(((ModulationGroup) this.settings).getStartValue());
            this.detailPanel.add(this.leftField);
        }
        if (this.settings.hasRangeFlag()) {
            this.detailPanel.add(new JLabel(this.bundle.getString(SettingsDialog.decodeString(""))));
            this.rightField = new DoubleField(this.host);
            this.rightField.setValue(((ModulationGroup) this.settings).getEndValue());
            this.detailPanel.add(this.rightField);
        }
        // Two empty labels form a blank row in the two-column grid, separating the numeric fields
        // from the label editor.
        this.detailPanel.add(new JLabel());
        this.detailPanel.add(new JLabel());
        this.detailPanel.add(new JLabel(this.bundle.getString(SettingsDialog.decodeString(""))));
        // The label editor works on a copy of the group's label map; saveExtraSettings stores its
        // result with setLabelMap.
        this.choiceField = new LanguagePanel(this.host, ((ModulationGroup) this.settings).getLabelMap().copy());
        this.choiceField.setDialog(this);
        this.detailPanel.add(this.choiceField);
        this.detailPanel.add(new JLabel());
        this.enabledCheck = new JCheckBox(this.bundle.getString(SettingsDialog.decodeString("")));
        this.enabledCheck.setSelected(group.isLinked());
        this.detailPanel.add(this.enabledCheck);
        SwingUtils.fixHeight(this.detailPanel);
        content.add(this.detailPanel);
        content.add(Box.createVerticalGlue());
        // With ProgramNode.debugFlag clear, an enabled group gets the on radio and a visible
        // detail panel. Every other case selects off and hides the panel.
        if (group.isEnabled2()) {
            this.onRadio.setSelected(true);
            this.offRadio.setSelected(false);
            this.detailPanel.setVisible(true);
            if (!ProgramNode.debugFlag) {
                return content;
            }
        }
        this.onRadio.setSelected(false);
        this.offRadio.setSelected(true);
        this.detailPanel.setVisible(false);
        return content;
    }

    private JPanel buildModeTab() {
        boolean alternate = ProgramNode.debugFlag;
        JPanel content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.setLayout(new BoxLayout(content, 1));
        JPanel modes = new JPanel(new GridLayout(0, 1, 12, 6));
        ButtonGroup modeGroup = new ButtonGroup();
        this.group1Buttons = new JRadioButton[3];
        int i = 0;
        boolean check;
        // With ProgramNode.debugFlag clear, this loop creates all three buttons and puts each in
        // the ButtonGroup. It leaves the second one out of the visible panel while the node is
        // enabled, though that hidden button can still be selected from a stored value of 2.
        while (true) {
            if (i < this.group1Buttons.length) {
                this.group1Buttons[i] = new JRadioButton(this.labels[i]);
                modeGroup.add(this.group1Buttons[i]);
                check = this.settings.isEnabled();
                if (alternate) {
                    break;
                }
                // the second choice is left out while the node is enabled
                if (!check || i != 1 || alternate) {
                    modes.add(this.group1Buttons[i]);
                }
                ++i;
                if (!alternate) {
                    continue;
                }
            }
            // getRateA must return 1 to 3. A stored 3 selects index 2, the choice that reveals the
            // spinners; any other value throws ArrayIndexOutOfBoundsException.
            this.group1Buttons[this.prefs.getRateA() - 1].setSelected(true);
            SwingUtils.fixHeight(modes);
            content.add(modes);
            content.add(Box.createRigidArea(new Dimension(0, 24)));
            this.spinnerPanel = new JPanel(new GridLayout(0, 2, 6, 6));
            check = this.settings.hasVelocityFlag();
            break;
        }
        if (check) {
            this.spinnerPanel.add(new JLabel(this.bundle.getString(SettingsDialog.decodeString(""))));
            // SpinnerNumberModel rejects a starting value outside 0 to 360 with
            // IllegalArgumentException, so the stored rate must already be in that range.
            this.startSpinner = new JSpinner(new SpinnerNumberModel(this.prefs.getRateC(), 0, 360, 1));
            this.spinnerPanel.add(this.startSpinner);
        }
        if (this.settings.hasRangeFlag()) {
            this.spinnerPanel.add(new JLabel(this.bundle.getString(SettingsDialog.decodeString(""))));
            this.endSpinner = new JSpinner(new SpinnerNumberModel(this.prefs.getRateB(), 0, 360, 1));
            this.spinnerPanel.add(this.endSpinner);
        }
        SwingUtils.fixHeight(this.spinnerPanel);
        content.add(this.spinnerPanel);
        content.add(Box.createVerticalGlue());
        // The item listeners are attached only below, so the selection made above fired none of
        // them and the initial visibility is set here.
        if (this.group1Buttons[2].isSelected()) {
            this.spinnerPanel.setVisible(true);
            if (alternate) {
                this.spinnerPanel.setVisible(false);
            }
        } else {
            this.spinnerPanel.setVisible(false);
        }
        int i2 = 0;
        while (i2 < this.group1Buttons.length) {
            this.group1Buttons[i2].addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // 2 is ItemEvent.DESELECTED. Ignoring it means each switch is handled once, by
                    // the newly selected button.
                    if (e.getStateChange() == 2) {
                        return;
                    }
                    if (SettingsDialog.this.group1Buttons[2].isSelected()) {
                        SettingsDialog.this.spinnerPanel.setVisible(true);
                        if (ProgramNode.debugFlag) {
                            SettingsDialog.this.spinnerPanel.setVisible(false);
                        }
                    } else {
                        SettingsDialog.this.spinnerPanel.setVisible(false);
                    }
                    // Repacks so the window grows or shrinks with the panel and stays centered.
                    SettingsDialog.this.centerOnScreen();
                }
            });
            ++i2;
            if (alternate) {
                break;
            }
        }
        return content;
    }

    private JPanel buildTableTab() {
        boolean alternate = ProgramNode.debugFlag;
        JPanel content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.setLayout(new BoxLayout(content, 1));
        JPanel modes = new JPanel(new GridLayout(0, 1, 12, 6));
        ButtonGroup modeGroup = new ButtonGroup();
        this.group2Buttons = new JRadioButton[3];
        int i = 0;
        boolean check;
        while (true) {
            if (i < this.group2Buttons.length) {
                this.group2Buttons[i] = new JRadioButton(this.labels[i]);
                modeGroup.add(this.group2Buttons[i]);
                check = this.settings.isEnabled();
                if (alternate) {
                    break;
                }
                if (!check || i != 1 || alternate) {
                    modes.add(this.group2Buttons[i]);
                }
                ++i;
                if (!alternate) {
                    continue;
                }
            }
            // getMode must also return 1 to 3; 3 shows the value table.
            this.group2Buttons[this.prefs.getMode() - 1].setSelected(true);
            SwingUtils.fixHeight(modes);
            content.add(modes);
            content.add(Box.createRigidArea(new Dimension(0, 24)));
            this.tablePanel = new JPanel(new BorderLayout(6, 6));
            // The model is built from the Envelope's values, and saveTableSettings reads them back
            // from the same model.
            this.tableModel = new ProjectionTableModel(this.host, this.prefs.getValues());
            check = false;
            break;
        }
        JTable table = SwingUtils.createTable(check);
        table.setModel(this.tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        // 0 is ListSelectionModel.SINGLE_SELECTION.
        table.setSelectionMode(0);
        table.setRowHeight(SwingUtils.getRowHeight());
        table.setDefaultRenderer(cachedClass == null ? (cachedClass = String.class) : cachedClass, new CenteredCellRenderer());
        table.getColumnModel().getColumn(1).setCellEditor(SwingUtils.createCellEditor());
        JScrollPane tableScrollPane = new JScrollPane(table);
        SwingUtils.fitScrollPane(table, tableScrollPane, true);
        this.tablePanel.add(tableScrollPane, BorderLayout.CENTER);
        this.autoCheck = new JCheckBox(this.bundle.getString(SettingsDialog.decodeString("")));
        // Checking the box disables the table. The listener is registered before setSelected
        // below, so a checked start state also disables the table at once; the box starts checked
        // when the Envelope is not enabled.
        this.autoCheck.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (SettingsDialog.this.autoCheck.isSelected()) {
                    table.setEnabled(false);
                    if (!ProgramNode.debugFlag) return;
                }
                table.setEnabled(true);
            }
        });
        this.autoCheck.setSelected(!this.prefs.isEnabled());
        this.tablePanel.add(this.autoCheck, BorderLayout.SOUTH);
        SwingUtils.fixHeight(this.tablePanel);
        content.add(this.tablePanel);
        content.add(Box.createVerticalGlue());
        // As in the mode tab, only the third choice shows the table and its checkbox.
        if (this.group2Buttons[2].isSelected()) {
            this.tablePanel.setVisible(true);
            if (alternate) {
                this.tablePanel.setVisible(false);
            }
        } else {
            this.tablePanel.setVisible(false);
        }
        int i2 = 0;
        while (i2 < this.group2Buttons.length) {
            this.group2Buttons[i2].addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == 2) {
                        return;
                    }
                    if (SettingsDialog.this.group2Buttons[2].isSelected()) {
                        SettingsDialog.this.tablePanel.setVisible(true);
                        if (ProgramNode.debugFlag) {
                            SettingsDialog.this.tablePanel.setVisible(false);
                        }
                    } else {
                        SettingsDialog.this.tablePanel.setVisible(false);
                    }
                    SettingsDialog.this.centerOnScreen();
                }
            });
            ++i2;
            if (alternate) {
                break;
            }
        }
        return content;
    }

    private JPanel buildRangeTab() {
        boolean alternate = ProgramNode.debugFlag;
        JPanel content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.setLayout(new BoxLayout(content, 1));
        JPanel modes = new JPanel(new GridLayout(0, 1, 12, 6));
        ButtonGroup modeGroup = new ButtonGroup();
        this.group3Buttons = new JRadioButton[3];
        int i = 0;
        while (true) {
            if (i < this.group3Buttons.length) {
                this.group3Buttons[i] = new JRadioButton(this.labels[i]);
                modeGroup.add(this.group3Buttons[i]);
                if (alternate) {
                    break;
                }
                if (!this.settings.enabled || i != 1 || alternate) {
                    modes.add(this.group3Buttons[i]);
                }
                ++i;
                if (!alternate) {
                    continue;
                }
            }
            // getCurve must return 1 to 3; 3 reveals the two percentage fields.
            this.group3Buttons[this.prefs.getCurve() - 1].setSelected(true);
            SwingUtils.fixHeight(modes);
            content.add(modes);
            content.add(Box.createRigidArea(new Dimension(0, 12)));
            break;
        }
        this.rangePanel = new JPanel(new BorderLayout(6, 6));
        JPanel innerPanel = new JPanel(new GridLayout(0, 2, 6, 6));
        innerPanel.add(new JLabel(this.bundle.getString(SettingsDialog.decodeString(""))));
        this.lowSlider = new FormattedField();
        // Stored times are factors around 1, shown as percent offsets: 1.5 appears as 50.
        // saveRangeSettings applies the inverse, 50 / 100 + 1 = 1.5.
        this.lowSlider.setValue((this.prefs.getAttackTime() - 1.0) * 100.0);
        innerPanel.add(this.lowSlider);
        innerPanel.add(new JLabel(this.bundle.getString(SettingsDialog.decodeString(""))));
        this.highSlider = new FormattedField();
        this.highSlider.setValue((this.prefs.getReleaseTime() - 1.0) * 100.0);
        innerPanel.add(this.highSlider);
        SwingUtils.fixHeight(innerPanel);
        this.rangePanel.add(innerPanel, BorderLayout.CENTER);
        this.rangeCheck = new JCheckBox(this.bundle.getString(SettingsDialog.decodeString("")));
        // Checking the box disables both fields. The box starts checked when the Envelope is not
        // looping, and because the listener is already attached, that start state takes effect.
        this.rangeCheck.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                SettingsDialog.this.lowSlider.setEnabled(!SettingsDialog.this.rangeCheck.isSelected());
                SettingsDialog.this.highSlider.setEnabled(!SettingsDialog.this.rangeCheck.isSelected());
            }
        });
        this.rangeCheck.setSelected(!this.prefs.isLooping());
        this.rangePanel.add(this.rangeCheck, BorderLayout.SOUTH);
        SwingUtils.fixHeight(this.rangePanel);
        content.add(this.rangePanel);
        content.add(Box.createVerticalGlue());
        if (this.group3Buttons[2].isSelected()) {
            this.rangePanel.setVisible(true);
            if (alternate) {
                this.rangePanel.setVisible(false);
            }
        } else {
            this.rangePanel.setVisible(false);
        }
        int i3 = 0;
        while (i3 < this.group3Buttons.length) {
            this.group3Buttons[i3].addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == 2) {
                        return;
                    }
                    if (SettingsDialog.this.group3Buttons[2].isSelected()) {
                        SettingsDialog.this.rangePanel.setVisible(true);
                        if (ProgramNode.debugFlag) {
                            SettingsDialog.this.rangePanel.setVisible(false);
                        }
                    } else {
                        SettingsDialog.this.rangePanel.setVisible(false);
                    }
                    SettingsDialog.this.centerOnScreen();
                }
            });
            ++i3;
            if (alternate) {
                break;
            }
        }
        return content;
    }

    /**
     * Writes back in the same order as the tabs and sets accepted before hiding, so open sees true
     * once show returns.
     */
    private void saveAndClose() {
        this.settings.setTextCache(this.options);
        if (this.settings instanceof ModulationGroup) {
            this.saveExtraSettings();
        }
        this.saveModeSettings();
        this.saveTableSettings();
        this.saveRangeSettings();
        this.accepted = true;
        this.setVisible(false);
        this.dispose();
    }

    private void saveExtraSettings() {
        ModulationGroup group = (ModulationGroup) this.settings;
        // The on/off choice is always stored. The remaining values are written only when
        // isEnabled2 reports true after that call, so turning the group off keeps its old start,
        // end, labels and link flag.
        group.setEnabled(this.onRadio.isSelected());
        if (group.isEnabled2()) {
            if (this.settings.hasVelocity) {
                group.setStartValue(this.leftField.getValue());
            }
            if (this.settings.hasRangeFlag()) {
                group.setEndValue(this.rightField.getValue());
            }
            group.setLabelMap(this.choiceField.getTranslator());
            group.setLinked(this.enabledCheck.isSelected());
        }
    }

    /**
     * Stores the 1-based index of the selected button; the third gives 3. The spinner values are
     * saved only for that third choice, and each only when the node has the flag that created its
     * spinner.
     */
    private void saveModeSettings() {
        boolean alternate = ProgramNode.debugFlag;
        int i = 0;
        boolean selected;
        while (true) {
            if (i < this.group1Buttons.length) {
                selected = this.group1Buttons[i].isSelected();
                if (alternate) {
                    break;
                }
                if (selected) {
                    this.prefs.setRateA(i + 1);
                }
                ++i;
                if (!alternate) {
                    continue;
                }
            }
            selected = this.group1Buttons[2].isSelected();
            break;
        }
        if (selected) {
            if (this.settings.hasVelocityFlag()) {
                // The spinner model was built from ints, so its value is an Integer and the cast
                // holds.
                this.prefs.setRateC((Integer) this.startSpinner.getValue());
            }
            if (this.settings.hasRangeFlag()) {
                this.prefs.setRateB((Integer) this.endSpinner.getValue());
            }
        }
    }

    /**
     * For the third choice, an unchecked box stores the table's values and enables them, while a
     * checked box only clears the enabled flag and keeps the old values. The other two choices
     * change neither.
     */
    private void saveTableSettings() {
        boolean alternate = ProgramNode.debugFlag;
        int i = 0;
        boolean selected;
        while (true) {
            if (i < this.group2Buttons.length) {
                selected = this.group2Buttons[i].isSelected();
                if (alternate) {
                    break;
                }
                if (selected) {
                    this.prefs.setMode(i + 1);
                }
                ++i;
                if (!alternate) {
                    continue;
                }
            }
            selected = this.group2Buttons[2].isSelected();
            break;
        }
        if (selected) {
            if (!this.autoCheck.isSelected()) {
                this.prefs.setEnabled(true);
                this.prefs.setValues(this.tableModel.getValues());
                if (!alternate) return;
            }
            this.prefs.setEnabled(false);
        }
    }

    /**
     * Same pattern as the table tab: with the third choice and the box unchecked, looping is
     * turned on and both percentages are converted back, so 50 becomes 50 / 100 + 1 = 1.5. With
     * the box checked, looping is only turned off.
     */
    private void saveRangeSettings() {
        boolean alternate = ProgramNode.debugFlag;
        int i = 0;
        boolean selected;
        while (true) {
            if (i < this.group3Buttons.length) {
                selected = this.group3Buttons[i].isSelected();
                if (alternate) {
                    break;
                }
                if (selected) {
                    this.prefs.setCurve(i + 1);
                }
                ++i;
                if (!alternate) {
                    continue;
                }
            }
            selected = this.group3Buttons[2].isSelected();
            break;
        }
        if (selected) {
            if (!this.rangeCheck.isSelected()) {
                this.prefs.setLooping(true);
                this.prefs.setAttackTime(this.lowSlider.getValue() / 100.0 + 1.0);
                this.prefs.setReleaseTime(this.highSlider.getValue() / 100.0 + 1.0);
                if (!alternate) return;
            }
            this.prefs.setLooping(false);
        }
    }

    /**
     * Called back by the settings panel; repacks and recenters the dialog.
     */
    public void invoke() {
        this.centerOnScreen();
    }

    /**
     * Handles the on/off radios of the extra tab: on shows the detail panel, off hides it, and the
     * dialog is repacked either way. Deselection events are skipped, as in the tab listeners.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == 2) {
            return;
        }
        if (this.onRadio.isSelected()) {
            this.detailPanel.setVisible(true);
            if (ProgramNode.debugFlag) {
                this.detailPanel.setVisible(false);
            }
        } else {
            this.detailPanel.setVisible(false);
        }
        this.centerOnScreen();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the original exception as its
     * cause.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR with a repeating five-value key
    private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        // The first loop only decides whether to fall through and never returns, so every input
        // reaches the XOR loop below.
        int pending = 1 < length ? 1 : 0;
        int index = 0;
        while (pending != 0) {
            if (index < length) {
                pending = 0;
                continue;
            }
            return new String(chars);
        }
        char[] target = chars;
        int position = index;
        if (index < length) do {
            char c = target[position];
            // Keys by position are 71, 20, 19, 12, and the default 78 for slot 4: index 9 gives 9
            // % 5 = 4, so key 78.
            int slot = index % 5;
            int key = 78;
            switch (slot) {
                case 0: {
                    key = 71;
                    break;
                }
                case 1: {
                    key = 20;
                    break;
                }
                case 2: {
                    key = 19;
                    break;
                }
                case 3: {
                    key = 12;
                    break;
                }
                default: {
                    break;
                }
            }
            target[position] = (char) (c ^ key);
            ++index;
            target = chars;
            position = index;
        } while (index < length);
        return new String(chars);
    }
}
