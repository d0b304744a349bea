/*
 * Shows the project file's node tree in a tab with nine commands, each reachable by a button, a
 * popup menu item and a keyboard shortcut on the tree, and all routed to actionPerformed by their
 * index as the action command. Edits other than in-place label editing and refresh go through the
 * project file's undo history via pushEdit, undo and redo. After those commands the tree is
 * reloaded, the expansion of top-level nodes is restored from their active2 flags, and the
 * affected node is reselected. Expansion and collapse by the user are written back to those flags,
 * while two boolean guards keep the panel's own reloading and expanding from feeding back into
 * selection and flag handling. Renames come back from the editable tree model and drag-and-drop
 * moves from the draggable tree, both as undoable commands.
 */
package com.obrebex.gui.settings;

import com.obrebex.Application;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.BaseNode;
import com.obrebex.ui.Section2;
import com.obrebex.ui.XmlDocument;
import com.obrebex.model.commands.CutNodeCommand;
import com.obrebex.model.commands.VersionDuplicateAction;
import com.obrebex.model.commands.VersionDeleteAction;
import com.obrebex.model.commands.DragNodeCommand;
import com.obrebex.model.commands.VersionMoveAction;
import com.obrebex.model.commands.RenameNodeCommand;
import com.obrebex.tools.IconCache;
import com.obrebex.f.e.actions.CommandAction;
import com.obrebex.ui.view.tree.TreePopupListener;
import com.obrebex.ui.view.tree.dnd.DragNode;
import com.obrebex.ui.view.tree.dnd.DraggableTree;
import com.obrebex.ui.view.tree.dnd.NodeMoveListener;
import com.obrebex.ui.view.tree.edit.TreeValueListener;
import com.obrebex.ui.view.tree.edit.ValueChangingTreeModel;
import com.obrebex.engine.AppContext;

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
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as its own listener for buttons, menu items, shortcuts, selection, expansion, drops and
 * label edits, so every tree update passes through this one object.
 */
