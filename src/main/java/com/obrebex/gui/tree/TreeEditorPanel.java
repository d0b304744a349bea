/*
 * Shows a tree of parameter nodes as a tree table that stays fully expanded, with buttons below to
 * add, edit or delete the selected node. Each change follows the same sequence: alter the node
 * tree, dispatch engine event 0, reload the tree model, then expand everything again.
 * valueChanged, driven by tree selection, enables the buttons to match the selection.
 * PathCellRenderer draws each cell as a right-aligned label coloured by selection and editability.
 * The static toggleCount is raised by valueChanged while AppContext.debugEnabled is set, and it
 * switches several branches in adding, button state and rendering.
 */
package com.obrebex.gui.tree;

import com.obrebex.node.ParamNode;
import com.obrebex.ui.table2.ColumnWidthModel;
import com.obrebex.ui.view.tree.table.TreeTable;
import com.obrebex.ui.view.tree.table.TreeTableModelAdapter;
import com.obrebex.ui.view.tree.table.TreeView;
import com.obrebex.swing.SwingUtils;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Listens to its own tree's selection to keep the button state current.
 */
public class TreeEditorPanel
     extends JPanel
    implements TreeSelectionListener
    {
    private AppContext program;
    private ParamNode project;
    private TreeTable treeTable;
    private ProgramTreeModel treeModel;
    private JButton addButton;
    private JButton editButton;
    private JButton deleteButton;

    public TreeEditorPanel(AppContext program, ParamNode project) {
        this.program = program;
        this.project = project;
        initUi();
    }

    private void initUi() {
        setLayout(new BorderLayout(12, 12));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        ColumnWidthModel headerModel = new ColumnWidthModel(new int[] {250}, new int[] {100});
        treeModel = new ProgramTreeModel(program, project);
        treeTable = new TreeTable(treeModel);
        treeTable.setShowGrid(false);
        treeTable.setColumnModel(headerModel);
        // The adapter is built after the tree table because it needs that table's tree. It is
        // registered as the model's table listener and installed as the table's model, so model
        // changes reach the table rows.
        TreeTableModelAdapter treeTableAdapter = new TreeTableModelAdapter(treeModel, treeTable.getTree());
        treeModel.setTableListener(treeTableAdapter);
        treeTable.setModel(treeTableAdapter);
        treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        treeTable.setRowHeight(SwingUtils.getRowHeight());
        // Cells whose column class is TreeView are drawn by PathCellRenderer; the class is cached
        // in the static rendererClass.
        treeTable.setDefaultRenderer(
                rendererClass == null
                ? (rendererClass = TreeView.class)
                : rendererClass,
                new PathCellRenderer(treeTable.getTree()));
        // The tree starts fully expanded, and the listener below keeps it that way.
        treeTable.expandAll();
        // Nodes may never be collapsed
        treeTable.getTree().addTreeWillExpandListener(new TreeWillExpandListener() {

            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            }

            // Throwing the veto cancels every collapse, including those started by user clicks.
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                throw new ExpandVetoException(event);
            }
        });

        // Only allow selection of one node at a time
        treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(treeTable), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 6, 6));
        addButton = new JButton(decodeString(""));
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                addNode();
            }
        });
        buttonPanel.add(addButton);
        editButton = new JButton(decodeString(""));
        editButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                editNode();
            }
        });
        buttonPanel.add(editButton);
        deleteButton = new JButton(decodeString(""));
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                deleteNode();
            }
        });
        buttonPanel.add(deleteButton);
        add(buttonPanel, BorderLayout.SOUTH);
        // Selection listening starts only after all three buttons exist, since valueChanged
        // touches each of them.
        treeTable.getTree().addTreeSelectionListener(this);
    }

    /**
     * Does nothing without a selection. The new node copies the type of the node it is added to.
     */
    private void addNode() {
        int count = toggleCount;
        TreePath path = treeTable.getTree().getSelectionPath();
        if (path == null) {
            return;
        }
        ParamNode selected = (ParamNode) path.getLastPathComponent();
        ParamNode node = selected;
        // A selected leaf gets its new sibling under its parent
        if (selected.getChildCount() == 0) {
            node = (ParamNode) selected.getParent();
            // Once toggleCount is nonzero, the selected leaf itself becomes the parent.
            if (count != 0) {
                node = selected;
            }
        }
        StringConfig config = new StringConfig();
        // With toggleCount at 0, every locale key gets the same default text; otherwise only the
        // first key is filled.
        for (int i = 0; i < LocaleProfile.KEYS.length; i++) {
            String key = LocaleProfile.KEYS[i];
            config.put(key, decodeString(""));
            if (count != 0) {
                break;
            }
        }
        ParamNode newNode = new ParamNode(program, config, node.type);
        node.addChild(newNode);
        // After the node tree changes, the engine is notified, the model is reloaded and the tree
        // is re-expanded. valueChanged is then called with null, which works because it reads the
        // current selection path and never the event.
        program.engineState.dispatch(0, "");
        treeModel.reload();
        treeTable.expandAll();
        valueChanged(null);
    }

    private void editNode() {
        TreePath path = treeTable.getTree().getSelectionPath();
        if (path == null) {
            return;
        }
        ParamNode node = (ParamNode) path.getLastPathComponent();
        // When PreferencesDialog.confirm returns false, nothing is dispatched or reloaded.
        if (PreferencesDialog.confirm(program, node)) {
            program.engineState.dispatch(0, "");
            treeModel.reload();
            treeTable.expandAll();
        }
    }

    /**
     * Removes the selected node from its parent, then notifies, reloads and re-expands like the
     * other actions; button state is not refreshed here.
     */
    private void deleteNode() {
        TreePath path = treeTable.getTree().getSelectionPath();
        if (path == null) {
            return;
        }
        ParamNode node = (ParamNode) path.getLastPathComponent();
        ParamNode parent = (ParamNode) node.getParent();
        parent.removeChild(node);
        program.engineState.dispatch(0, "");
        treeModel.reload();
        treeTable.expandAll();
    }

    public void refresh() {
    }

    /**
     * With no selection, all three buttons are disabled. Otherwise add and edit are enabled. With
     * toggleCount at 0, delete is enabled only for a node whose name is null or empty, so a node
     * named "x" cannot be deleted.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        int count = toggleCount;
        TreePath path = treeTable.getTree().getSelectionPath();
        if (path == null) {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            return;
        } else {
            addButton.setEnabled(true);
            editButton.setEnabled(true);
        }
        ParamNode node = (ParamNode) path.getLastPathComponent();
        if (node.getName() != null && !node.getName().equals("")) {
            deleteButton.setEnabled(false);
            if (count != 0) {
                deleteButton.setEnabled(true);
            }
        } else {
            deleteButton.setEnabled(true);
        }
        // Each selection change while debugEnabled is set raises toggleCount by one, and any
        // nonzero count flips the branches that read it.
        if (AppContext.debugEnabled) {
            ++toggleCount;
        }
    }

    /**
     * Finds the node shown on a table row through the tree's row-to-path mapping, so tree rows and
     * table rows must stay in step.
     */
    class PathCellRenderer
         implements TableCellRenderer
        {
        private JTree tree;

        public PathCellRenderer(JTree tree) {
            super();
            this.tree = tree;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            int count = toggleCount;
            ParamNode param = (ParamNode) tree.getPathForRow(row).getLastPathComponent();
            // A new opaque label on each call lets the background colour show. The text comes from
            // value.toString(), so value must not be null.
            JLabel label = new JLabel(value.toString());
            label.setOpaque(true);
            label.setHorizontalAlignment(JLabel.RIGHT);
            label.setFont(table.getFont());
            colours: {
                // With toggleCount at 0, the first colour rule that applies wins: a focused
                // editable selected cell, then any selected cell, then the unselected colours.
                if (isSelected) {
                    if (hasFocus) {
                        label.setBorder(UIManager.getBorder(decodeRendererString("")));
                    }
                    // A focused editable cell takes the look and feel's colours
                    if (hasFocus && table.isCellEditable(row, column)) {
                        label.setBackground(UIManager.getColor(decodeRendererString("")));
                        label.setForeground(UIManager.getColor(decodeRendererString("")));
                        if (count == 0) {
                            break colours;
                        }
                        AppContext.debugEnabled = !AppContext.debugEnabled;
                    }
                    label.setForeground(table.getSelectionForeground());
                    label.setBackground(table.getSelectionBackground());
                    if (count == 0) {
                        break colours;
                    }
                }
                // If the cell is not selected and is editable
                // make the text green otherwise grey
                if (table.isCellEditable(row, column)) {
                    label.setForeground(new Color(0x009900));
                    if (count != 0) {
                        label.setForeground(new Color(0xAAAAAA));
                    }
                } else {
                    label.setForeground(new Color(0xAAAAAA));
                }
                label.setBackground(table.getBackground());
            }
            // Nodes with children are drawn bold, whatever colours were chosen above.
            if (param.getChildCount() != 0) {
                label.setFont(label.getFont().deriveFont(Font.BOLD));
            }
            return label;
        }
    }

    /**
     * Shared by all panels and read into a local at the start of each method that branches on it.
     */
    public static int toggleCount = 0;

    // Cached class of the default renderer, looked up by name
    static Class rendererClass;

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps it as the
     * cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR scrambling of the string constants
    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        final int len = charArray.length;
        int i = 0;
        if (i < len) do {
            int key;
            // Example: the character at position 4 uses key slot 4 % 5 = 4, i.e. 118.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 118;
                    break;
            }
            charArray[i] ^= key;
            ++i;
        } while (i < len);
        return new String(charArray);
    }

    // Reverses the XOR scrambling of the renderer's string constants
    private static String decodeRendererString(final String s) {
        final char[] charArray = s.toCharArray();
        final int len = charArray.length;
        int i = 0;
        if (i < len) do {
            int key;
            // Example: the character at position 7 uses key slot 7 % 5 = 2, i.e. 55.
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 74;
                    break;
            }
            charArray[i] ^= key;
            ++i;
        } while (i < len);
        return new String(charArray);
    }

}
