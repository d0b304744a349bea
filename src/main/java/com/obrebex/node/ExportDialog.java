/*
 * A modal dialog edits one VolumeNode's settings across two tabs, then applies them when the
 * default button is pressed. The first tab pairs a SettingsPanel, which works on the object
 * returned by the node's getLocale().copy(), with radio buttons, check boxes and, for non-leaf
 * nodes, a combo box. The second tab offers three mode radio buttons and a value table that is
 * shown only while the third mode is chosen. Confirming runs a NodeSettingsEdit through the
 * songStore, then writes the mode and table values straight into node.getSettings(), then disposes
 * the dialog. The other button disposes the dialog without applying anything.
 */
package com.obrebex.node;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.model.node.edit.NodeSettingsEdit;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tuning.CenteredCellRenderer;
import com.obrebex.ui.tuning.ProjectionTableModel;
import com.obrebex.ui.options.view.Callback;
import com.obrebex.ui.options.view.SettingsPanel;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class ExportDialog
        extends JDialog
        implements Callback {

    /**
     * Supplies the three mode labels, both tab titles and the table check box caption.
     */
    private ResourceBundle bundle;
    /**
     * Supplies the dialog title, both button captions and the labels on the first tab.
     */
    private ResourceBundle titleBundle;
    private AppContext appContext;
    private VolumeNode node;
    /**
     * Shared with SettingsPanel while the dialog is open and passed to NodeSettingsEdit on
     * confirm.
     */
    private StringConfig locale;
    SettingsPanel settingsPanel;
    /**
     * Created only for non-leaf nodes and null for leaves, which is why confirm reads it only on
     * the non-leaf path.
     */
    private JComboBox layoutCombo;
    private JRadioButton allRadio;
    private JRadioButton selectedRadio;
    private JCheckBox checkBox1;
    private JCheckBox checkBox2;
    /**
     * Created only for non-leaf nodes and seeded from node.isEnabled().
     */
    private JCheckBox checkBox3;
    private JTabbedPane tabbedPane;
    /**
     * Holds the captions for the three mode radio buttons, in the same order as radioButtons.
     */
    private String[] tabTitles;
    /**
     * Index i stands for settings mode i + 1, both when the dialog loads the mode and when
     * saveSelection writes it.
     */
    private JRadioButton[] radioButtons;
    /**
     * Holds the value table and enableCheckBox, and is visible only while the third mode radio is
     * selected.
     */
    private JPanel sourcePanel;
    private ProjectionTableModel tableModel;
    /**
     * When selected, it disables the table, and saveSelection stores enabled as false instead of
     * copying values. It starts as the inverse of getEnabled().
     */
    private JCheckBox enableCheckBox;

    public ExportDialog(AppContext context, VolumeNode node1) {
        // The dialog is modal with an empty title, so the show() call below blocks until the
        // dialog is hidden.
        super(context.getHost(), "", true);
        bundle = ResourceBundle.getBundle(decode(""),
                Application.getStrings().getLocale());
        tabTitles = new String[]{
                bundle.getString(decode("")),
                bundle.getString(decode("")),
                bundle.getString(decode(""))

        };

        int flag = TreeItem.flag;
        titleBundle = ResourceBundle.getBundle(decode(""),
                Application.getStrings().getLocale());
        setTitle(titleBundle.getString(decode("")));
        appContext = context;
        node = node1;
        locale = node1.getLocale().copy();
        // Must run after bundle, tabTitles, node and locale are set, because both tab builders
        // read them.
        buildLayout();
        centerOnScreen();
        show();
        if (flag != 0) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    private void centerOnScreen() {
        // Packing first gives getWidth and getHeight their preferred values. For example, a
        // 600x400 dialog on a 1920x1080 screen lands at (660, 340).
        pack();
        setLocation(
                (int) ((getToolkit().getScreenSize().getWidth() - getWidth()) / 2.0),
                (int) ((getToolkit().getScreenSize().getHeight() - getHeight()) / 2.0));
    }

    private void buildLayout() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(bundle.getString(decode("")), buildFileTab());
        tabbedPane.addTab(bundle.getString(decode("")), buildOptionsTab());
        panel.add(tabbedPane, BorderLayout.CENTER);
        JPanel panel1 = new JPanel(new GridLayout(1, 0, 6, 6));
        panel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
        // An empty first cell in the equal-width grid pushes the two buttons into the right two
        // thirds of the row.
        panel1.add(new JLabel());
        // This button hides and disposes the dialog without running any edit or touching the
        // node's settings.
        JButton button = new JButton(titleBundle.getString(decode("")));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setVisible(false);
                dispose();
            }
        });
        panel1.add(button);
        JButton button1 = new JButton(titleBundle.getString(decode("")));
        button1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ExportDialog.this.confirm();
            }
        });
        panel1.add(button1);
        panel.add(panel1, BorderLayout.SOUTH);
        setContentPane(panel);
        // Pressing Enter triggers confirm through this default button.
        getRootPane().setDefaultButton(button1);
    }

    private JPanel buildFileTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(SwingUtils
                .createPlainTitledBorder(titleBundle.getString(decode(""))));
        // Passing this as the Callback lets the panel call invoke(), which repacks and recenters
        // the dialog.
        settingsPanel = new SettingsPanel(this, appContext, locale);
        panel.add(settingsPanel, BorderLayout.CENTER);
        JPanel panel1 = new JPanel(new GridLayout(0, 2, 12, 6));
        panel1
                .setBorder(SwingUtils.createPlainTitledBorder(new StringBuffer()
                        .append(titleBundle.getString(decode("")))
                        .append("").toString()));
        if (!node.isLeaf()) {
            JLabel layoutLabel = new JLabel(new StringBuffer()
                    .append(titleBundle.getString(decode("")))
                    .append("").toString());
            panel1.add(layoutLabel);
            String[] ss = new String[]{
                    titleBundle.getString(decode("")),
                    titleBundle.getString(decode("")),
                    titleBundle.getString(decode("")),
                    titleBundle.getString(decode(""))

            };
            layoutCombo = new JComboBox(ss);
            // The interpolation is expected to be 1 to 4 and maps to combo index 0 to 3. Confirm
            // adds 1 back, so interpolation 3 shows as index 2 and is saved as 3.
            layoutCombo.setSelectedIndex(node.getInterpolation() - 1);
            panel1.add(layoutCombo);
        }
        ButtonGroup group = new ButtonGroup();
        allRadio = new JRadioButton(titleBundle.getString(decode("")));
        group.add(allRadio);
        selectedRadio = new JRadioButton(
                titleBundle.getString(decode("")));
        group.add(selectedRadio);
        // A type of -1 selects allRadio and any other type selects selectedRadio, which mirrors
        // the -1 or 1 that confirm passes to the edit.
        if (node.type == -1) {
            allRadio.setSelected(true);
            if (TreeItem.flag != 0) {
                selectedRadio.setSelected(true);
            }
        } else {
            selectedRadio.setSelected(true);
        }
        checkBox1 = new JCheckBox(titleBundle.getString(decode("")),
                node.isLocked());
        checkBox2 = new JCheckBox(titleBundle.getString(decode("")),
                node.isLimited());
        // In the two-column grid this order produces the rows (allRadio, checkBox2) and
        // (selectedRadio, checkBox1).
        panel1.add(allRadio);
        panel1.add(checkBox2);
        panel1.add(selectedRadio);
        panel1.add(checkBox1);
        if (!node.isLeaf()) {
            // The blank label fills the left cell so that checkBox3 lands in the right column.
            panel1.add(new JLabel());
            checkBox3 = new JCheckBox(titleBundle.getString(decode("")),
                    node.isEnabled());
            panel1.add(checkBox3);
        }
        JPanel panel2 = new JPanel(new BorderLayout(12, 12));
        panel2.add(panel, BorderLayout.CENTER);
        panel2.add(panel1, BorderLayout.SOUTH);
        return panel2;
    }

    private JPanel buildOptionsTab() {
        int flag = TreeItem.flag;
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.setLayout(new BoxLayout(panel, 1));
        JPanel panel1 = new JPanel(new GridLayout(0, 1, 12, 6));
        ButtonGroup group = new ButtonGroup();
        radioButtons = new JRadioButton[3];
        int i = 0;
        boolean x;
        // Creates all three radios and puts all of them in the group. The second radio is left off
        // the panel when the node has children, but it can still be selected if the stored mode is
        // 2.
        while (true) {
            if (i < radioButtons.length) {
                radioButtons[i] = new JRadioButton(tabTitles[i]);
                group.add(radioButtons[i]);
                x = node.hasChildren();
                if (flag != 0) {
                    break;
                }
                if (!x || i != 1 || flag != 0) {
                    panel1.add(radioButtons[i]);
                }
                i++;
                if (flag == 0) {
                    continue;
                }
            }
            // The stored mode must be 1 to 3. Mode 3 selects radioButtons[2], and any value
            // outside that range overruns the array.
            radioButtons[node.getSettings().getMode() - 1].setSelected(true);
            SwingUtils.fixHeight(panel1);
            panel.add(panel1);
            panel.add(Box.createRigidArea(new Dimension(0, 24)));
            sourcePanel = new JPanel(new BorderLayout(6, 6));
            tableModel = new ProjectionTableModel(appContext,
                    node.getSettings().getValues());
            x = false;
            break;
        }
        JTable table = SwingUtils.createTable(x);
        table.setModel(tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        // A mode of 0 is ListSelectionModel.SINGLE_SELECTION, which allows one selected row at a
        // time.
        table.setSelectionMode(0);
        table.setRowHeight(SwingUtils.getRowHeight());
        table.setDefaultRenderer(String.class,
                new CenteredCellRenderer());
        // Assumes the projection model has at least two columns, since column 1 gets the custom
        // editor.
        table.getColumnModel().getColumn(1).setCellEditor(SwingUtils.createCellEditor());
        JScrollPane scrollPane = new JScrollPane(table);
        SwingUtils.fitScrollPane(table, scrollPane, true);
        sourcePanel.add(scrollPane, BorderLayout.CENTER);
        enableCheckBox = new JCheckBox(bundle.getString(decode(
                "")));
        enableCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (ExportDialog.getCheckBox(ExportDialog.this).isSelected()) {
                    table.setEnabled(false);
                    if (TreeItem.flag == 0) {
                        return;
                    }
                }
                table.setEnabled(true);
            }
        }
        );
        // When getEnabled() is false, this call changes the state and fires the listener, which
        // disables the table. Otherwise no event fires and the table keeps the state createTable
        // gave it.
        enableCheckBox.setSelected(!node.getSettings().getEnabled());
        sourcePanel.add(enableCheckBox, BorderLayout.SOUTH);
        SwingUtils.fixHeight(sourcePanel);
        panel.add(sourcePanel);
        panel.add(Box.createVerticalGlue());
        // The radio listeners are added after the initial selection at 212, so they never saw it,
        // and visibility is set here explicitly.
        if (radioButtons[2].isSelected()) {
            sourcePanel.setVisible(true);
            if (flag != 0) {
                sourcePanel.setVisible(false);
            }
        } else {
            sourcePanel.setVisible(false);
        }
        int radioIndex = 0;
        while (radioIndex < radioButtons.length) {
            radioButtons[radioIndex].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    // A state change of 2 is ItemEvent.DESELECTED. Ignoring it means each switch
                    // is handled once, by the newly selected radio.
                    if (event.getStateChange() == 2) {
                        return;
                    }
                    if (getRadioButtons(ExportDialog.this)[2].isSelected()) {
                        getOptionsPanel(ExportDialog.this).setVisible(true);
                        if (TreeItem.flag != 0) {
                            getOptionsPanel(ExportDialog.this).setVisible(false);
                        }
                    } else {
                        getOptionsPanel(ExportDialog.this)
                                .setVisible(false);
                    }
                    // Repacks and recenters so the dialog resizes as the table panel appears or
                    // disappears.
                    refreshLayout(ExportDialog.this);
                }
            }
            );
            radioIndex++;
            if (flag != 0) {
                break;
            }
        }
        return panel;
    }

    private void confirm() {
        if (!node.isLeaf()) {
            // Non-leaf nodes get the longer edit, which also carries the interpolation (combo
            // index + 1) and checkBox3.
            appContext.data.effects.songStore.execute(new NodeSettingsEdit(appContext,
                    node,
                    locale,
                    allRadio.isSelected() ? -1 : 1,
                    checkBox1.isSelected(),
                    checkBox2.isSelected(),
                    layoutCombo.getSelectedIndex() + 1,
                    checkBox3.isSelected()));
            if (TreeItem.flag == 0) {
                saveSelection();
                setVisible(false);
                dispose();
                return;
            }
        }
        // Leaf nodes have no combo box or checkBox3, so they use the shorter edit constructor.
        appContext.data.effects.songStore.execute(new NodeSettingsEdit(appContext,
                node,
                locale,
                allRadio.isSelected() ? -1 : 1,
                checkBox1.isSelected(),
                checkBox2.isSelected()));
        // The mode and values are written directly to the node's settings after the edit has run,
        // not through the edit.
        saveSelection();
        setVisible(false);
        dispose();
    }

    private void saveSelection() {
        int flag = TreeItem.flag;
        int i = 0;
        boolean selected;
        while (true) {
            if (i < radioButtons.length) {
                // Writes mode i + 1 for the selected radio, so choosing the third radio stores
                // mode 3.
                selected = radioButtons[i].isSelected();
                if (flag != 0) {
                    break;
                }
                if (selected) {
                    node.getSettings().setMode(i + 1);
                }
                i++;
                if (flag == 0) {
                    continue;
                }
            }
            selected = radioButtons[2].isSelected();
            break;
        }
        // Only mode 3 touches enabled and values; modes 1 and 2 leave both as they were. With the
        // table enabled, enabled becomes true and the table's values are copied in. With
        // enableCheckBox selected, only enabled = false is stored.
        if (selected) {
            if (!enableCheckBox.isSelected()) {
                node.getSettings().setEnabled(true);
                node.getSettings().setValues(tableModel.getValues());
                if (flag == 0) {
                    return;
                }
            }
            node.getSettings().setEnabled(false);
        }
    }

    /**
     * Lets a caller holding this dialog as a Callback have it resized and recentered after its
     * content changes.
     */
    public void invoke() {
        centerOnScreen();
    }

    /**
     * Package-level entry that runs the private confirm.
     */
    static void confirm(ExportDialog exportDialog) {
        exportDialog.confirm();
    }

    static Class loadClass(String className) {
        try {
            try {
                // A missing class is rethrown as NoClassDefFoundError with the original exception
                // as its cause. Anything else forName throws is passed through rethrow unchanged.
                return Class.forName(className);

            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * These static accessors give the anonymous listeners access to the dialog's private fields
     * and layout method.
     */
    static JCheckBox getCheckBox(ExportDialog exportDialog) {
        return exportDialog.enableCheckBox;
    }

    static JRadioButton[] getRadioButtons(ExportDialog exportDialog) {
        return exportDialog.radioButtons;
    }

    static JPanel getOptionsPanel(ExportDialog exportDialog) {
        return exportDialog.sourcePanel;
    }

    static void refreshLayout(ExportDialog exportDialog) {
        exportDialog.centerOnScreen();
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decode(String s) {
        // The ready flag alternates between a bounds check and a single XOR step, so each
        // character is changed exactly once, in order. A one-character string starts directly at
        // the XOR step.
        char[] ca = s.toCharArray();
        int i = 0;
        int ready = ca.length == 1 ? 0 : 1;
        while (true) {
            if (ready != 0) {
                if (i >= ca.length) {
                    return new String(ca);
                }
                ready = 0;
                continue;
            }
            char[] buf = ca;
            int pos = i;
            while (true) {
                char ch = buf[pos];
                int key;
                // The key repeats every five positions, so position 7 uses the same key as
                // position 2, which is 95.
                switch (i % 5) {
                    case 0:
                        key = 86;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 47;
                        break;
                    default:
                        key = 33;
                        break;
                }
                buf[pos] = (char) (ch ^ key);
                i++;
                if (ca.length != 0) {
                    ready = 1;
                    break;
                }
                buf = ca;
                pos = ca.length;
            }
        }
    }

    /**
     * The unchecked generic cast lets any Throwable, checked or not, be thrown without being
     * declared. The RuntimeException return type lets callers write throw rethrow(t), although the
     * method never returns normally.
     */
    private static < T extends Throwable> RuntimeException rethrow(Throwable throwable)
            throws T {
        throw (T) (T)throwable;
    }
}
