/*
 * Edits a tree rooted at rootNode: a DraggableTree sits beside a column of nine command buttons,
 * and each button is mirrored by a popup menu item and a keystroke on the tree. Every command
 * reaches actionPerformed as its index string and becomes an edit recorded in editHistory. The
 * model is then rebuilt, expansion is reapplied and the node returned by the edit is reselected.
 * The updatingTree flag mutes selection events during rebuilds, and the expanding flag keeps
 * programmatic expansion from writing selection state into nodes. Renames come back from the tree
 * model through onValueChanged.
 */
package com.obrebex.f.e.actions;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.view.tree.TreePopupListener;
import com.obrebex.ui.view.tree.dnd.DragNode;
import com.obrebex.ui.view.tree.dnd.DraggableTree;
import com.obrebex.ui.view.tree.dnd.NodeMoveListener;
import com.obrebex.ui.view.tree.edit.TreeValueListener;
import com.obrebex.ui.view.tree.edit.ValueChangingTreeModel;
import com.obrebex.sequencer.automation.BaseTreeNode;
import com.obrebex.sequencer.automation.GroupNode;
import com.obrebex.sequencer.automation.ModulationGroup;
import com.obrebex.undo.InsertItemEdit;
import com.obrebex.undo.MoveItemEdit;
import com.obrebex.undo.RemoveItemEdit;
import com.obrebex.undo.RenameEdit;
import com.obrebex.undo.ToggleEdit;
import com.obrebex.undo.UndoManager2;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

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
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeEditorPanel extends JPanel implements ActionListener, TreeExpansionListener, TreeSelectionListener, NodeMoveListener, TreeValueListener {

	/**
	 * Labels and tooltips are looked up in the locale of the application's strings.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
	private AppContext context;
	private GroupNode rootNode;
	private UndoManager2 editHistory;
	private JTree tree;
	private ValueChangingTreeModel treeModel;
	/**
	 * Indexed by command number 0 to 8. The same index is the action command, the input and action
	 * map key, and the switch case in actionPerformed. Index 4 is delete and 7 and 8 are undo and
	 * redo, which have their own enable rules.
	 */
	private JButton[] buttons = new JButton[9];
	private JPopupMenu popupMenu;
	private JMenuItem[] menuItems = new JMenuItem[9];
	/**
	 * Set while nodeStructureChanged rebuilds the tree, so that valueChanged ignores the selection
	 * events fired in between.
	 */
	private boolean updatingTree = false;
	/**
	 * Set during expandNodes so that treeExpanded and treeCollapsed leave the nodes' selected
	 * state alone.
	 */
	private boolean expanding = false;

	/**
	 * buildLayout has to run first because it creates the tree, buttons and menu items that
	 * updateUndoRedo and setSelectionRow use. Selecting row 0 (the visible root) fires
	 * valueChanged, which sets the initial button states.
	 */
	public TreeEditorPanel(AppContext context, GroupNode rootNode, UndoManager2 editHistory) {
		this.context = context;
		this.rootNode = rootNode;
		this.editHistory = editHistory;

		buildLayout();
		updateUndoRedo();

		tree.setSelectionRow(0);
	}

	public void focusTree() {
		tree.requestFocus();
	}

	/**
	 * The tree must exist before buildToolbar, which binds keystrokes in the tree's input map and
	 * installs the popup on it. expandNodes runs last, once the tree has rows.
	 */
	private void buildLayout() {
		setLayout(new BorderLayout(24, 12));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		buildTree();
		buildToolbar();

		JLabel helpText = new JLabel(bundle.getString(decode("")));
		add(helpText, BorderLayout.NORTH);

		expandNodes();
	}

	/**
	 * The panel is passed in as the model's value listener and as the tree's move listener, so
	 * renames arrive in onValueChanged and drops arrive in moveNode. Registering with
	 * ToolTipManager is what lets the renderer's per-node tooltips appear.
	 */
	private void buildTree() {
		TreeNodeRenderer renderer = new TreeNodeRenderer();
		treeModel = new ValueChangingTreeModel(this, rootNode);
		tree = new DraggableTree(treeModel, this, renderer);
		tree.setRootVisible(true);
		tree.getSelectionModel().addTreeSelectionListener(this);
		tree.addTreeExpansionListener(this);
		ToolTipManager.sharedInstance().registerComponent(tree);

		JScrollPane scrollPane = new JScrollPane(tree);
		SwingUtils.limitToPreferredSize(scrollPane);
		add(scrollPane, BorderLayout.CENTER);
	}

	private void buildToolbar() {
		boolean var = AppContext.debugEnabled;
		// All of the following arrays run in parallel by command number, so each must keep nine
		// entries in the same order.
		String[] buttonNames =
				{
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")), bundle.getString(decode("")), bundle.getString(decode("")), bundle.getString(decode("")) };

		String[] buttonTooltips =
				{
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")),
						bundle.getString(decode("")) };

		Icon[] buttonIcons =
				{
						IconCache.getIcon(decode("")),
						IconCache.getIcon(decode("")),
						IconCache.getIcon(decode("")),
						IconCache.getIcon(decode("")),
						IconCache.getIcon(decode("")),
						IconCache.getIcon(decode("")),
						IconCache.getIcon(decode("")),
						IconCache.getIcon(decode("")),
						IconCache.getIcon(decode("")) };

		// Entries 1, 4 and 6 are followed by a blank row in both columns and a separator in the
		// popup. This groups the commands as 0–1, 2–4, 5–6 and 7–8.
		boolean[] needSeparator = { false, true, false, false, true, false, true, false, false };

		String[] keys =
				{
						decode(""),
						decode(""),
						decode(""),
						decode(""),
						decode(""),
						decode(""),
						decode(""),
						decode(""),
						decode("") };

		// Enter edits, Ctrl+E resets, Ctrl+G adds a child, Ctrl+P adds a group, Delete deletes,
		// Ctrl+U and Ctrl+D move, and Ctrl+Z and Ctrl+R undo and redo. They are bound in the
		// tree's focused input map, so they act only while the tree has focus.
		KeyStroke[] keyStrokes =
				{
						KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
						KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK),
						KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK),
						KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK),
						KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
						KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK),
						KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK),
						KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK),
						KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK) };

		InputMap inputMap = tree.getInputMap();
		ActionMap actionMap = tree.getActionMap();

		popupMenu = new JPopupMenu();

		JPanel nameColumn = new JPanel(new GridLayout(0, 1, 6, 6));
		JPanel descriptionColumn = new JPanel(new GridLayout(0, 1, 6, 6));
		int i = 0;
		// With AppContext.debugEnabled false, each pass builds the button, keystroke binding, menu
		// item and description label for index i. After index 8 the loop falls through to install
		// the popup and exit.
		while (true) {
			if (i < buttonNames.length) {
				buttons[i] = new JButton(buttonNames[i], buttonIcons[i]);
				buttons[i].setToolTipText(buttonTooltips[i]);
				buttons[i].setActionCommand(Integer.toString(i));
				buttons[i].addActionListener(this);
				buttons[i].setHorizontalAlignment(SwingConstants.LEFT);
				if (var) break;
				if (i < buttonNames.length) {
					nameColumn.add(buttons[i]);
				}

				// The index string serves as both the input map key and the action map key.
				// CommandAction re-sends it as the action command, so a keystroke lands in the
				// same switch case as a click.
				inputMap.put(keyStrokes[i], Integer.toString(i));
				CommandAction commandAction = new CommandAction(this, Integer.toString(i));
				actionMap.put(Integer.toString(i), commandAction);

				menuItems[i] = new JMenuItem(buttonNames[i], buttonIcons[i]);
				menuItems[i].setToolTipText(buttonTooltips[i]);
				menuItems[i].setActionCommand(Integer.toString(i));
				menuItems[i].addActionListener(this);

				if (i < buttonNames.length) {
					popupMenu.add(menuItems[i]);
				}
				JLabel descriptionLabel = new JLabel(keys[i]);
				descriptionLabel.setForeground(new Color(0x333333));

				if (i < buttonNames.length) {
					descriptionColumn.add(descriptionLabel);
				}

				if (needSeparator[i]) {
					nameColumn.add(new JLabel());
					descriptionColumn.add(new JLabel());
					popupMenu.addSeparator();
				}

				i++;
				if (!var) continue;
			}

			TreePopupListener.install(tree, popupMenu);
			break;
		}

		// The toolbar sits in the NORTH slot of its holder, which keeps the grid rows at their
		// preferred height instead of stretching them down the panel's EAST side.
		JPanel toolbar = new JPanel(new BorderLayout(12, 12));
		toolbar.add(nameColumn, BorderLayout.WEST);
		toolbar.add(descriptionColumn, BorderLayout.CENTER);

		JPanel toolbarHolder = new JPanel(new BorderLayout());
		toolbarHolder.add(toolbar, BorderLayout.NORTH);

		add(toolbarHolder, BorderLayout.EAST);
	}

	/**
	 * Without a selection nothing happens. With AppContext.debugEnabled false, exactly one case
	 * runs. Add, delete, undo and redo replace selectedNode with the node the edit returns, while
	 * reset and the moves keep the current one. Case 0 returns at once because an in-place edit
	 * reports back later through onValueChanged.
	 */
	public void actionPerformed(ActionEvent e) {
		boolean var = AppContext.debugEnabled;
		if (tree.getSelectionPath() == null) return;
		BaseTreeNode selectedNode = (BaseTreeNode) tree.getSelectionPath().getLastPathComponent();

		switch (Integer.parseInt(e.getActionCommand())) {
		case 0:
			tree.startEditingAtPath(tree.getSelectionPath());
			return;
		case 1:
			resetNode(selectedNode);
			if (!var) break;
		case 2:
			selectedNode = addChild(selectedNode);
			if (!var) break;
		case 3:
			selectedNode = addGroup(selectedNode);
			if (!var) break;
		case 4:
			selectedNode = deleteNode(selectedNode);
			if (!var) break;
		case 5:
			moveUp(selectedNode);
			if (!var) break;
		case 6:
			moveDown(selectedNode);
			if (!var) break;
		case 7:
			selectedNode = editHistory.undo();
			if (!var) break;
		case 8:
			selectedNode = editHistory.redo();
			if (!var) break;
		default:
		}

		// nodeStructureChanged clears and changes the selection. updatingTree stops valueChanged
		// from resetting it to row 0 before the intended node is selected below.
		updatingTree = true;

		treeModel.nodeStructureChanged(rootNode);
		expandNodes();

		updatingTree = false;

		// A null node from the edit leaves the selection as the rebuild left it.
		if (selectedNode != null) {
			selectNodePath(selectedNode);
		}

		updateUndoRedo();
		// Selecting a path can expand its ancestors, so expansion is reapplied after the
		// selection.
		expandNodes();
		tree.requestFocus();
	}

	/**
	 * Called by the tree model when an in-place edit commits. A null value or an unchanged name
	 * records nothing, so the undo history only holds real renames. Afterwards the selection moves
	 * one row down, e.g. renaming row 3 selects row 4, unless row 3 is the last row.
	 */
	public void onValueChanged(TreePath path, Object value) {
		if (value == null) return;

		BaseTreeNode node = (BaseTreeNode) path.getLastPathComponent();
		String newName = value.toString();

		if (newName.equals(node.getNameText())) return;

		RenameEdit edit = new RenameEdit(context, node, newName);
		editHistory.doEdit(edit);

		updateUndoRedo();

		int row = tree.getRowForPath(path);

		row += 1;

		if (row < tree.getRowCount()) {
			tree.setSelectionRow(row);
		}
	}

	/**
	 * node.update() runs directly, with no edit recorded in editHistory.
	 */
	private void resetNode(BaseTreeNode node) {
		node.update();
	}

	/**
	 * The new GroupNode takes the root's velocity and range flags. The node returned by the
	 * recorded MoveItemEdit becomes the next selection.
	 */
	public BaseTreeNode addChild(BaseTreeNode node) {
		GroupNode groupNode = new GroupNode(context, rootNode.hasVelocityFlag(), rootNode.hasRangeFlag(), false);
		MoveItemEdit edit = new MoveItemEdit(context, node, groupNode);
		return editHistory.doEdit(edit);
	}

	/**
	 * Same pattern as addChild, but with a ModulationGroup recorded through an InsertItemEdit.
	 */
	public BaseTreeNode addGroup(BaseTreeNode node) {
		ModulationGroup group = new ModulationGroup(context, rootNode.hasVelocityFlag(), rootNode.hasRangeFlag());
		InsertItemEdit edit = new InsertItemEdit(context, node, group);
		return editHistory.doEdit(edit);
	}

	/**
	 * When getAllowsChildren2 is false, the node is returned unchanged and nothing is recorded.
	 * updateButtons applies the same test to the delete button.
	 */
	public BaseTreeNode deleteNode(BaseTreeNode node) {
		if (!node.getAllowsChildren2()) return node;

		RemoveItemEdit edit = new RemoveItemEdit(context, node);
		return editHistory.doEdit(edit);
	}

	/**
	 * moveUp and moveDown differ only in the ToggleEdit argument, 1 or 2.
	 */
	public void moveUp(BaseTreeNode node) {
		ToggleEdit edit = new ToggleEdit(context, node, 1);
		editHistory.doEdit(edit);
	}

	public void moveDown(BaseTreeNode node) {
		ToggleEdit edit = new ToggleEdit(context, node, 2);
		editHistory.doEdit(edit);
	}

	/**
	 * Called after a drag and drop. Drops where either node is not a BaseTreeNode are ignored. No
	 * edit is recorded here: the method only rebuilds the view, reselects the dragged node and
	 * refreshes undo/redo.
	 */
	public void moveNode(DragNode sourceNode, DragNode targetNode) {
		if (!(sourceNode instanceof BaseTreeNode && targetNode instanceof BaseTreeNode)) {
			return;
		}

		BaseTreeNode source = (BaseTreeNode) sourceNode;

		updatingTree = true;

		treeModel.nodeStructureChanged(rootNode);
		expandNodes();

		updatingTree = false;

		if (sourceNode != null) {
			selectNodePath(source);
		}

		updateUndoRedo();
		expandNodes();
	}

	/**
	 * An empty selection is replaced by row 0. That setSelectionRow re-enters this method before
	 * updateButtons runs here.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		if (updatingTree) return;

		if (tree.getSelectionPath() == null) {
			tree.setSelectionRow(0);
		}
		updateButtons();
	}

	/**
	 * Walks parents from node up to rootNode and then reverses the list into a root-first
	 * TreePath. If a null parent is reached first, the method returns without selecting anything
	 * (with AppContext.debugEnabled false).
	 */
	private void selectNodePath(TreeNode node) {
		boolean var = AppContext.debugEnabled;
		Vector<TreeNode> nodePath = new Vector<TreeNode>();
		TreeNode treeNode = node;

		// collect the nodes from the given one up to the root
		while (true) {
			if (treeNode == rootNode) {
				nodePath.add(rootNode);
				break;
			} else {
				nodePath.add(treeNode);
				treeNode = treeNode.getParent();
			}

			if (treeNode != null) continue;

			if (!var) return;
			break;
		}

		TreeNode[] selectedNodePath = new TreeNode[nodePath.size()];

		// Reverses the collected list, e.g. [leaf, group, root] of size 3: i=2 puts root in slot
		// 0, i=1 puts group in slot 1 and i=0 puts leaf in slot 2.
		for (int i = selectedNodePath.length - 1; i >= 0; i--) {
			selectedNodePath[selectedNodePath.length - 1 - i] = nodePath.elementAt(i);

			if (var) return;

			if (var) break;
		}

		TreePath path = new TreePath(selectedNodePath);
		tree.setSelectionPath(path);
		updateButtons();
	}

	/**
	 * Commands 1 to 6 (i < 9 - 2) follow whether anything is selected. Command 0 is never
	 * disabled, and 7 and 8 belong to updateUndoRedo. Delete (4) is then narrowed to nodes whose
	 * getAllowsChildren2 is true.
	 */
	private void updateButtons() {
		boolean var = AppContext.debugEnabled;
		boolean selectionMade = tree.getSelectionCount() != 0;

		int i = 1;
		do {
			if (!(i < buttons.length - 2)) {
				break;
			}
			buttons[i].setEnabled(selectionMade);
			menuItems[i].setEnabled(selectionMade);
			i++;
			if (var) return;
			if (var) break;
		} while (true);

		if (selectionMade) {
			TreePath path = tree.getSelectionPath();
			BaseTreeNode node = (BaseTreeNode) path.getLastPathComponent();

			buttons[4].setEnabled(node.getAllowsChildren2());
			menuItems[4].setEnabled(node.getAllowsChildren2());
		}
	}

	/**
	 * Tooltips show the pending undo and redo names, and the enabled state follows canUndo and
	 * canRedo. It is called after every change to the history.
	 */
	public void updateUndoRedo() {
		boolean var = AppContext.debugEnabled;
		buttons[7].setToolTipText(editHistory.getUndoName());
		buttons[7].setEnabled(editHistory.canUndo());

		buttons[8].setToolTipText(editHistory.getRedoName());
		buttons[8].setEnabled(editHistory.canRedo());

		menuItems[7].setToolTipText(editHistory.getUndoName());
		menuItems[7].setEnabled(editHistory.canUndo());

		menuItems[8].setToolTipText(editHistory.getRedoName());
		menuItems[8].setEnabled(editHistory.canRedo());

		if (AppContext.debugEnabled)
			AppContext.debugEnabled = !var;
	}

	/**
	 * getRowCount is re-read on each pass because expanding a row adds rows below it. Nodes whose
	 * isLeaf2 is true are expanded and all others are collapsed.
	 */
	public void expandNodes() {
		boolean var = AppContext.debugEnabled;

		expanding = true;

		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath path = tree.getPathForRow(i);
			BaseTreeNode node = (BaseTreeNode) path.getLastPathComponent();

			if (var) return;

			if (node.isLeaf2()) {
				tree.expandPath(path);
				if (var) {
					tree.collapsePath(path);
				}
			} else {
				tree.collapsePath(path);
			}

			if (var) break;
		}

		expanding = false;
	}

	/**
	 * A user expansion marks the node selected and a collapse (treeCollapsed) unmarks it, so the
	 * nodes carry the expansion state.
	 */
	public void treeExpanded(TreeExpansionEvent e) {
		if (expanding) return;
		TreePath path = e.getPath();
		if (path.getLastPathComponent() instanceof BaseTreeNode) {
			((BaseTreeNode) path.getLastPathComponent()).setSelected(true);
		}
	}

	public void treeCollapsed(TreeExpansionEvent e) {
		if (expanding) return;
		TreePath path = e.getPath();
		if (path.getLastPathComponent() instanceof BaseTreeNode) {
			((BaseTreeNode) path.getLastPathComponent()).setSelected(false);
		}
	}

	// XORs each character with a repeating five-value key
	private static String decode(String input) {
		// XOR is its own inverse, so decoding twice restores the input. Position 6 uses key 9
		// because 6 % 5 is 1.
		char[] chars = input.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			char key;
			switch (i % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 27;
				break;
			case 3:
				key = 22;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
