/*
 * Adds three tabs over one item store reached through the context: an editable item list, a detail
 * tree and a summary tree. The list tab's five buttons open editors that add, replace or delete
 * rows in the track store. For sequence-tree rows they also keep a matching statistics entry in a
 * separate MIDI store, found by the tree's sequence index and built from the difference between
 * its note and decay levels. Replace and delete are enabled from the list selection, and all
 * visible text comes from two resource bundles looked up by decoded keys.
 */
package com.obrebex.ui.tabs2;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.mixer.table.LoanSchedule;
import com.obrebex.mixer.table.Row;
import com.obrebex.mixer.table.SequenceTree;
import com.obrebex.mixer.table.TimingCorrection;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.view.tree.table.TreeTable;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.fibu.anlagefinanz.dialog.ExtendedTrackStats;
import com.obrebex.fibu.anlagefinanz.dialog.ScheduledEvent;
import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.dialog.settings.SampleSettingsDialog;
import com.obrebex.dialog.settings.SettingsDialog2;
import com.obrebex.dialog.settings.SoundEditDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class ItemTablePanel extends BaseTabbedPane {

    /**
     * Bundle for labels and button texts, resolved with the application-wide string locale; the
     * messages bundle instead uses the context's locale.
     */
    private ResourceBundle labels = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    private ResourceBundle messages;

    /**
     * Lists the rows of the track store; the replace and delete actions use its selected view row
     * directly as the store index.
     */
    private JTable itemTable;
    private JButton importButton;
    private JButton adjustButton;
    private JButton duplicateButton;
    private JButton replaceButton;
    private JButton deleteButton;

    /**
     * Holds String.class once either tree-table panel has registered its renderer; both panels use
     * it as the column-class key.
     */
    static Class cachedClass;

    public static boolean guardFlag;

    /**
     * The messages bundle is set before the tabs are built, and the tabs are added in the order
     * list, detail tree, summary tree.
     */
    public ItemTablePanel(final AppContext context) {
        super(context, 0x21);
        final boolean flag = guardFlag;
        messages = ResourceBundle
            .getBundle(decode(""), context.locale.getLocale());
        addTab(labels.getString(decode("")), createItemsPanel(context));
        addTab(labels.getString(decode("")), createHistoryPanel(context));
        addTab(labels.getString(decode("")), createRenderedTablePanel(context));
        if(AppContext.debugEnabled) {
            guardFlag = !flag;
        }
    }

    /**
     * Builds the list tab: the item table in the center and, on the east side, a column of action
     * buttons pushed to the top.
     */
    private JPanel createItemsPanel(final AppContext context) {
        final JPanel panel = new JPanel(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        itemTable = new JTable();
        itemTable.setModel(context.data.effects.trackStore.getTableModel());
        // Registered before the replace and delete buttons exist, so the listener returns early
        // while they are still null instead of failing on a selection change during setup.
        itemTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent event) {
                    if(replaceButton == null || deleteButton == null) {
                        return;
                    }
                    // getSelectedRow is -1 when nothing is selected, which disables the two
                    // row-specific buttons.
                    if(itemTable.getSelectedRow() == -1) {
                        replaceButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                        if(!guardFlag) {
                            return;
                        }
                    }
                    replaceButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            }
        );
        itemTable.setRowHeight(SwingUtils.getRowHeight());
        panel.add(new JScrollPane(itemTable));
        // Zero rows with one column lets the grid add a row per component: five buttons plus one
        // blank label give six equal rows, the label separating the add buttons from the row
        // actions.
        final JPanel panel2 = new JPanel(
            new GridLayout(0, 1, 12, 12)
        );
        importButton = new JButton(
            labels.getString(decode("")),
            IconCache.getIcon(decode(""))
        );
        importButton.setHorizontalAlignment(JButton.LEFT);
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The editor's result is appended as a new row; a null result adds nothing.
                final TimingCorrection item = SampleSettingsDialog.edit(context);
                if(item != null)
                    context.data.effects.trackStore.addItem(item);
            }
        });
        panel2.add(importButton);
        adjustButton = new JButton(
            labels.getString(decode("")),
            IconCache.getIcon(decode(""))
        );
        adjustButton.setHorizontalAlignment(JButton.LEFT);
        adjustButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Besides adding the tree as a row, a nonzero note-minus-decay difference also
                // creates a linked statistics entry; for example note level 5.0 and decay level
                // 5.0 give 0.0, so only the row is added.
                final SequenceTree item = SoundEditDialog.open(context);
                if(item != null) {
                    context.data.effects.trackStore.addItem(item);
                    if(item.noteLevel - item.decayLevel
                        != 0.0
                    ) {
                        addNewItem(
                            item,
                            context
                        );
                    }
                }
            }
        });
        panel2.add(adjustButton);
        duplicateButton = new JButton(
            labels.getString(decode("")),
            IconCache.getIcon(decode(""))
        );
        duplicateButton.setHorizontalAlignment(JButton.LEFT);
        duplicateButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Same pattern as the import button, for loan-schedule rows.
                final LoanSchedule item = SettingsDialog2.open(context);
                if(item != null)
                    context.data.effects.trackStore.addItem(item);
            }
        });
        panel2.add(duplicateButton);
        panel2.add(new JLabel(""));
        replaceButton = new JButton(
            labels.getString(decode("")),
            IconCache.getIcon(decode(""))
        );
        replaceButton.setHorizontalAlignment(JButton.LEFT);
        // Starts disabled until the selection listener sees a selected row.
        replaceButton.setEnabled(false);
        replaceButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                final boolean guardFlag = ItemTablePanel.guardFlag;
                // Reads the selection at click time; with nothing selected the action does
                // nothing.
                final int selectedRow = itemTable.getSelectedRow();
                if(selectedRow == -1) {
                    return;
                }
                final Row row = context.data.effects.trackStore.getItem(
                        selectedRow
                );
                Row newRow = null;
                // Dispatches on the row's runtime type to the matching editor; a row of any other
                // type leaves newRow null, so nothing is stored.
                if(row instanceof TimingCorrection) {
                    newRow = SampleSettingsDialog.editSettings(
                        context,
                        (TimingCorrection) row
                    );
                } else if(row instanceof SequenceTree) {
                    final SequenceTree tree = SoundEditDialog.open(
                        context,
                        (SequenceTree) row);
                    final double value2 = tree.noteLevel - tree.decayLevel;
                    // Looks up the statistics entry by the tree's sequence index; addNewItem
                    // stores that same index as extraValue when it creates an entry.
                    ExtendedTrackStats stats = context.data.effects.midiStore.findItemById(tree.sequenceIndex);
                    // Reconciles the statistics entry with the edited levels: no entry and a
                    // nonzero difference creates one, an existing entry and a nonzero difference
                    // is rewritten, and an existing entry and a zero difference is removed; no
                    // entry and a zero difference changes nothing.
                    update: {
                        if(stats == null && value2 != 0.0) {
                            addNewItem(
                                tree,
                                context
                            );
                            if(!guardFlag) {
                                break update;
                            }
                        }
                        if(stats != null && value2 != 0.0) {
                            stats.setTitle(
                                MessageFormat.format(
                                    messages
                                        .getString(decode("")), 
                                        tree.sequenceName
                                )
                            );
                            // Clearing before adding leaves the entry with exactly the one new
                            // event, so repeated edits do not pile up events; for example note
                            // 12.5 and decay 2.5 yield a single event of 10.0.
                            stats.getNoteStats().getEvents().clear();
                            final ScheduledEvent scheduledEvent = 
                                new ScheduledEvent(
                                    PitchClass.of(tree.beatIndex), 
                                    tree.barNumber,
                                    tree.noteLevel - tree.decayLevel
                                );
                            stats.getNoteStats().getEvents().add(scheduledEvent);
                            // The entry is recomputed after its events change, then the MIDI
                            // store's tree is refreshed to show the new result.
                            stats.execute();
                            context.data.effects.midiStore.refreshTree();
                            if(!guardFlag) {
                                break update;
                            }
                        }
                        if(stats != null && value2 == 0.0) {
                            context.data.effects.midiStore.removeItem(stats);
                        }
                    }
                    newRow = tree;
                } else if(row instanceof LoanSchedule) {
                    newRow = SettingsDialog2.openWith(
                        context, (LoanSchedule) row
                    );
                }
                // A null result, or the same instance that was passed in, leaves the store's row
                // slot untouched; only a different object replaces the row.
                if(newRow != null && newRow != row) {
                    context.data.effects.trackStore.setItem(selectedRow, newRow);
                }
            }

            // XOR-decodes an obfuscated string literal with a five-value repeating key.
            private static String decode(final String param) {
                final char[] charArray = param.toCharArray();
                final int length = charArray.length;
                int i = 0;
                if (i < length) do {
                    int key;
                    // The key depends only on the index modulo five; for example index 7 gives 7 %
                    // 5 = 2 and key 116.
                    switch (i % 5) {
                        case 0: {
                            key = 49;
                            break;
                        }
                        case 1: {
                            key = 98;
                            break;
                        }
                        case 2: {
                            key = 116;
                            break;
                        }
                        case 3: {
                            key = 18;
                            break;
                        }
                        default: {
                            key = 64;
                            break;
                        }
                    }
                    // XOR with the same key is its own inverse, so applying this method to its own
                    // output returns the input.
                    charArray[i] = (char)(charArray[i] ^ key);
                    i++;
                } while (i < length);
                return new String(charArray);
            }
        });
        panel2.add(replaceButton);
        deleteButton = new JButton(
            labels.getString(decode("")),
            IconCache.getIcon(decode(""))
        );
        deleteButton.setHorizontalAlignment(JButton.LEFT);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Like replace, this works on the selection at click time and returns if no row is
                // selected.
                final int selectedRow = itemTable.getSelectedRow();
                if(selectedRow == -1){
                    return;
                }
                // The row is fetched before removal so its name can go into the prompt and its
                // type can decide the cleanup afterwards.
                final Row row = context.data.effects.trackStore.getItem(
                    selectedRow
                );
                final String[] options = {
                    labels.getString(decode("")),
                    labels.getString(decode(""))
                };
                final String[] arguments = {
                    row.getName()
                };
                // showOptionDialog returns the index of the chosen option, so only the first
                // option (0) proceeds; the second (1) or closing the dialog (-1) cancels.
                if (JOptionPane.showOptionDialog(
                        null, 
                        MessageFormat.format(labels.getString(decode("")), arguments), 
                        labels.getString(decode("")), 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE, 
                        null,
                        options, 
                        options[0]
                ) != 0) {
                    return;
                }
                context.data.effects.trackStore.removeItem(selectedRow);
                // For a sequence-tree row, the statistics entry found by its sequence index is
                // also removed from the MIDI store, mirroring how adjust and replace created it.
                if(row instanceof SequenceTree) {
                    final ExtendedTrackStats stats = context.data.effects.midiStore.findItemById(((SequenceTree)row).sequenceIndex);
                    context.data.effects.midiStore.removeItem(stats);
                }
            }
            
            // XOR-decodes an obfuscated string literal with a five-value repeating key.
            private static String decode(final String param) {
                final char[] charArray = param.toCharArray();
                final int length = charArray.length;
                int i = 0;
                if (i < length) do {
                    int key;
                    // Same index-modulo-five scheme with its own keys; for example index 6 gives 6
                    // % 5 = 1 and key 118.
                    switch (i % 5) {
                        case 0: {
                            key = 106;
                            break;
                        }
                        case 1: {
                            key = 118;
                            break;
                        }
                        case 2: {
                            key = 4;
                            break;
                        }
                        case 3: {
                            key = 8;
                            break;
                        }
                        default: {
                            key = 101;
                            break;
                        }
                    }
                    charArray[i] = (char)(charArray[i] ^ key);
                    i++;
                } while (i < length);
                return new String(charArray);
            }
        });
        panel2.add(deleteButton);
        SwingUtils.fixHeight(panel2);
        // A vertical box with glue after the button grid sends any extra height to the glue,
        // keeping the buttons at the top of the east side.
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
        panel3.add(panel2);
        panel3.add(Box.createVerticalGlue());
        panel.add(panel3, BorderLayout.EAST);
        return panel;
    }

    /**
     * Creates the statistics entry for a sequence tree: titled from a message pattern with the
     * sequence name as its argument, tagged with the sequence index in extraValue, holding one
     * event whose amount is note level minus decay level, and computed with execute before it is
     * added to the MIDI store.
     */
    private void addNewItem(SequenceTree item, AppContext context) {
        final ExtendedTrackStats stats = new ExtendedTrackStats(context);
        stats.setTitle(MessageFormat.format(messages
                .getString(decode("")),
                item.sequenceName
        ));
        stats.extraValue= item.sequenceIndex;
        final ScheduledEvent scheduledEvent = 
                new ScheduledEvent(
                    PitchClass.of(item.beatIndex), 
                    item.barNumber,
                    item.noteLevel - item.decayLevel
                );
        stats.getNoteStats().getEvents().add(scheduledEvent);
        stats.execute();
        context.data.effects.midiStore.addItem(stats);
    }

    /**
     * Summary tab: a tree table over the store's summary tree, with right-aligned text cells.
     */
    private JPanel createRenderedTablePanel(final AppContext context) {
        final JPanel panel = new JPanel(new BorderLayout(24, 24));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        final TreeTable table = new TreeTable(context.data.effects.trackStore.getSummaryTree());
        table.setRowHeight(SwingUtils.getRowHeight());
        // The renderer applies to String-class columns; alignment 4 is SwingConstants.RIGHT, so
        // text cells are right-aligned.
        table.setDefaultRenderer(cachedClass == null ? (cachedClass = String.class) : cachedClass,
            new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(
                    final JTable arg0, final Object arg1, final boolean arg2,
                    final boolean arg3, final int arg4, final int arg5) {
                    final Component comp = super.getTableCellRendererComponent(arg0, arg1, arg2, arg3, arg4, arg5);
                    if (comp instanceof JLabel) {
                        ((JLabel) comp).setHorizontalAlignment(4);
                    }
                    return comp;
                }
            }
        );
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Detail tab: the same tree-table setup as the summary tab over the detail tree, plus buttons
     * that expand or collapse every node.
     */
    private JPanel createHistoryPanel(final AppContext context) {
        final JPanel panel = new JPanel(new BorderLayout(24, 24));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        final TreeTable historyTable = new TreeTable(
                context.data.effects.trackStore.getDetailTree());
        historyTable.setRowHeight(SwingUtils.getRowHeight());
        historyTable.setDefaultRenderer(cachedClass == null ? (cachedClass = String.class) : cachedClass,
            new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(
                    final JTable arg0, final Object arg1, final boolean arg2,
                    final boolean arg3, final int arg4, final int arg5) {
                    final Component comp = super.getTableCellRendererComponent(arg0, arg1, arg2, arg3, arg4, arg5);
                    if (comp instanceof JLabel) {
                        ((JLabel) comp).setHorizontalAlignment(4);
                    }
                    return comp;
                }
            }
        );
        panel.add(new JScrollPane(historyTable), BorderLayout.CENTER);
        // One row of four cells: the two blank labels fill the left half, so the expand and
        // collapse buttons sit in the right half.
        final JPanel panel2 = new JPanel(new GridLayout(1, 4, 12, 12));
        panel2.add(new JLabel(""));
        panel2.add(new JLabel(""));
        final JButton showAllButton = new JButton(labels.getString(decode("")));
        showAllButton.addActionListener(new ActionListener() {
                @Override
            public void actionPerformed(final ActionEvent e) {
                historyTable.expandAll();
            }
        });
        showAllButton.setToolTipText(labels.getString(decode("")));
        panel2.add(showAllButton);
        final JButton hideAllButton = new JButton(labels.getString(decode("")));
        hideAllButton.addActionListener(new ActionListener() {
                @Override
            public void actionPerformed(final ActionEvent e) {
                historyTable.collapseAll();
            }
        });
        hideAllButton.setToolTipText(labels.getString(decode("")));
        panel2.add(hideAllButton);
        panel.add(panel2, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Notifies the engine state with a fixed code and a decoded key; the panel's own tables are
     * not touched here.
     */
    public void applyChanges() {
        mainFrame.engineState.dispatch(
                2699, 
                decode(""));
    }

    public boolean isCloseable() {
        return true;
    }

    /**
     * Looks up a class by name and turns ClassNotFoundException into a NoClassDefFoundError whose
     * cause is the original exception.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key.
    private static String decode(final String param) {
        final char[] charArray = param.toCharArray();
        final int length = charArray.length;
        int i = 0;
        if (i < length) do {
            int key;
            // For example index 3 gives key 54, and index 8 gives 8 % 5 = 3 and key 54 again.
            switch (i % 5) {
                case 0: {
                    key = 113;
                    break;
                }
                case 1: {
                    key = 80;
                    break;
                }
                case 2: {
                    key = 64;
                    break;
                }
                case 3: {
                    key = 54;
                    break;
                }
                default: {
                    key = 73;
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
            i++;
        } while (i < length);
        return new String(charArray);
    }
}
