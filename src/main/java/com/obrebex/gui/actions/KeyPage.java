/*
 * A tab page that shows the project's node tree and runs nine numbered commands on the selected
 * node. Each command can come from a button, a popup menu item or a key binding. All three carry
 * the command's index as a string, so every path ends in actionPerformed with the same number.
 * Edits go to the project through pushEdit, undo and redo. After each one the tree model is
 * reloaded, each top-level node's expansion is restored from its active2 flag, and the selection
 * moves to the node the command returned. The expansion listeners keep active2 in step with what
 * the user opens and closes, except while restoreExpansion replays the flags.
 */
package com.obrebex.gui.actions;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Section2;
import com.obrebex.ui.XmlDocument;
import com.obrebex.model.commands.CutNodeCommand;
import com.obrebex.model.commands.DragNodeCommand;
import com.obrebex.model.commands.RenameNodeCommand;
import com.obrebex.model.commands.VersionDeleteAction;
import com.obrebex.model.commands.VersionDuplicateAction;
import com.obrebex.model.commands.VersionMoveAction;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.view.tree.TreePopupListener;
import com.obrebex.ui.view.tree.dnd.DragNode;
import com.obrebex.ui.view.tree.dnd.DraggableTree;
import com.obrebex.ui.view.tree.dnd.NodeMoveListener;
import com.obrebex.ui.view.tree.edit.TreeValueListener;
import com.obrebex.ui.view.tree.edit.ValueChangingTreeModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class KeyPage extends BaseTabbedPane implements ActionListener, TreeSelectionListener, TreeExpansionListener, NodeMoveListener, TreeValueListener {

    /**
     * The document that takes every edit and answers canUndo, canRedo and the peek names shown on
     * the undo and redo controls.
     */
    private XmlDocument project;
    private ResourceBundle bundle;
    private ValueChangingTreeModel treeModel;
    private JTree tree;
    /**
     * Indexed by command number; slots 7 and 8 are the undo and redo controls that updateButtons
     * refreshes.
     */
    private JButton[] buttons = new JButton[9];
    private JPopupMenu popupMenu;
    /**
     * Mirrors buttons index for index, so each command's enabled state and tooltip are set on
     * both.
     */
    private JMenuItem[] menuItems = new JMenuItem[9];
    /**
     * Raised while actionPerformed reloads the model, so selection events fired during the reload
     * don't force row 0 or recompute button states before selectNode runs.
     */
    private boolean ignoreSelection = false;
    /**
     * Raised while restoreExpansion works, so the expansion listeners don't write the replayed
     * state back into active2.
     */
    private boolean restoringExpansion = false;

    /**
     * The bundle must load before buildTab reads labels from it, and project must be set before
     * buildTab because updateButtons queries it. Selecting row 0 fires valueChanged, which sets
     * the first enabled states.
     */
    public KeyPage(AppContext ctx) {
        super(ctx, 12);
        bundle = ResourceBundle.getBundle(
                KeyPage.decryptString(""), Application.getStrings().getLocale());
        project = ctx.data.projectFile;
        buildTab();
        tree.setSelectionRow(0);
    }

    /**
     * buildTreeView must run before buildButtonPanel, which binds keys into the tree's input and
     * action maps. updateButtons must wait until the arrays are filled.
     */
    private void buildTab() {
        JPanel tabPanel = new JPanel(new BorderLayout(24, 12));
        tabPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 24));
        buildTreeView(tabPanel);
        tabPanel.add(buildButtonPanel(), BorderLayout.EAST);
        updateButtons();
        tabPanel.add(new JLabel(bundle.getString(KeyPage.decryptString(""))), BorderLayout.NORTH);
        addTab(bundle.getString(KeyPage.decryptString("")), tabPanel);
    }

    private void buildTreeView(JPanel tabPanel) {
        TreeFontRenderer renderer = new TreeFontRenderer();
        renderer.setLeafIcon(IconCache.getIcon(KeyPage.decryptString("")));
        renderer.setOpenIcon(IconCache.getIcon(KeyPage.decryptString("")));
        renderer.setClosedIcon(IconCache.getIcon(KeyPage.decryptString("")));
        // The model gets this page as its value listener, so finished inline edits arrive in
        // onValueChanged.
        treeModel = new ValueChangingTreeModel(this, mainFrame.data.projectFile);
        // The tree gets this page as its move listener, so drag-and-drop ends in moveNode.
        tree = new DraggableTree(treeModel, this, renderer);
        tree.getSelectionModel().addTreeSelectionListener(this);
        tree.addTreeExpansionListener(this);
        tabPanel.add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * Builds one button, one menu item, one key binding and one description label per index. The
     * parallel arrays below must all hold the same nine entries in command order.
     */
    private JPanel buildButtonPanel() {
        boolean skipSetup = ImageTabPanel.compactMode;
        String[] labels = new String[]{
                bundle.getString(KeyPage.decryptString("")), bundle.getString(KeyPage.decryptString("")),
                bundle.getString(KeyPage.decryptString("")), bundle.getString(KeyPage.decryptString("")),
                bundle.getString(KeyPage.decryptString("")), bundle.getString(KeyPage.decryptString("")),
                bundle.getString(KeyPage.decryptString("")), bundle.getString(KeyPage.decryptString("")),
                bundle.getString(KeyPage.decryptString(""))
        };
        String[] tooltips = new String[]{
                bundle.getString(KeyPage.decryptString("")), bundle.getString(KeyPage.decryptString("")),
                bundle.getString(KeyPage.decryptString("")), bundle.getString(KeyPage.decryptString("")),
                bundle.getString(KeyPage.decryptString("")), bundle.getString(KeyPage.decryptString("")),
                bundle.getString(KeyPage.decryptString("")), bundle.getString(KeyPage.decryptString("")),
                bundle.getString(KeyPage.decryptString(""))
        };
        Icon[] icons = new Icon[]{
                IconCache.getIcon(KeyPage.decryptString("")), IconCache.getIcon(KeyPage.decryptString("")),
                IconCache.getIcon(KeyPage.decryptString("")), IconCache.getIcon(KeyPage.decryptString("")),
                IconCache.getIcon(KeyPage.decryptString("")), IconCache.getIcon(KeyPage.decryptString("")),
                IconCache.getIcon(KeyPage.decryptString("")), IconCache.getIcon(KeyPage.decryptString("")),
                IconCache.getIcon(KeyPage.decryptString(""))
        };
        // A true flag after an entry adds an empty label to both columns and a separator to the
        // menu. Entries 1, 4 and 6 are flagged, which groups the commands as 0–1, 2–4, 5–6 and
        // 7–8.
        boolean[] separatorFlags = new boolean[]{false, true, false, false, true, false, true, false, false};
        String[] descriptions = new String[]{
                KeyPage.decryptString(""), KeyPage.decryptString(""), KeyPage.decryptString(""),
                KeyPage.decryptString(""), KeyPage.decryptString(""), KeyPage.decryptString(""),
                KeyPage.decryptString(""), KeyPage.decryptString(""), KeyPage.decryptString("")
        };
        // Key stroke i is bound under the key string i, the same string used as button i's action
        // command.
        KeyStroke[] strokes = new KeyStroke[]{
                KeyStroke.getKeyStroke(10, 0), KeyStroke.getKeyStroke(69, 2), KeyStroke.getKeyStroke(66, 2),
                KeyStroke.getKeyStroke(75, 2), KeyStroke.getKeyStroke(127, 0), KeyStroke.getKeyStroke(85, 2),
                KeyStroke.getKeyStroke(68, 2), KeyStroke.getKeyStroke(90, 2), KeyStroke.getKeyStroke(82, 2)
        };
        InputMap inputMap = tree.getInputMap();
        ActionMap actionMap = tree.getActionMap();
        popupMenu = new JPopupMenu();
        // Single-column grids with any number of rows. Both columns get the same spacer rows, so
        // each description stays level with its button.
        JPanel btnActions = new JPanel(new GridLayout(0, 1, 6, 6));
        JPanel btnDescriptions = new JPanel(new GridLayout(0, 1, 6, 6));
        // Leaving this block early skips installing the popup menu on the tree.
        setup:
        {
            for (int i = 0; i < labels.length; ++i) {
                buttons[i] = new JButton(labels[i], icons[i]);
                buttons[i].setToolTipText(tooltips[i]);
                buttons[i].setActionCommand(Integer.toString(i));
                buttons[i].addActionListener(this);
                buttons[i].setHorizontalAlignment(2);
                btnActions.add(buttons[i]);
                inputMap.put(strokes[i], Integer.toString(i));
                // Stored under the same key string as the input-map binding, so the key stroke
                // finds this adapter in the action map.
                CommandActionAdapter cmdAction = new CommandActionAdapter(this, Integer.toString(i));
                actionMap.put(Integer.toString(i), cmdAction);
                menuItems[i] = new JMenuItem(labels[i], icons[i]);
                menuItems[i].setToolTipText(tooltips[i]);
                menuItems[i].setActionCommand(Integer.toString(i));
                menuItems[i].addActionListener(this);
                popupMenu.add(menuItems[i]);
                JLabel descLabel = new JLabel(descriptions[i]);
                descLabel.setForeground(new Color(0x333333));
                btnDescriptions.add(descLabel);
                if (skipSetup) break setup;
                if (separatorFlags[i]) {
                    btnActions.add(new JLabel());
                    btnDescriptions.add(new JLabel());
                    popupMenu.addSeparator();
                }
                if (skipSetup) break;
            }
            TreePopupListener.install(tree, popupMenu);
        }
        JPanel buttonsWrapper = new JPanel(new BorderLayout(12, 12));
        buttonsWrapper.add(btnActions, BorderLayout.WEST);
        buttonsWrapper.add(btnDescriptions, BorderLayout.CENTER);
        JPanel container = new JPanel(new BorderLayout());
        container.add(buttonsWrapper, BorderLayout.NORTH);
        return container;
    }

    /**
     * The undo and redo tooltips show the name of the edit they would act on, replacing the
     * tooltips set when the buttons were built. Call this after every change to the edit history.
     */
    public void updateButtons() {
        buttons[7].setToolTipText(project.peekUndoName());
        buttons[7].setEnabled(project.canUndo());
        buttons[8].setToolTipText(project.peekRedoName());
        buttons[8].setEnabled(project.canRedo());
        menuItems[7].setToolTipText(project.peekUndoName());
        menuItems[7].setEnabled(project.canUndo());
        menuItems[8].setToolTipText(project.peekRedoName());
        menuItems[8].setEnabled(project.canRedo());
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if (ignoreSelection) return;
        if (tree.getSelectionPath() == null) {
            tree.setSelectionRow(0);
        }
        updateSelectionState();
    }

    /**
     * Walks the project's top-level nodes, builds the two-step path root → node for each, and
     * expands or collapses it to match that node's active2 flag.
     */
    public void restoreExpansion() {
        boolean skip = ImageTabPanel.compactMode;
        restoringExpansion = true;
        for (int i = 0; i < mainFrame.data.projectFile.getNodeCount(); ++i) {
            Section2 node = mainFrame.data.projectFile.getNode(i);
            TreeNode[] path = new TreeNode[]{mainFrame.data.projectFile, node};
            if (skip) return;
            if (node.active2) {
                tree.expandPath(new TreePath(path));
                if (!skip) continue;
            }
            tree.collapsePath(new TreePath(path));
            if (skip) break;
        }
        restoringExpansion = false;
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        if (restoringExpansion) return;
        TreePath path = event.getPath();
        if (path.getLastPathComponent() instanceof Section2) {
            ((Section2) path.getLastPathComponent()).active2 = true;
        }
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        if (restoringExpansion) return;
        TreePath path = event.getPath();
        if (path.getLastPathComponent() instanceof Section2) {
            ((Section2) path.getLastPathComponent()).active2 = false;
        }
    }

    /**
     * Commands 1 to 6 follow whether anything is selected. Command 0 is left alone, and 7 and 8
     * are handled by updateButtons.
     */
    private void updateSelectionState() {
        boolean skip = ImageTabPanel.compactMode;
        boolean hasSelection = tree.getSelectionCount() != 0;
        for (int i = 1; i < buttons.length - 2; ++i) {
            buttons[i].setEnabled(hasSelection);
            menuItems[i].setEnabled(hasSelection);
            if (skip) return;
            if (!skip) continue;
            break;
        }
        if (hasSelection) {
            // Every tree node is taken to be a BaseNode. Command 4 is further limited to nodes
            // whose isPlaying is true, matching the check in actionPerformed.
            BaseNode node = (BaseNode) tree.getSelectionPath().getLastPathComponent();
            buttons[4].setEnabled(node.isPlaying());
            menuItems[4].setEnabled(node.isPlaying());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean skip = ImageTabPanel.compactMode;
        if (tree.getSelectionPath() == null) return;
        BaseNode node = (BaseNode) tree.getSelectionPath().getLastPathComponent();
        // Defaults to the selected node, so the two move commands, which don't reassign it, leave
        // the selection on the moved node.
        BaseNode target = node;
        // Each command breaks out of the block after which its action runs.
        done:
        {
            redo:
            {
                undo:
                {
                    moveDown:
                    {
                        moveUp:
                        {
                            delete:
                            {
                                duplicate:
                                {
                                    cut:
                                    {
                                        // A number with no matching case falls to break done,
                                        // which refreshes the tree without making an edit.
                                        int btn = Integer.parseInt(e.getActionCommand());
                                        switch (btn) {
                                            case 0: {
                                                tree.startEditingAtPath(tree.getSelectionPath());
                                                return;
                                            }
                                            case 1: {
                                                // Command 1 resets the node in place without going
                                                // through the edit history, so it can't be undone.
                                                activateNode(node);
                                                if (skip) break cut;
                                                break done;
                                            }
                                            case 2: {
                                                break cut;
                                            }
                                            case 3: {
                                                break duplicate;
                                            }
                                            case 4: {
                                                break delete;
                                            }
                                            case 5: {
                                                break moveUp;
                                            }
                                            case 6: {
                                                break moveDown;
                                            }
                                            case 7: {
                                                break undo;
                                            }
                                            case 8: {
                                                break redo;
                                            }
                                        }
                                        break done;
                                    }
                                    target = project.pushEdit(new CutNodeCommand(mainFrame, node));
                                    if (!skip) break done;
                                }
                                target = project.pushEdit(new VersionDuplicateAction(mainFrame, node));
                                if (!skip) break done;
                            }
                            // Delete returns without a refresh when the node's isPlaying is false.
                            if (!node.isPlaying()) return;
                            target = project.pushEdit(new VersionDeleteAction(mainFrame, node));
                            if (!skip) break done;
                        }
                        // Command 5 pushes a VersionMoveAction with argument 1, and command 6
                        // below pushes one with argument 2.
                        project.pushEdit(new VersionMoveAction(mainFrame, node, 1));
                        if (!skip) break done;
                    }
                    project.pushEdit(new VersionMoveAction(mainFrame, node, 2));
                    if (!skip) break done;
                }
                // Undo and redo hand back the node to select; a null result leaves the selection
                // to the reload.
                target = project.undo();
                if (!skip) break done;
            }
            target = project.redo();
        }
        ignoreSelection = true;
        // Reloads the whole tree from the root. restoreExpansion then replays the saved expansion
        // before the flag drops and selectNode picks the target.
        treeModel.nodeStructureChanged(mainFrame.data.projectFile);
        restoreExpansion();
        ignoreSelection = false;
        if (target != null) {
            selectNode((TreeNode) target);
        }
        updateButtons();
        tree.requestFocus();
    }

    @Override
    public void onValueChanged(TreePath path, Object newValue) {
        if (newValue == null) return;
        BaseNode node = (BaseNode) path.getLastPathComponent();
        String newName = newValue.toString();
        if (newName.equals(node.getLabel())) return;
        RenameNodeCommand cmd = new RenameNodeCommand(mainFrame, node, newName);
        project.pushEdit(cmd);
        updateButtons();
        int row = tree.getRowForPath(path);
        if (++row < tree.getRowCount()) {
            tree.setSelectionRow(row);
        }
    }

    private void activateNode(BaseNode node) {
        node.reset();
    }

    @Override
    public void moveNode(DragNode dragSource, DragNode target) {
        if (!(dragSource instanceof BaseNode)) return;
        if (!(target instanceof BaseNode)) return;
        BaseNode sourceNode = (BaseNode) dragSource;
        BaseNode targetNode = (BaseNode) target;
        DragNodeCommand cmd = new DragNodeCommand(mainFrame, sourceNode, targetNode);
        project.pushEdit(cmd);
        treeModel.nodeStructureChanged(mainFrame.data.projectFile);
        updateButtons();
        restoreExpansion();
        selectNode((TreeNode) sourceNode);
    }

    /**
     * Builds root → node for a top-level node, or root → parent → node for a node one level below,
     * then selects that path.
     */
    private void selectNode(TreeNode node) {
        TreePath path = new TreePath(mainFrame.data.projectFile);
        if (node.getParent() != mainFrame.data.projectFile) {
            path = path.pathByAddingChild(node.getParent());
        }
        path = path.pathByAddingChild(node);
        tree.setSelectionPath(path);
    }

    public void applyChanges() {
        mainFrame.engineState.dispatch(499, KeyPage.decryptString(""));
    }

    /**
     * Replays the saved expansion after a load and focuses the tree, since the key bindings live
     * in the tree's default input map and only fire while the tree has focus.
     */
    public void onLoadState() {
        restoreExpansion();
        tree.requestFocus();
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decryptString(String encrypted) {
        char[] chars = encrypted.toCharArray();
        int len = chars.length;
        int i = 0;
        // With a single character this starts at 0, so the first pass skips the end test and
        // converts that one character before the next pass returns.
        int checkEnd = len == 1 ? 0 : 1;
        do {
            char[] buffer = chars;
            int index = i;
            if (checkEnd != 0) {
                if (i >= len) return new String(chars);
                checkEnd = 0;
            }
            while (true) {
                // Position i uses key entry i modulo 5, so positions 0, 5 and 10 share a key
                // value. The characters are changed in place in the array from toCharArray before
                // it is wrapped in the returned String.
                int keyIndex = i % 5;
                buffer[index] = (char) (buffer[index] ^ (keyIndex == 0 ? 72 : (keyIndex == 1 ? 108 : (keyIndex == 2 ? 97 : (keyIndex == 3 ? 68 : 94)))));
                ++i;
                if (len != 0) break;
                buffer = chars;
                index = len;
            }
            checkEnd = 1;
        } while (true);
    }
}
