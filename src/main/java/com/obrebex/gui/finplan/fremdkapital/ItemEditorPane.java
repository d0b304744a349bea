/*
 * Builds a vertical split pane for editing the item list held in context.data.effects.midiStore.
 * The upper half shows that list in a table with add, edit and delete buttons. Each button opens
 * SettingsDialog or a confirmation and writes its result back into the store. The lower half is a
 * tabbed pane with two tree tables, one over the store's track tree and one over its summary tree.
 * The constructor restores the divider position and the selected tab from user Preferences, and
 * saveLayout stores them again under the same node.
 */
package com.obrebex.gui.finplan.fremdkapital;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.AutomationModel;
import com.obrebex.fibu.anlagefinanz.dialog.ExtendedTrackStats;
import com.obrebex.fibu.anlagefinanz.dialog.SettingsDialog;
import com.obrebex.fibu.anlagefinanz.dialog.TrackStats;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.view.tree.table.TreeTable;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ItemEditorPane extends JSplitPane {

    /**
     * Built as a field initializer, so it is ready before the constructor reads button texts from
     * it. It uses the application's current locale.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    private AppContext context;

    private JTable table;

    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;

    private JTabbedPane tabs;

    // When set, the selection listener falls through and re-enables the edit and delete buttons.
    public static boolean alwaysUpdate = false;

    /**
     * The store must exist before the first table model or tree is read from it, so it is created
     * first. All later steps, including the restore of layout state, take place inside this
     * constructor.
     */
    public ItemEditorPane(AppContext context) {
        super(JSplitPane.VERTICAL_SPLIT);
        setOneTouchExpandable(true);
        this.context = context;

        buildButtons:
        {
            // The store is created lazily and only once per context. A pane built later on the
            // same context reuses the existing store and its items.
            if (context.data.effects.midiStore == null) context.data.effects.midiStore = new AutomationModel(context);
        }

        JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));

        table = new JTable();
        table.setModel(context.data.effects.midiStore.getTableModel());
        // With alwaysUpdate unset, the listener behaves as follows. With no selection, both
        // buttons are disabled. A row holding an ExtendedTrackStats item enables edit but keeps
        // delete disabled. Any other row enables both buttons.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                boolean tv = alwaysUpdate;
                // The listener is registered before the buttons are assigned further down the
                // constructor. This null check makes selection events fired in that window return
                // without effect.
                if (getEditButton() == null || getDeleteButton() == null) return;
                if (getTable().getSelectedRow() == -1) {
                    getEditButton().setEnabled(false);
                    getDeleteButton().setEnabled(false);
                    if (tv)
                        ;
                    else return;
                }
                getEditButton().setEnabled(true);
                if (context.data.effects.midiStore.getItem(getTable().getSelectedRow()) instanceof ExtendedTrackStats) {
                    getDeleteButton().setEnabled(false);
                    if (tv)
                        ;
                    else return;
                }
                getDeleteButton().setEnabled(true);
            }
        });
        table.setRowHeight(SwingUtils.getRowHeight());
        panel.add(new JScrollPane(table));

        JPanel bottomPanel;
        createItemButtons:
        {
            // The grid has four rows but only three buttons. The empty label after the add button
            // fills the second row, so add stands apart from edit and delete.
            bottomPanel = new JPanel(new GridLayout(4, 1, 12, 12));

            addButton = new JButton(bundle.getString(decode("")), IconCache.getIcon(decode("")));
            addButton.setHorizontalAlignment(SwingConstants.LEFT);
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // A null result means the dialog produced no item, and then the store is left
                    // unchanged.
                    TrackStats item = SettingsDialog.showDialog(context);
                    if (item == null) return;
                    context.data.effects.midiStore.addItem(item);
                }
            });
            bottomPanel.add(addButton);
            bottomPanel.add(new JLabel());

            editButton = new JButton(bundle.getString(decode("")), IconCache.getIcon(decode("")));
            editButton.setHorizontalAlignment(SwingConstants.LEFT);
            editButton.setEnabled(false);
            editButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The selected view row is passed unchanged as the index into the store.
                    int i = getTable().getSelectedRow();
                    if (i == -1) return;
                    TrackStats item = context.data.effects.midiStore.getItem(i);
                    TrackStats result = SettingsDialog.showDialog(context, item);
                    // Nothing is written back when the dialog returns null or returns the same
                    // instance it was given. Only a different returned object replaces the item at
                    // index i.
                    if (result == null || result == item) return;
                    context.data.effects.midiStore.setItemAt(result, i);
                }
            });
            bottomPanel.add(editButton);

            deleteButton = new JButton(bundle.getString(decode("")), IconCache.getIcon(decode("")));
            deleteButton.setHorizontalAlignment(SwingConstants.LEFT);
            deleteButton.setEnabled(false);
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    int i = getTable().getSelectedRow();
                    if (i == -1) return;
                    TrackStats item = context.data.effects.midiStore.getItem(i);
                    // The item's comment becomes the {0} argument of the confirmation text. For
                    // example, a comment "Loan A" appears wherever {0} occurs in the bundle
                    // pattern.
                    String msg = MessageFormat.format(getBundle().getString(decodeString("")), new Object[]{
                            item.getComment()
                    });
                    // The dialog is parented to the context's host. If the user declines, the item
                    // stays in the store.
                    if (!SwingUtils.confirm(context.getHost(), msg, getBundle().getString(decodeString(""))))
                        return;
                    context.data.effects.midiStore.removeItemAt(i);
                }

                // Reverses the XOR scrambling of this listener's string constants.
                private String decodeString(String s) {
                    // Works on a copy of the characters. Each character is XORed with one of five
                    // keys, chosen by its position modulo five, so the key sequence repeats every
                    // five characters. For a one-character string the loop condition i == 0 runs
                    // exactly once, the same as i < 1.
                    char[] c = s.toCharArray();
                    for (int i = 0, j = c.length; (j != 1 ? i < j : i == 0); i++) {
                        char ch;
                        switch (i % 5) {
                            case 0:
                                ch = (char) (c[i] ^ 0x7f);
                                break;
                            case 1:
                                ch = (char) (c[i] ^ 0x13);
                                break;
                            case 2:
                                ch = (char) (c[i] ^ 0x58);
                                break;
                            case 3:
                                ch = (char) (c[i] ^ 0x41);
                                break;
                            default:
                                ch = (char) (c[i] ^ 0x52);
                        }
                        c[i] = ch;
                    }
                    return new String(c);
                }
            });
            bottomPanel.add(deleteButton);
            SwingUtils.fixHeight(bottomPanel);
        }
        // The BoxLayout column puts vertical glue under the button grid. This keeps the buttons at
        // their fixed height at the top of the east side instead of letting them stretch.
        JPanel bottom = new JPanel();
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.Y_AXIS));
        bottom.add(bottomPanel);
        bottom.add(Box.createVerticalGlue());
        panel.add(bottom, BorderLayout.EAST);
        this.setLeftComponent(panel);

        tabs = new JTabbedPane();
        tabs.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        this.setRightComponent(tabs);

        panel:
        {
            // Reuses the outer panel variable for the tab content. The labeled block scopes
            // treeTable, so the second tab can declare its own.
            panel = new JPanel(new BorderLayout(24, 24));
            panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

            TreeTable treeTable = new TreeTable(context.data.effects.midiStore.getTrackTree());
            treeTable.setRowHeight(SwingUtils.getRowHeight());
            // On first use, rendererClass is set to String.class, and both tree tables reuse that
            // value afterwards. As a result, String cells in both tables are drawn right-aligned.
            treeTable.setDefaultRenderer(rendererClass == null ?
                    rendererClass = String.class
                    : rendererClass, new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    if (component instanceof JLabel)
                        ((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);
                    return component;
                }
            });
            panel.add(new JScrollPane(treeTable), BorderLayout.CENTER);

            // Reuses bottomPanel as a one-row grid with four cells. The two empty labels fill the
            // left half, so the expand and collapse buttons sit in the right half.
            bottomPanel = new JPanel(new GridLayout(1, 4, 12, 12));
            bottomPanel.add(new JLabel(""));
            bottomPanel.add(new JLabel(""));
            JButton expandAll = new JButton(bundle.getString(decode("")));
            expandAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The listener reaches this tree table through the effectively final local
                    // variable of this block.
                    treeTable.expandAll();
                }
            });
            expandAll.setToolTipText(bundle.getString(decode("")));
            bottomPanel.add(expandAll);
            JButton collapseAll = new JButton(bundle.getString(decode("")));
            collapseAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    treeTable.collapseAll();
                }
            });
            collapseAll.setToolTipText(bundle.getString(decode("")));
            bottomPanel.add(collapseAll);
            panel.add(bottomPanel, BorderLayout.SOUTH);

            tabs.addTab(bundle.getString(decode("")), panel);
        }

        panel:
        {
            panel = new JPanel(new BorderLayout(24, 24));
            panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

            // Built like the track tab but from the summary tree, and without expand or collapse
            // buttons.
            TreeTable treeTable = new TreeTable(context.data.effects.midiStore.getSummaryTree());
            treeTable.setRowHeight(SwingUtils.getRowHeight());
            treeTable.setDefaultRenderer(rendererClass == null ?
                    rendererClass = String.class
                    : rendererClass, new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    if (component instanceof JLabel)
                        ((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);
                    return component;
                }
            });
            panel.add(new JScrollPane(treeTable), BorderLayout.CENTER);
            tabs.addTab(bundle.getString(decode("")), panel);
        }

        try {
            // The defaults are a divider at 300 pixels and the first tab. A stored tab index
            // outside 0 to tabCount-1 is ignored, so the default tab stays selected. Any exception
            // is printed and swallowed, so a Preferences failure does not stop the pane from being
            // built.
            Preferences prefs = Preferences.userRoot().node(new StringBuffer().append(Application.getPrefsPath()).append(decode("")).toString());
            this.setDividerLocation(prefs.getInt(decode(""), 300));
            int i = prefs.getInt(decode(""), 0);
            if (i >= 0 && i < tabs.getTabCount())
                tabs.setSelectedIndex(i);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Writes the divider location and selected tab under the node and keys that the constructor
     * reads. There is no try block here, so Preferences exceptions propagate to the caller.
     */
    public void saveLayout() {
        Preferences prefs = Preferences.userRoot().node(new StringBuffer().append(Application.getPrefsPath()).append(decode("")).toString());
        prefs.putInt(decode(""), this.getDividerLocation());
        prefs.putInt(decode(""), tabs.getSelectedIndex());
    }

    private JButton getEditButton() {
        return editButton;
    }

    private JButton getDeleteButton() {
        return deleteButton;
    }

    private JTable getTable() {
        return table;
    }

    private ResourceBundle getBundle() {
        return bundle;
    }

    // Cached column class that receives the right-aligned renderer.
    static Class rendererClass;

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps it as the
     * cause, so callers need not handle a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR scrambling of the class's string constants.
    private static String decode(String s) {
        // Same per-position XOR scheme as the delete listener's decodeString, but with a different
        // set of five keys. Each one of the pair can only reverse strings encoded with its own
        // keys.
        char[] c = s.toCharArray();
        for (int i = 0, j = c.length; (j != 1 ? i < j : i == 0); i++) {
            char ch;
            switch (i % 5) {
                case 0:
                    ch = (char) (c[i] ^ 0x1d);
                    break;
                case 1:
                    ch = (char) (c[i] ^ 0x6f);
                    break;
                case 2:
                    ch = (char) (c[i] ^ 0x2b);
                    break;
                case 3:
                    ch = (char) (c[i] ^ 0x64);
                    break;
                default:
                    ch = (char) (c[i] ^ 0x7c);
            }
            c[i] = ch;
        }
        return new String(c);
    }
}