public class OrganigramTreePanel
        extends BaseTabbedPane
        implements ActionListener, TreeSelectionListener, TreeExpansionListener, NodeMoveListener, TreeValueListener {

    // ===================== Fields =====================

    private XmlDocument model;
    /**
     * Localised texts, loaded in the constructor with the application's string locale before
     * initTab reads labels and tips from it.
     */
    private ResourceBundle bundle;

    /**
     * Tree model over the project file that reports finished label edits to onValueChanged;
     * nodeStructureChanged on it reloads the tree from the root after each edit.
     */
    private ValueChangingTreeModel treeModel;
    /**
     * Created in initTree as a DraggableTree with this panel as its move listener, so drops arrive
     * in moveNode.
     */
    private JTree tree;

    // Buttons
    private JButton[] buttons = new JButton[9];

    // Popup menu
    private JPopupMenu popupMenu;
    /**
     * Popup items parallel to buttons, with the same index and action command, so both arrays are
     * enabled and disabled together in updateMenuState and updateButtonStates.
     */
    private JMenuItem[] menuItems = new JMenuItem[9];

    /**
     * Set while actionPerformed reloads the tree so the selection events fired by the reload
     * neither force row 0 nor recompute the menu state; the selection made afterwards by
     * selectNode is handled normally.
     */
    private boolean ignoreSelection = false;
    /**
     * Set while syncTreeExpansion expands and collapses paths, so treeExpanded and treeCollapsed
     * ignore the events it causes and leave the active2 flags as they were read.
     */
    private boolean updatingExpansion = false;

    // ===================== Constructor =====================

    public OrganigramTreePanel(AppContext mainFrame) {
        super(mainFrame, 12);

        this.bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
        // Same project file the tree model wraps; it also holds the undo and redo history queried
        // by updateButtonStates.
        this.model = mainFrame.data.projectFile;

        // Builds the tree and buttons; it must come before selecting row 0 because the tree exists
        // only afterwards.
        initTab();

        // Selecting the root fires valueChanged, which sets the enabled state of the node commands
        // for the first time.
        tree.setSelectionRow(0);
    }

    // ===================== Tab UI =====================

    private void initTab() {
        JPanel panel = new JPanel(new BorderLayout(24, 12));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 24));

        // The tree is built first because createButtonPanel binds the shortcuts into the tree's
        // input and action maps.
        initTree(panel);
        panel.add(createButtonPanel(), decryptString(""));

        // Only possible now, since createButtonPanel fills the buttons and menuItems arrays this
        // method reads.
        updateButtonStates();

        panel.add(new JLabel(bundle.getString(decryptString(""))), decryptString(""));
        addTab(bundle.getString(decryptString("")), panel);
    }

    private void initTree(JPanel panel) {
        ProgramTreeCellRenderer renderer = new ProgramTreeCellRenderer();
        renderer.setLeafIcon(IconCache.getIcon(decryptString("")));
        renderer.setOpenIcon(IconCache.getIcon(decryptString("")));
        renderer.setClosedIcon(IconCache.getIcon(decryptString("")));

        // Edits reported by this model come back through onValueChanged, which turns them into
        // rename commands.
        treeModel = new ValueChangingTreeModel(this, mainFrame.data.projectFile);
        tree = new DraggableTree(treeModel, this, renderer);

        // Selection changes drive updateMenuState; expansion events store each top-level node's
        // open state in its active2 flag.
        tree.getSelectionModel().addTreeSelectionListener(this);
        tree.addTreeExpansionListener(this);

        panel.add(new JScrollPane(tree), decryptString(""));
    }

    /**
     * Builds nine commands from parallel arrays indexed 0 to 8; index i becomes the action command
     * string, the input map key and the action map key, so a button click, menu click or shortcut
     * with the same i all reach the same case of actionPerformed.
     */
    private JPanel createButtonPanel() {

        // ---------------- Label/Tip/Icon/Flags/KeyStrokes ----------------
        String[] labels = new String[] {
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
        };

        String[] tips = new String[] {
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
                bundle.getString(decryptString("")),
        };

        Icon[] icons = new Icon[] {
                IconCache.getIcon(decryptString("")),
                IconCache.getIcon(decryptString("")),
                IconCache.getIcon(decryptString("")),
                IconCache.getIcon(decryptString("")),
                IconCache.getIcon(decryptString("")),
                IconCache.getIcon(decryptString("")),
                IconCache.getIcon(decryptString("")),
                IconCache.getIcon(decryptString("")),
                IconCache.getIcon(decryptString("")),
        };

        // True after indices 1, 4 and 6: an empty label goes into both grid panels to keep each
        // description in the row beside its button, and the popup gets a separator.
        boolean[] separator = new boolean[] {
                false, true, false, false, true, false, true, false, false
        };

        String[] flags = new String[] {
                decryptString(""), decryptString(""), decryptString(""),
                decryptString(""), decryptString(""), decryptString(""),
                decryptString(""), decryptString(""), decryptString(""),
        };

        // Enter is entry 0 and so starts label editing; Delete is entry 4, the same command as
        // button 4.
        KeyStroke[] shortCuts = new KeyStroke[] {
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK),
        };

        // The keystrokes are bound in the tree's default input map, so they act while the tree has
        // focus, which is why actionPerformed hands focus back to it.
        InputMap inputMap = tree.getInputMap();
        ActionMap actionMap = tree.getActionMap();
        popupMenu = new JPopupMenu();

        // ---------------- Buttons + Popup ----------------
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 6, 6));
        JPanel descriptionPanel = new JPanel(new GridLayout(0, 1, 6, 6));

        for (int i = 0; i < labels.length; i++) {
            buttons[i] = new JButton(labels[i], icons[i]);
            buttons[i].setToolTipText(tips[i]);
            buttons[i].setActionCommand(Integer.toString(i));
            buttons[i].addActionListener(this);
            buttons[i].setHorizontalAlignment(SwingConstants.LEFT);
            buttonPanel.add(buttons[i]);

            // Shortcut i maps to the key i in the action map, which holds an action built from
            // this panel and that same key.
            inputMap.put(shortCuts[i], Integer.toString(i));
            CommandAction actionAdapter = new CommandAction(this, Integer.toString(i));
            actionMap.put(Integer.toString(i), actionAdapter);

            menuItems[i] = new JMenuItem(labels[i], icons[i]);
            menuItems[i].setToolTipText(tips[i]);
            menuItems[i].setActionCommand(Integer.toString(i));
            menuItems[i].addActionListener(this);
            popupMenu.add(menuItems[i]);

            JLabel lb = new JLabel(flags[i]);
            lb.setForeground(new Color(0x333333));
            descriptionPanel.add(lb);

            if (separator[i]) {
                buttonPanel.add(new JLabel());
                descriptionPanel.add(new JLabel());
                popupMenu.addSeparator();
            }
        }

        TreePopupListener.install(tree, popupMenu);

        // ---------------- Layout zusammensetzen ----------------
        JPanel textPanel = new JPanel(new BorderLayout(12, 12));
        textPanel.add(buttonPanel, decryptString(""));
        textPanel.add(descriptionPanel, decryptString(""));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(textPanel, decryptString(""));

        return mainPanel;
    }

    // ===================== Logik =====================

    public void updateButtonStates() {
        // Buttons and menu items 7 and 8 run undo and redo in actionPerformed, so their tooltips
        // and enabled state follow the project file's history; this is called after every change
        // made through this panel.
        buttons[7].setToolTipText(model.peekUndoName());
        buttons[7].setEnabled(model.canUndo());
        buttons[8].setToolTipText(model.peekRedoName());
        buttons[8].setEnabled(model.canRedo());

        menuItems[7].setToolTipText(model.peekUndoName());
        menuItems[7].setEnabled(model.canUndo());
        menuItems[8].setToolTipText(model.peekRedoName());
        menuItems[8].setEnabled(model.canRedo());
    }

    // TreeSelectionListener

    public void valueChanged(TreeSelectionEvent tse) {
        // Skips events fired while actionPerformed reloads the tree.
        if (ignoreSelection)
            return;

        // An empty selection is replaced by the root row, which fires this method again with a
        // selection to update the menu for.
        if (tree.getSelectionPath() == null) {
            tree.setSelectionRow(0);
        }

        updateMenuState();
    }

    // TreeExpansionListener

    public void syncTreeExpansion() {
        // Walks only the root's direct children: for each top-level node the path root to node is
        // expanded or collapsed to match its active2 flag, restoring the user's layout after a
        // reload.
        updatingExpansion = true;

        for (int i = 0; i < mainFrame.data.projectFile.getNodeCount(); i++) {
            Section2 node = mainFrame.data.projectFile.getNode(i);
            TreeNode[] nodes = new TreeNode[] { mainFrame.data.projectFile, node };
            if (node.active2) {
                tree.expandPath(new TreePath(nodes));
            } else {
                tree.collapsePath(new TreePath(nodes));
            }
        }

        updatingExpansion = false;
    }

    /**
     * Records a user expansion in the node's active2 flag so syncTreeExpansion can restore it
     * later; paths ending in other node types are ignored.
     */
    public void treeExpanded(TreeExpansionEvent event) {
        if (updatingExpansion)
            return;

        TreePath path = event.getPath();
        if (path.getLastPathComponent() instanceof Section2) {
            ((Section2) path.getLastPathComponent()).active2 = true;
        }
    }

    /**
     * Counterpart of treeExpanded: a user collapse clears active2.
     */
    public void treeCollapsed(TreeExpansionEvent event) {
        if (updatingExpansion)
            return;

        TreePath path = event.getPath();
        if (path.getLastPathComponent() instanceof Section2) {
            ((Section2) path.getLastPathComponent()).active2 = false;
        }
    }

    private void updateMenuState() {
        // True whenever anything is selected, whatever the count.
        boolean singleSelection = tree.getSelectionCount() != 0;

        // Indices 1 to 6, the node commands; 0 is left as created and 7 and 8 are handled by
        // updateButtonStates.
        for (int i = 1; i < buttons.length - 2; i++) {
            buttons[i].setEnabled(singleSelection);
            menuItems[i].setEnabled(singleSelection);
        }

        // Delete at index 4 is further limited to nodes whose isPlaying returns true, matching the
        // check in actionPerformed.
        if (singleSelection) {
            BaseNode node = (BaseNode) tree.getSelectionPath().getLastPathComponent();
            buttons[4].setEnabled(node.isPlaying());
            menuItems[4].setEnabled(node.isPlaying());
        }
    }

    // ActionListener

    public void actionPerformed(ActionEvent ae) {
        // Without a selection no command runs, not even undo or redo.
        if (tree.getSelectionPath() == null)
            return;

        BaseNode node = (BaseNode) tree.getSelectionPath().getLastPathComponent();
        // Node to select afterwards; pushEdit, undo and redo results replace it, while refresh and
        // moves keep the selected node.
        BaseNode undoNode = node;

        switch (Integer.parseInt(ae.getActionCommand())) {
            case 0: {
                // Enter → edit label
                tree.startEditingAtPath(tree.getSelectionPath());
                // Returns before the reload below; the finished edit is handled in onValueChanged.
                return;
            }

            case 1:
                refreshNode(node);
                break;

            case 2:
                undoNode = model.pushEdit(new CutNodeCommand(mainFrame, node));
                break;
            case 3:
                undoNode = model.pushEdit(new VersionDuplicateAction(mainFrame, node));
                break;
            case 4:
                // Checked again because the Delete shortcut reaches this method through the action
                // map, not through the button.
                if (!node.isPlaying())
                    return;
                undoNode = model.pushEdit(new VersionDeleteAction(mainFrame, node));
                break;

            case 5:
                // The move commands are built with 1 and 2; the moved node itself stays the
                // selection target.
                model.pushEdit(new VersionMoveAction(mainFrame, node, 1));
                break;
            case 6:
                model.pushEdit(new VersionMoveAction(mainFrame, node, 2));
                break;
            case 7:
                // Undo and redo return the node to reselect; a null result leaves the selection as
                // the reload left it.
                undoNode = model.undo();
                break;
            case 8:
                undoNode = model.redo();
                break;
        }

        // The guarded section reloads the tree from the root and restores top-level expansion
        // without selection events reaching valueChanged.
        ignoreSelection = true;
        treeModel.nodeStructureChanged(mainFrame.data.projectFile);
        syncTreeExpansion();
        ignoreSelection = false;

        // selectNode fires valueChanged normally, refreshing the command states for the new node.
        if (undoNode != null) {
            selectNode(undoNode);
        }

        updateButtonStates();
        // Focus returns to the tree so its shortcuts keep working after a button or menu click.
        tree.requestFocus();
    }

    // TreeValueListener

    @Override
    public void onValueChanged(TreePath tp, Object newObject) {
        // A null value leaves nothing to apply; an unchanged label also ends below, so no no-op
        // rename lands in the undo history.
        if (newObject == null)
            return;

        BaseNode node = (BaseNode) tp.getLastPathComponent();
        String label = newObject.toString();
        if (label.equals(node.getLabel()))
            return;

        RenameNodeCommand command = new RenameNodeCommand(mainFrame, node, label);
        model.pushEdit(command);
        updateButtonStates();

        // After a rename the next row is selected, for example renaming row 3 of 10 selects row 4;
        // renaming the last row leaves the selection where it is.
        int row = tree.getRowForPath(tp);
        row++;
        if (row < tree.getRowCount()) {
            tree.setSelectionRow(row);
        }
    }

    // ===================== Node Refresh / Move =====================

    private void refreshNode(BaseNode node) {
        // Applied directly, outside the undo history, so undo cannot reverse it.
        node.reset();
    }

    /**
     * Receives drops from the tree; pairs involving other node types are ignored. The move goes
     * into the undo history, then the tree is reloaded, button states and expansion restored and
     * the dragged node reselected.
     */
    @Override
    public void moveNode(DragNode oDrag, DragNode oDrop) {
        if (!(oDrag instanceof BaseNode) || !(oDrop instanceof BaseNode))
            return;

        BaseNode drag = (BaseNode) oDrag;
        BaseNode drop = (BaseNode) oDrop;
        model.pushEdit(new DragNodeCommand(mainFrame, drag, drop));

        treeModel.nodeStructureChanged(mainFrame.data.projectFile);
        updateButtonStates();
        syncTreeExpansion();
        selectNode(drag);
    }

    /**
     * Builds root, parent, node, or root, node when the parent is the root, so the path holds at
     * most one level between the root and the node.
     */
    private void selectNode(TreeNode node) {
        TreePath channelPath = new TreePath(mainFrame.data.projectFile);
        if (node.getParent() != mainFrame.data.projectFile) {
            channelPath = channelPath.pathByAddingChild(node.getParent());
        }
        channelPath = channelPath.pathByAddingChild(node);
        tree.setSelectionPath(channelPath);
    }

    // ===================== Interface-Methoden =====================

    public void applyChanges() {
        // Hands the tab's result to the engine through its state dispatcher; the tree edits
        // themselves were already applied to the project file as they happened.
        mainFrame.engineState.dispatch(499, decryptString(""));
    }

    public void onLoadState() {
        // Restores each top-level node's expansion from its stored active2 flag when the state is
        // loaded.
        syncTreeExpansion();
        tree.requestFocus();
    }

    // Decodes the obfuscated string constants of this class (XOR with a five-value key).
    private static String decryptString(String text) {
        // Each character is XORed with one of five keys picked by its position modulo 5: positions
        // 0 and 5 use 5, position 1 uses 84, position 4 uses 38; applying it twice gives back the
        // input.
        char[] chars = text.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
