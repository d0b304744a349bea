/*
 * Shows the songStore's tree of VolumeNode items with nine editing commands. Each command is
 * offered as a button, a popup menu item and a key binding, and all three share the command's
 * index as their action command. actionPerformed maps the index to a command run through
 * songStore, which keeps undo and redo history. It then rebuilds the tree view, restores expansion
 * from each node's enabled flag, reselects a node and refreshes the undo and redo controls. The
 * expanding and updating flags keep listener callbacks from acting while the panel changes the
 * tree itself.
 */
package com.obrebex.gui.options;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.node.ExportDialog;
import com.obrebex.node.TreeItem;
import com.obrebex.node.VolumeNode;
import com.obrebex.model.node.commands.AddNodeCommand;
import com.obrebex.model.node.commands.CutNodeCommand;
import com.obrebex.model.node.commands.DeleteNodeCommand;
import com.obrebex.model.node.commands.MoveNodeCommand;
import com.obrebex.model.node.commands.MoveNodesCommand;
import com.obrebex.model.node.commands.RenameNodeCommand;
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
import java.awt.event.InputEvent;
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
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ProgramTreePanel extends JPanel implements ActionListener, TreeExpansionListener, TreeSelectionListener, NodeMoveListener, TreeValueListener {
	private ResourceBundle bundle;
	private AppContext context;
	private VolumeNode rootNode;
	private JTree tree;
	private ValueChangingTreeModel treeModel;
	/**
	 * Indexed by command number, which is the same index used as the action command string.
	 */
	private JButton[] buttons = new JButton[9];
	private JPopupMenu popupMenu;
	private JMenuItem[] menuItems = new JMenuItem[9];

	/**
	 * True while the panel rebuilds the model, so valueChanged ignores the selection events this
	 * causes.
	 */
	private boolean updating = false;
	/**
	 * True while refreshExpansion drives expansion, so the expansion listeners do not write that
	 * state back into the nodes.
	 */
	private boolean expanding = false;

	public ProgramTreePanel(AppContext context) {
		super();
		bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		this.context = context;
		rootNode = context.data.effects.songStore.getRoot();
		// Must run before updateActions, because updateActions reads the buttons and menu items
		// created here.
		layoutComponents();
		updateActions();
		// Row 0 is the root, so the panel opens with a selection and the buttons start out
		// enabled.
		tree.setSelectionRow(0);
		if (AppContext.debugEnabled) {
			OptionsPanel.mode++;
		}
	}

	private void layoutComponents() {
		setLayout(new BorderLayout(24, 12));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// The tree is created before the buttons because createButtons puts the key bindings into
		// the tree's input and action maps.
		createTree();
		createButtons();
		add(new JLabel(bundle.getString(decode(""))), BorderLayout.NORTH);
		refreshExpansion();
	}

	private void createTree() {
		OptionsTreeCellRenderer renderer = new OptionsTreeCellRenderer();

		renderer.setLeafIcon(IconCache.getIcon(decode("")));
		renderer.setOpenIcon(IconCache.getIcon(decode("")));
		renderer.setClosedIcon(IconCache.getIcon(decode("")));

		// The model reports in-place edits back through onValueChanged.
		treeModel = new ValueChangingTreeModel(this, rootNode);
		tree = new DraggableTree(treeModel, this, renderer);
		tree.getSelectionModel().addTreeSelectionListener(this);
		tree.addTreeExpansionListener(this);

		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	private void createButtons() {
		int mode = OptionsPanel.mode;
		// The arrays below run in parallel, and position i describes command i in each of them.
		String[] buttonText = {
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode(""))};

		String[] toolTipText = {
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				bundle.getString(decode(""))};

		Icon[] icons = {
				IconCache.getIcon(decode("")),
				IconCache.getIcon(decode("")),
				IconCache.getIcon(decode("")),
				IconCache.getIcon(decode("")),
				IconCache.getIcon(decode("")),
				IconCache.getIcon(decode("")),
				IconCache.getIcon(decode("")),
				IconCache.getIcon(decode("")),
				IconCache.getIcon(decode(""))
		};

		// A true entry adds a spacer after that command. Here that is after commands 1, 4 and 6 in
		// the button column, the shortcut column and the popup menu.
		boolean[] doSeparator = {
				false, true, false, false, true, false, true, false, false
		};

		String[] description = {
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode("")
		};

		// Enter, Delete and Ctrl-letter keys bound to commands 0 to 8 in order.
		KeyStroke[] keyStrokes = {
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
				KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK)
		};

		InputMap im = tree.getInputMap();
		ActionMap am = tree.getActionMap();
		popupMenu = new JPopupMenu();

		JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 6, 6));
		JPanel shortcutPanel = new JPanel(new GridLayout(0, 1, 6, 6));

		for (int i = 0; i < buttonText.length; i++) {
			buttons[i] = new JButton(buttonText[i], icons[i]);
			buttons[i].setToolTipText(toolTipText[i]);
			buttons[i].setActionCommand(Integer.toString(i));
			buttons[i].addActionListener(this);
			buttons[i].setHorizontalAlignment(SwingConstants.LEFT);
			buttonPanel.add(buttons[i]);
			im.put(keyStrokes[i], Integer.toString(i));
			// The action re-sends the key event with command i, so a key press runs the same
			// actionPerformed branch as the button.
			CommandAction action = new CommandAction(this, Integer.toString(i));
			am.put(Integer.toString(i), action);
			menuItems[i] = new JMenuItem(buttonText[i], icons[i]);
			menuItems[i].setToolTipText(toolTipText[i]);
			menuItems[i].setActionCommand(Integer.toString(i));
			menuItems[i].addActionListener(this);
			popupMenu.add(menuItems[i]);
			JLabel label = new JLabel(description[i]);
			// Shortcut descriptions are drawn in dark grey beside the buttons.
			label.setForeground(new Color(0x333333));
			shortcutPanel.add(label);
			if (mode != 0) break;

			if (doSeparator[i]) {
				buttonPanel.add(new JLabel());
				shortcutPanel.add(new JLabel());
				popupMenu.addSeparator();
			}
		}

		if (mode == 0) {
			TreePopupListener.install(tree, popupMenu);
		}

		JPanel infoPanel = new JPanel(new BorderLayout(12, 12));
		infoPanel.add(buttonPanel, BorderLayout.WEST);
		infoPanel.add(shortcutPanel, BorderLayout.CENTER);

		JPanel buttonContainer = new JPanel(new BorderLayout());
		buttonContainer.add(infoPanel, BorderLayout.NORTH);

		add(buttonContainer, BorderLayout.EAST);
	}

	public void actionPerformed(ActionEvent event) {
		int mode = OptionsPanel.mode;
		// Commands need a selected node, so without a selection nothing happens.
		if (tree.getSelectionPath() == null) return;
		VolumeNode currentNode = (VolumeNode)tree.getSelectionPath().getLastPathComponent();

		// the cases fall through into each other only while mode is set
		switch (Integer.parseInt(event.getActionCommand())) {
			case 0:
				// Starts in-place editing and returns at once, skipping the refresh below. The new
				// name arrives later through onValueChanged.
				tree.startEditingAtPath(tree.getSelectionPath());
				return;
			case 1:
				showProperties(currentNode);
				if (mode == 0) break;
			case 2:
				// Add, cut, delete, undo and redo each replace currentNode with the node songStore
				// returns, and that node is selected afterwards. Properties and the moves keep the
				// node that was selected.
				currentNode = addNode(currentNode);
				if (mode == 0) break;
			case 3:
				currentNode = cutNode(currentNode);
				if (mode == 0) break;
			case 4:
				currentNode = deleteNode(currentNode);
				if (mode == 0) break;
			case 5:
				moveUp(currentNode);
				if (mode == 0) break;
			case 6:
				moveDown(currentNode);
				if (mode == 0) break;
			case 7:
				currentNode = (VolumeNode) context.data.effects.songStore.undo();
				if (mode == 0) break;
			case 8:
				currentNode = (VolumeNode) context.data.effects.songStore.redo();
				break;
		}

		updating = true;

		// A structure change on the root resets the JTree's view of the whole tree, so expansion
		// is restored right after it.
		treeModel.nodeStructureChanged(rootNode);
		refreshExpansion();

		updating = false;

		if (currentNode != null) {
			// JTree expands the ancestors of a selected path by default, which can change
			// expansion. That is why refreshExpansion runs a second time below.
			selectNode(currentNode);
		}
		// Commands change the history, so the undo and redo tooltips and enabled states are
		// refreshed after every command.
		updateActions();
		refreshExpansion();
		tree.requestFocus();
	}

	public void onValueChanged(final TreePath treePath, final Object newValue) {
		// A null or unchanged name returns early, so no empty rename enters the undo history.
		if (newValue == null) return;
		VolumeNode currentNode = (VolumeNode)treePath.getLastPathComponent();
		String newName = newValue.toString();
		if (newName.equals(currentNode.getTitle())) return;

		RenameNodeCommand command = new RenameNodeCommand(context, currentNode, newName);
		context.data.effects.songStore.execute(command);
		updateActions();
		// Moves the selection to the next row after a rename when there is one: renaming row 2 of
		// 5 selects row 3.
		int targetRow = tree.getRowForPath(treePath) + 1;
		if (targetRow < tree.getRowCount())
			tree.setSelectionRow(targetRow);
	}

	private void showProperties(VolumeNode targetNode) {
		new ExportDialog(context, targetNode);
	}

	public VolumeNode addNode(VolumeNode targetNode) {
		return  (VolumeNode) context.data.effects.songStore.execute(new AddNodeCommand(context, targetNode));
	}

	public VolumeNode cutNode(VolumeNode targetNode) {
		return  (VolumeNode) context.data.effects.songStore.execute(new CutNodeCommand(context, targetNode));
	}

	public VolumeNode deleteNode(VolumeNode targetNode) {
		// A node that cannot be removed comes back unchanged, with no command recorded, so it
		// stays selected.
		if (!targetNode.isRemovable()) return targetNode;
		return  (VolumeNode) context.data.effects.songStore.execute(new DeleteNodeCommand(context, targetNode));
	}

	public void moveUp(VolumeNode targetNode) {
		// moveUp and moveDown differ only in the second argument they pass to MoveNodeCommand.
		context.data.effects.songStore.execute(new MoveNodeCommand(context, targetNode, 1));
	}

	public void moveDown(VolumeNode targetNode) {
		context.data.effects.songStore.execute(new MoveNodeCommand(context, targetNode, 2));
	}

	public void moveNode(DragNode targetNode, DragNode destinationNode) {
		// Drops are ignored unless both the dragged node and the destination are TreeItem nodes.
		if (!(targetNode instanceof TreeItem) || !(destinationNode instanceof TreeItem)) return;
		TreeItem target = ((TreeItem)targetNode);
		TreeItem destination = ((TreeItem)destinationNode);
		context.data.effects.songStore.execute(new MoveNodesCommand(context, target, destination));
		// Repeats the refresh sequence from actionPerformed after the drop command.
		updating = true;
		treeModel.nodeStructureChanged(rootNode);
		refreshExpansion();
		updating = false;
		if (targetNode != null)
			selectNode(target);
		updateActions();
		refreshExpansion();
	}

	public void valueChanged(TreeSelectionEvent event) {
		if (updating) return;
		// When a selection is cleared, the root is selected again. That call triggers this
		// listener again through the selection model.
		if (tree.getSelectionPath() == null)
			tree.setSelectionRow(0);
		updateButtonStates();
	}

	/**
	 * Builds a root-first TreePath by walking parent links from the node up to rootNode. For root
	 * > A > B, the vector holds [B, A, root] and the array becomes [root, A, B]. The node must
	 * descend from rootNode, because the walk stops only when it reaches it.
	 */
	private void selectNode(TreeNode aNode) {
		int mode = OptionsPanel.mode;
		Vector<TreeNode> nodes = new Vector<TreeNode>();

		TreeNode currentNode = aNode;
		while (true) {
			if (currentNode == rootNode) {
				nodes.add(rootNode);
				break;
			}
			nodes.add(currentNode);
			currentNode = currentNode.getParent();
			if (mode != 0) break;
		}

		TreeNode[] nodeArray = new TreeNode[nodes.size()];
		for (int i = nodeArray.length - 1; i >= 0; i--) {
			nodeArray[nodeArray.length - 1 - i] = (TreeNode)nodes.elementAt(i);
			if (mode != 0) return;
		}
		tree.setSelectionPath(new TreePath(nodeArray));

		updateButtonStates();
	}

	private void updateButtonStates() {
		int mode = OptionsPanel.mode;
		boolean enabled = (tree.getSelectionCount() != 0);
		// Covers commands 1 to 6 and follows only whether anything is selected. Command 0 is not
		// changed here, and commands 7 and 8 (undo and redo) are set by updateActions.
		for (int i = 1; i < buttons.length - 2; i++) {
			buttons[i].setEnabled(enabled);
			menuItems[i].setEnabled(enabled);
			if (mode != 0) return;
		}
		if (enabled) {
			VolumeNode thisNode = (VolumeNode)tree.getSelectionPath().getLastPathComponent();
			// Delete is further limited to nodes that report themselves removable.
			buttons[4].setEnabled(thisNode.isRemovable());
			menuItems[4].setEnabled(thisNode.isRemovable());
		}
	}

	public void updateActions() {
		int mode = OptionsPanel.mode;
		// Tooltips show songStore's names for the next undo and redo steps.
		buttons[7].setToolTipText(context.data.effects.songStore.getUndoName());
		buttons[7].setEnabled(context.data.effects.songStore.canUndo());
		buttons[8].setToolTipText(context.data.effects.songStore.getRedoName());
		buttons[8].setEnabled(context.data.effects.songStore.canRedo());
		menuItems[7].setToolTipText(context.data.effects.songStore.getUndoName());
		menuItems[7].setEnabled(context.data.effects.songStore.canUndo());
		menuItems[8].setToolTipText(context.data.effects.songStore.getRedoName());
		menuItems[8].setEnabled(context.data.effects.songStore.canRedo());
		if (mode != 0) {
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
	}

	public void refreshExpansion() {
		int mode = OptionsPanel.mode;
		expanding = true;
		// getRowCount is read again on every pass, so rows added when a path expands are visited
		// in the same loop. This lets nested expansion be restored in one call.
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath path = tree.getPathForRow(i);
			VolumeNode node = (VolumeNode)path.getLastPathComponent();
			if (mode != 0) return;

			// A node's enabled flag holds its remembered expansion state: true expands it and
			// false collapses it.
			if (node.isEnabled()) {
				tree.expandPath(path);
				if (mode != 0) {
					tree.collapsePath(path);
				}
			}
			else {
				tree.collapsePath(path);
			}
		}
		expanding = false;
	}

	public void treeExpanded(TreeExpansionEvent event) {
		// Expansion done by refreshExpansion is ignored. Only user expansion is stored in the
		// node's enabled flag, so refreshExpansion can restore it after a rebuild.
		if (expanding) return;

		TreePath path = event.getPath();
		if (path.getLastPathComponent() instanceof VolumeNode) {
			((VolumeNode)path.getLastPathComponent()).setEnabled(true);
		}
	}

	public void treeCollapsed(TreeExpansionEvent event) {
		// Collapses done by refreshExpansion are ignored. A user collapse clears the node's
		// enabled flag, so the node stays collapsed after the next rebuild.
		if (expanding) return;

		TreePath path = event.getPath();
		if (path.getLastPathComponent() instanceof VolumeNode) {
			((VolumeNode)path.getLastPathComponent()).setEnabled(false);
		}
	}

	/**
	 * Same scheme as the decode in the settings table model but with its own five-key cycle: each
	 * character is XORed with the key for its index modulo 5.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		boolean checkEnd = length != 1;

		while (true) {
			if (checkEnd && index >= length) {
				return new String(chars);
			}
			int key;
			switch (index % 5) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 3;
					break;
				default:
					key = 120;
			}

			chars[index] = (char) (chars[index] ^ key);
			index++;
			checkEnd = true;
		}
	}
}
