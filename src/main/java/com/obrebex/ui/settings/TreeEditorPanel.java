/*
 * A settings tab for editing the project file's node tree: a draggable JTree with in-place
 * renaming, nine commands reachable as buttons, popup menu items and key shortcuts, and undo and
 * redo. Each command is identified by its index as a string action command, so all three routes
 * end in actionPerformed, which pushes a command object onto the project file's history, rebuilds
 * the tree model, reapplies each section's stored expansion and reselects the affected node.
 * Section2 nodes keep their expanded state in active2, written by the expansion listeners and
 * replayed by restoreExpansion. Enablement is recomputed from the selection and from the history
 * after each change.
 */
package com.obrebex.ui.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Section2;
import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.ui.XmlDocument;
import com.obrebex.model.commands.CutNodeCommand;
import com.obrebex.model.commands.DragNodeCommand;
import com.obrebex.model.commands.RenameNodeCommand;
import com.obrebex.model.commands.VersionDeleteAction;
import com.obrebex.model.commands.VersionDuplicateAction;
import com.obrebex.model.commands.VersionMoveAction;
import com.obrebex.ui.view.tree.TreePopupListener;
import com.obrebex.ui.view.tree.dnd.DragNode;
import com.obrebex.ui.view.tree.dnd.DraggableTree;
import com.obrebex.ui.view.tree.dnd.NodeMoveListener;
import com.obrebex.ui.view.tree.edit.TreeValueListener;
import com.obrebex.ui.view.tree.edit.ValueChangingTreeModel;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.tabs.BaseTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeEditorPanel extends BaseTabbedPane implements ActionListener, TreeSelectionListener, TreeExpansionListener, NodeMoveListener, TreeValueListener {

    private XmlDocument controller;
    private ResourceBundle bundle;
    private ValueChangingTreeModel treeModel;

    private JTree tree;

    /**
     * Index i here, in menuItems and in actionPerformed's switch is the same command: 0 rename in
     * place, 1 editNode, 2 cut, 3 duplicate, 4 delete, 5 and 6 moves, 7 undo, 8 redo.
     */
    private JButton[] buttons = new JButton[9];
    private JPopupMenu popupMenu;
    private JMenuItem[] menuItems = new JMenuItem[9];
    /**
     * Raised while actionPerformed rebuilds the model, so transient selection events neither force
     * row 0 nor recompute enablement mid-change.
     */
    private boolean ignoreSelection = false;
    /**
     * Raised during restoreExpansion so the expansion listeners do not record programmatic expands
     * and collapses in active2.
     */
    private boolean restoringExpansion = false;

    public TreeEditorPanel(AppContext appContext) {
        super(appContext, 12);
        bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
        controller = appContext.data.projectFile;

        buildTreePanel();

        // Selecting row 0 fires valueChanged, which sets the initial enablement of the command
        // buttons.
        tree.setSelectionRow(0);
    }

    private void buildTreePanel() {
        JPanel treePanel = new JPanel(new BorderLayout(24, 12));
        treePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 24));

        // Must come before buildButtonPanel, which binds shortcuts in the tree's input and action
        // maps.
        addTree(treePanel);
        JPanel buttonPanel = buildButtonPanel();
        treePanel.add(buttonPanel, BorderLayout.NORTH);
        // Needs buttons 7 and 8, so it can only run once the button panel exists.
        updateButtonStates();

        JLabel helpLabel = new JLabel(bundle.getString(decrypt("")));
        treePanel.add(helpLabel, BorderLayout.SOUTH);

        addTab(bundle.getString(decrypt("")), treePanel);
    }

    private void addTree(JPanel treePanel) {
        FontTreeCellRenderer cellRenderer = new FontTreeCellRenderer();
        cellRenderer.setLeafIcon(IconCache.getIcon(decrypt("")));
        cellRenderer.setOpenIcon(IconCache.getIcon(decrypt("")));
        cellRenderer.setClosedIcon(IconCache.getIcon(decrypt("")));

        treeModel = new ValueChangingTreeModel(this, mainFrame.data.projectFile);
        tree = new DraggableTree(treeModel, this, cellRenderer);
        tree.getSelectionModel().addTreeSelectionListener(this);
        tree.addTreeExpansionListener(this);
        treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    private JPanel buildButtonPanel() {
        String[] hosts = {bundle.getString(decrypt("")),
                          bundle.getString(decrypt("")),
                          bundle.getString(decrypt("")),
                          bundle.getString(decrypt("")),
                          bundle.getString(decrypt("")),
                          bundle.getString(decrypt("")),
                          bundle.getString(decrypt("")),
                          bundle.getString(decrypt("")),
                          bundle.getString(decrypt(""))};

        String[] tips = {bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt("")),
                         bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt("")),
                         bundle.getString(decrypt("")), bundle.getString(decrypt("")), bundle.getString(decrypt(""))};

        Icon[] icons = {IconCache.getIcon(decrypt("")), IconCache.getIcon(decrypt("")), IconCache.getIcon(decrypt("")),
                        IconCache.getIcon(decrypt("")), IconCache.getIcon(decrypt("")),
                        IconCache.getIcon(decrypt("")), IconCache.getIcon(decrypt("")),
                        IconCache.getIcon(decrypt("")), IconCache.getIcon(decrypt(""))};

        // true after indices 1, 4 and 6 adds an empty cell to both columns and a menu separator,
        // grouping the commands as 0-1, 2-4, 5-6 and 7-8.
        boolean[] separators = {false, true, false, false, true, false, true, false, false};

        String[] shortnames = {decrypt(""), decrypt(""), decrypt(""),
                               decrypt(""), decrypt(""), decrypt(""),
                               decrypt(""), decrypt(""), decrypt("")};

        // Aligned by index with the labels: Enter starts renaming, Delete deletes, the others are
        // Ctrl plus a letter.
        KeyStroke[] accelerators = {
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK)};

        // The tree's default InputMap applies only while the tree has focus, which is why actions
        // and onLoadState hand focus back to the tree.
        InputMap inputMap = tree.getInputMap();
        ActionMap actionMap = tree.getActionMap();

        popupMenu = new JPopupMenu();
        JPanel leftButtonPanel = new JPanel(new GridLayout(0, 1, 6, 6));
        JPanel rightButtonPanel = new JPanel(new GridLayout(0, 1, 6, 6));

        for (int i = 0; i < hosts.length; i++) {
            buttons[i] = new JButton(hosts[i], icons[i]);
            buttons[i].setToolTipText(tips[i]);
            // actionPerformed parses this string back into the command index.
            buttons[i].setActionCommand(Integer.toString(i));
            buttons[i].addActionListener(this);
            // 2 is SwingConstants.LEFT, placing icon and text at the button's left edge.
            buttons[i].setHorizontalAlignment(2);
            leftButtonPanel.add(buttons[i]);

            // A stroke put here replaces any earlier binding for the same stroke in this map.
            inputMap.put(accelerators[i], Integer.toString(i));
            ActionCommandForwarder actionForwarder = new ActionCommandForwarder(this, Integer.toString(i));
            actionMap.put(Integer.toString(i), actionForwarder);
            menuItems[i] = new JMenuItem(hosts[i], icons[i]);
            menuItems[i].setToolTipText(tips[i]);
            menuItems[i].setActionCommand(Integer.toString(i));
            menuItems[i].addActionListener(this);
            popupMenu.add(menuItems[i]);
            JLabel shortLabel = new JLabel(shortnames[i]);
            // The int is an RGB value, 0x333333, a dark grey.
            shortLabel.setForeground(new Color(3355443));
            rightButtonPanel.add(shortLabel);

            if (ParameterVerifier.flag != 0) {
                break;
            }

            if (separators[i]) {
                leftButtonPanel.add(new JLabel());
                rightButtonPanel.add(new JLabel());
                popupMenu.addSeparator();
            }

            if (ParameterVerifier.flag != 0) {
                break;
            }
        }

        if (ParameterVerifier.flag == 0) {
            TreePopupListener.install(tree, popupMenu);
        }

        // Placing the grid at NORTH of a wrapper keeps the buttons at their preferred height
        // instead of stretching them.
        JPanel baseButtonPanel = new JPanel(new BorderLayout(12, 12));
        baseButtonPanel.add(leftButtonPanel, BorderLayout.WEST);
        baseButtonPanel.add(rightButtonPanel, BorderLayout.EAST);
        JPanel buttonWrapper = new JPanel(new BorderLayout());
        buttonWrapper.add(baseButtonPanel, BorderLayout.NORTH);
        return buttonWrapper;
    }

    public void updateButtonStates() {
        // The tooltips name the edit that undo or redo would act on, so this must run after every
        // history change.
        buttons[7].setToolTipText(controller.peekUndoName());
        buttons[7].setEnabled(controller.canUndo());
        buttons[8].setToolTipText(controller.peekRedoName());
        buttons[8].setEnabled(controller.canRedo());
        menuItems[7].setToolTipText(controller.peekUndoName());
        menuItems[7].setEnabled(controller.canUndo());
        menuItems[8].setToolTipText(controller.peekRedoName());
        menuItems[8].setEnabled(controller.canRedo());
    }

    public void valueChanged(TreeSelectionEvent selectionEvent) {
        if (ignoreSelection) {
            return;
        }

        // After a rebuild the selection can be empty; selecting row 0 fires valueChanged again,
        // and that second call finds a selection.
        if (tree.getSelectionPath() == null) {
            tree.setSelectionRow(0);
        }

        updateMenuEnabled();
    }

    public void restoreExpansion() {
        restoringExpansion = true;

        // Only direct children of the root, paths of root and node, are restored; deeper nodes
        // keep whatever state the tree leaves them in.
        for (int i = 0; i < mainFrame.data.projectFile.getNodeCount(); i++) {
            Section2 node = mainFrame.data.projectFile.getNode(i);
            TreeNode[] pathNodes = {mainFrame.data.projectFile, node};

            if (ParameterVerifier.flag != 0) {
                return;
            }

            if (node.active2) {
                tree.expandPath(new TreePath(pathNodes));
            } else {
                tree.collapsePath(new TreePath(pathNodes));
            }

            if (ParameterVerifier.flag != 0) {
                break;
            }
        }

        restoringExpansion = false;
    }

    public void treeExpanded(TreeExpansionEvent expansionEvent) {
        if (restoringExpansion) {
            return;
        }

        TreePath path = expansionEvent.getPath();

        // Only Section2 nodes remember expansion; other node types are ignored.
        if (path.getLastPathComponent() instanceof Section2) {
            ((Section2) path.getLastPathComponent()).active2 = true;
        }
    }

    public void treeCollapsed(TreeExpansionEvent expansionEvent) {
        if (restoringExpansion) {
            return;
        }

        TreePath path = expansionEvent.getPath();

        if (path.getLastPathComponent() instanceof Section2) {
            ((Section2) path.getLastPathComponent()).active2 = false;
        }
    }

    private void updateMenuEnabled() {
        boolean hasSelection = tree.getSelectionCount() != 0;

        // Covers indices 1 to 6, since the bound is 9 - 2 = 7: rename at 0 stays enabled, and undo
        // and redo are left to updateButtonStates.
        for (int i = 1; i < buttons.length - 2; i++) {
            buttons[i].setEnabled(hasSelection);
            menuItems[i].setEnabled(hasSelection);

            if (ParameterVerifier.flag != 0) {
                return;
            }
        }

        if (hasSelection) {
            BaseNode selectedNode = (BaseNode) tree.getSelectionPath().getLastPathComponent();
            // Delete is then narrowed to nodes whose isPlaying is true.
            buttons[4].setEnabled(selectedNode.isPlaying());
            menuItems[4].setEnabled(selectedNode.isPlaying());
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Every command, undo and redo included, needs a selection; with none, the event is
        // dropped.
        if (tree.getSelectionPath() == null) {
            return;
        }

        int buttonIndex = Integer.parseInt(actionEvent.getActionCommand());
        BaseNode selectedNode = (BaseNode) tree.getSelectionPath().getLastPathComponent();
        // Defaults to the selected node; commands that return a node replace it, while moves keep
        // the original so it stays selected after moving.
        BaseNode chosenNode = selectedNode;

        // while the flag is set, each case falls through into the next one
        switch (buttonIndex) {
            case 0:
                // Returns at once: the tree only begins an in-place edit, the history is
                // unchanged, and no rebuild is needed.
                tree.startEditingAtPath(tree.getSelectionPath());
                return;
            case 1:
                editNode(selectedNode);

                if (ParameterVerifier.flag == 0) {
                    break;
                }
            case 2:
                chosenNode = controller.pushEdit(new CutNodeCommand(mainFrame, selectedNode));

                if (ParameterVerifier.flag == 0) {
                    break;
                }
            case 3:
                chosenNode = controller.pushEdit(new VersionDuplicateAction(mainFrame, selectedNode));

                if (ParameterVerifier.flag == 0) {
                    break;
                }
            case 4:
                // This check holds on every route here, button, menu or key, so delete never runs
                // on a node whose isPlaying is false.
                if (!selectedNode.isPlaying()) {
                    return;
                }

                chosenNode = controller.pushEdit(new VersionDeleteAction(mainFrame, selectedNode));

                if (ParameterVerifier.flag == 0) {
                    break;
                }
            case 5:
                controller.pushEdit(new VersionMoveAction(mainFrame, selectedNode, 1));

                if (ParameterVerifier.flag == 0) {
                    break;
                }
            case 6:
                controller.pushEdit(new VersionMoveAction(mainFrame, selectedNode, 2));

                if (ParameterVerifier.flag == 0) {
                    break;
                }
            case 7:
                // undo and redo return the node to select; when it is null, the selection is left
                // as the rebuild leaves it.
                chosenNode = controller.undo();

                if (ParameterVerifier.flag == 0) {
                    break;
                }
            case 8:
                chosenNode = controller.redo();
                break;
            default:
                break;
        }

        // nodeStructureChanged on the root drops the tree's expansion and fires selection events;
        // the guard keeps valueChanged quiet, and restoreExpansion reopens sections from active2.
        ignoreSelection = true;
        treeModel.nodeStructureChanged(mainFrame.data.projectFile);
        restoreExpansion();
        ignoreSelection = false;

        if (chosenNode != null) {
            // Runs after the guard is lowered, so the resulting valueChanged updates enablement
            // for the new selection.
            selectNode((TreeNode) chosenNode);
        }

        updateButtonStates();
        tree.requestFocus();
    }

    public void onValueChanged(TreePath treePath, Object value) {
        if (value == null) {
            return;
        }

        BaseNode selectedNode = (BaseNode) treePath.getLastPathComponent();
        String newName = value.toString();

        // An unchanged name pushes no history entry, so undo is not filled with empty renames.
        if (newName.equals(selectedNode.getLabel())) {
            return;
        }

        RenameNodeCommand rename =
                new RenameNodeCommand(mainFrame, selectedNode, newName);
        controller.pushEdit(rename);
        updateButtonStates();
        // After a rename the selection moves one row down, so row 3 renamed selects row 4; on the
        // last row the selection stays put.
        int nextIndex = tree.getRowForPath(treePath);
        nextIndex++;

        if (nextIndex < tree.getRowCount()) {
            tree.setSelectionRow(nextIndex);
        }
    }

    private void editNode(BaseNode node) {
        node.reset();
    }

    public void moveNode(DragNode dragNode, DragNode targetNode) {
        // Drops involving anything but a BaseNode are ignored.
        if (!(dragNode instanceof BaseNode) || !(targetNode instanceof BaseNode)) {
            return;
        }

        BaseNode fromNode = (BaseNode) dragNode;
        BaseNode toNode = (BaseNode) targetNode;
        DragNodeCommand dragNodeCommand =
                new DragNodeCommand(mainFrame, fromNode, toNode);
        controller.pushEdit(dragNodeCommand);
        // Same refresh order as actionPerformed, but without ignoreSelection, so the rebuild's
        // selection events can briefly select row 0 before fromNode is selected.
        treeModel.nodeStructureChanged(mainFrame.data.projectFile);
        updateButtonStates();
        restoreExpansion();
        selectNode((TreeNode) fromNode);
    }

    private void selectNode(TreeNode treeNode) {
        // Builds a path of at most three levels, so the node must be a child of the root or of one
        // of its children.
        TreePath parentPath = new TreePath(mainFrame.data.projectFile);

        if (treeNode.getParent() != mainFrame.data.projectFile) {
            parentPath = parentPath.pathByAddingChild(treeNode.getParent());
        }

        TreePath nodePath = parentPath.pathByAddingChild(treeNode);
        tree.setSelectionPath(nodePath);
    }

    @Override
    public void applyChanges() {
        // Edits already reach the project file as each command is pushed; this only dispatches a
        // notification through engineState.
        mainFrame.engineState.dispatch(499, decrypt(""));
    }

    @Override
    public void onLoadState() {
        // Reapplies the stored expansion and focuses the tree so the key shortcuts work right
        // away.
        restoreExpansion();
        tree.requestFocus();
    }

    /**
     * Same five-key XOR cycle; for input longer than one char each outer pass checks the end, then
     * the inner loop XORs exactly one char and breaks, while one-char input starts on the XOR
     * branch.
     */
    private static String decrypt(String input) {
        char[] data = input.toCharArray();
        int length = data.length;
        int index = 0;
        boolean checkEnd = length != 1;

        while (true) {
            if (checkEnd) {
                if (index >= length) {
                    return new String(data);
                }

                checkEnd = false;
            } else {
                char[] target = data;
                int position = index;

                while (true) {
                    char current = target[position];
                    int key = switch (index % 5) {
                        case 0 -> 109;
                        case 1 -> 76;
                        case 2 -> 60;
                        case 3 -> 55;
                        default -> 82;
                    };

                    target[position] = (char) (current ^ key);
                    index++;

                    if (length != 0) {
                        checkEnd = true;
                        break;
                    }

                    target = data;
                    position = length;
                }
            }
        }
    }
}
