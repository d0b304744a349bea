/*
 * Swing panel that shows a tree of automation nodes rooted at a given GroupNode and edits it from
 * side buttons, a popup menu and key bindings that share one numeric command index from 0 to 8.
 * Each command arrives in actionPerformed and runs one node operation or an undo or redo step on
 * the context's undo manager. It then rebuilds the tree model from the root, reapplies expansion
 * and reselects the affected node. The structureChanging and expandingAll flags are raised around
 * those rebuilds so the selection and expansion listeners ignore events the panel causes itself.
 * buildLayout must run before updateMemoryLabels and updateButtonStates, which index into the
 * arrays it fills.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.GroupNode;
import com.obrebex.sequencer.automation.ModulationGroup;
import com.obrebex.sequencer.automation.nodes.TreeNodeInterface;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.view.tree.TreePopupListener;
import com.obrebex.ui.view.tree.dnd.DragNode;
import com.obrebex.ui.view.tree.dnd.DraggableTree;
import com.obrebex.ui.view.tree.dnd.NodeMoveListener;
import com.obrebex.ui.view.tree.edit.TreeValueListener;
import com.obrebex.ui.view.tree.edit.ValueChangingTreeModel;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as its own listener for commands, expansion, selection, drag moves and in-place renames, so
 * each of these sources of change ends in this class.
 */
public class MemoryTreePanel extends JPanel implements ActionListener, TreeExpansionListener, TreeSelectionListener, NodeMoveListener, TreeValueListener {
	private ResourceBundle bundle;
	/**
	 * Supplies the undo manager reached through memory.history, which is read on every undo, redo
	 * and label refresh.
	 */
	private AppContext sequence;
	/**
	 * Root of the displayed tree; structure refreshes restart from it, and new groups copy its
	 * config and owner.
	 */
	private GroupNode rootNode;
	private JTree tree;
	private ValueChangingTreeModel treeModel;
	/**
	 * Nine entries indexed by command number; 7 and 8 are built but never placed in a panel, yet
	 * their enabled state and tooltips are still kept up to date.
	 */
	private JButton[] buttons;
	private JPopupMenu popupMenu;
	private JMenuItem[] menuItems;
	/**
	 * True only while the panel itself rebuilds the model, so valueChanged skips the selection
	 * events that the rebuild fires.
	 */
	private boolean structureChanging;
	/**
	 * True only inside restoreExpansion, so programmatic expand and collapse calls do not reach
	 * the nodes through treeExpanded and treeCollapsed.
	 */
	private boolean expandingAll;

	public MemoryTreePanel(AppContext context, GroupNode root) {
		this.buttons = new JButton[9];
		this.menuItems = new JMenuItem[9];
		this.structureChanging = false;
		this.expandingAll = false;
		// The bundle uses the locale of the application's shared strings, so labels follow that
		// language rather than the JVM default.
		this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		this.sequence = context;
		this.rootNode = root;
		this.buildLayout();
		// Needs the buttons and menu items created in buildLayout, since it writes the undo and
		// redo entries.
		this.updateMemoryLabels();
		// Row 0 is the root because the root is visible; selecting it fires valueChanged, which
		// sets the initial button states.
		this.tree.setSelectionRow(0);
	}

	public void focusTree() {
		this.tree.requestFocus();
	}

	private void buildLayout() {
		this.setLayout(new BorderLayout(24, 12));
		this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		this.buildTree();
		this.buildButtons();
		this.add(new JLabel(this.bundle.getString(decode(""))), decode(""));
		// Runs after the tree is added so the first rows get the same expansion as after later
		// edits.
		this.restoreExpansion();
	}

	private void buildTree() {
		TreeNodeRenderer renderer = new TreeNodeRenderer();
		// The panel is passed as the TreeValueListener, the interface that declares
		// onValueChanged.
		this.treeModel = new ValueChangingTreeModel(this, this.rootNode);
		// The draggable tree takes the panel as its NodeMoveListener, the interface behind
		// moveNode.
		this.tree = new DraggableTree(this.treeModel, this, renderer);
		this.tree.setRootVisible(true);
		this.tree.getSelectionModel().addTreeSelectionListener(this);
		this.tree.addTreeExpansionListener(this);
		// A JTree shows tooltips only after it is registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this.tree);
		JScrollPane scrollPane = new JScrollPane(this.tree);
		SwingUtils.limitToPreferredSize(scrollPane);
		this.add(scrollPane, decode(""));
	}

	private void buildButtons() {
		String[] labels = new String[]{this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode(""))};
		String[] toolTips = new String[]{this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode("")), this.bundle.getString(decode(""))};
		Icon[] icons = new Icon[]{IconCache.getIcon(decode("")), IconCache.getIcon(decode("")), IconCache.getIcon(decode("")), IconCache.getIcon(decode("")), IconCache.getIcon(decode("")), IconCache.getIcon(decode("")), IconCache.getIcon(decode("")), IconCache.getIcon(decode("")), IconCache.getIcon(decode(""))};
		// Separators follow commands 1, 4 and 6.
		boolean[] separatorAfter = new boolean[]{false, true, false, false, true, false, true, false, false};
		String[] shortcutTexts = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
		// Key codes 10 and 127 with no modifier are Enter and Delete; the rest use modifier 2, the
		// Ctrl mask, with letter codes E, G, P, U, D, Z and R, in the same order as the labels.
		KeyStroke[] keyStrokes = new KeyStroke[]{KeyStroke.getKeyStroke(10, 0), KeyStroke.getKeyStroke(69, 2), KeyStroke.getKeyStroke(71, 2), KeyStroke.getKeyStroke(80, 2), KeyStroke.getKeyStroke(127, 0), KeyStroke.getKeyStroke(85, 2), KeyStroke.getKeyStroke(68, 2), KeyStroke.getKeyStroke(90, 2), KeyStroke.getKeyStroke(82, 2)};
		InputMap inputMap = this.tree.getInputMap();
		ActionMap actionMap = this.tree.getActionMap();
		this.popupMenu = new JPopupMenu();
		JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 6, 6));
		JPanel shortcutPanel = new JPanel(new GridLayout(0, 1, 6, 6));

		// With the AbstractTablePanel2 flag false, the loop builds all nine commands and then
		// installs the popup once; with it true, it stops right after creating the first button.
		boolean loopBreak = AbstractTablePanel2.loopBreak;
		int index = 0;
		while (true) {
			if (index < labels.length) {
				this.buttons[index] = new JButton(labels[index], icons[index]);
				this.buttons[index].setToolTipText(toolTips[index]);
				// The index serves as action command, input-map key and action-map key, which is
				// how actionPerformed tells the commands apart.
				this.buttons[index].setActionCommand(Integer.toString(index));
				this.buttons[index].addActionListener(this);
				// 2 is SwingConstants.LEFT.
				this.buttons[index].setHorizontalAlignment(2);
				if (loopBreak) {
					break;
				}

				// the last two actions are reachable only by key and are not shown
				if (index < labels.length - 2) {
					buttonPanel.add(this.buttons[index]);
				}

				// Bound in the tree's default input map, so the keys act only while the tree has
				// focus.
				inputMap.put(keyStrokes[index], Integer.toString(index));
				CommandAction action = new CommandAction(this, Integer.toString(index));
				actionMap.put(Integer.toString(index), action);
				this.menuItems[index] = new JMenuItem(labels[index], icons[index]);
				this.menuItems[index].setToolTipText(toolTips[index]);
				this.menuItems[index].setActionCommand(Integer.toString(index));
				this.menuItems[index].addActionListener(this);
				if (index < labels.length - 2) {
					this.popupMenu.add(this.menuItems[index]);
				}

				JLabel shortcutLabel = new JLabel(shortcutTexts[index]);
				// 0x333333, a dark grey, so shortcut texts stand apart from button text.
				shortcutLabel.setForeground(new Color(3355443));
				if (index < labels.length - 2) {
					shortcutPanel.add(shortcutLabel);
				}

				if (separatorAfter[index]) {
					// An empty label takes one grid cell in each column so buttons and their
					// shortcut texts stay on the same rows.
					buttonPanel.add(new JLabel());
					shortcutPanel.add(new JLabel());
					this.popupMenu.addSeparator();
				}

				++index;
				if (!loopBreak) {
					continue;
				}
			}

			// Reached once, after index passes the last command.
			TreePopupListener.install(this.tree, this.popupMenu);
			break;
		}

		JPanel sidePanel = new JPanel(new BorderLayout(12, 12));
		sidePanel.add(buttonPanel, decode(""));
		sidePanel.add(shortcutPanel, decode(""));
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(sidePanel, decode(""));
		this.add(wrapperPanel, decode(""));
	}

	/**
	 * Commands are ignored with nothing selected; otherwise the target is the selected node.
	 */
	public void actionPerformed(ActionEvent event) {
		boolean loopBreak = AbstractTablePanel2.loopBreak;
		if (this.tree.getSelectionPath() == null) {
			return;
		}

		TreeNodeInterface node = (TreeNodeInterface)this.tree.getSelectionPath().getLastPathComponent();
		// The labelled blocks act as a jump table: with the AbstractTablePanel2 flag false, case 2
		// leaves the switch and runs addChildNode, case 3 lands on addFolderNode, 4 on
		// getNodeOrParent, 5 on copyNode and 6 on pasteNode, and each then jumps past the refresh
		// block to the rebuild steps.
		refresh: {
			paste: {
				copy: {
					findParent: {
						addFolder: {
							switch(Integer.parseInt(event.getActionCommand())) {
							case 0:
								// Command 0 only starts in-place editing and skips the rebuild;
								// the new name comes back through onValueChanged.
								this.tree.startEditingAtPath(this.tree.getSelectionPath());
								return;
							case 1:
								this.clearNode(node);
								if (loopBreak) {
									break;
								}

								break refresh;
							case 2:
								break;
							case 3:
								break addFolder;
							case 4:
								break findParent;
							case 5:
								break copy;
							case 6:
								break paste;
							case 7:
								// Undo and redo leave node unchanged, so the selection returns to
								// the same node afterwards.
								this.sequence.memory.history.undoManager.undo();
								break refresh;
							case 8:
								this.sequence.memory.history.undoManager.redo();
								break refresh;
							default:
								break refresh;
							}

							node = this.addChildNode(node);
							if (!loopBreak) {
								break refresh;
							}
						}

						node = this.addFolderNode(node);
						if (!loopBreak) {
							break refresh;
						}
					}

					node = this.getNodeOrParent(node);
					if (!loopBreak) {
						break refresh;
					}
				}

				this.copyNode(node);
				if (!loopBreak) {
					break refresh;
				}
			}

			this.pasteNode(node);
		}

		// The flag is raised around the rebuild so the selection events it may cause do not reset
		// the selection to row 0 or recompute buttons midway.
		this.structureChanging = true;
		this.treeModel.nodeStructureChanged(this.rootNode);
		this.restoreExpansion();
		this.structureChanging = false;
		// node holds the handler's return value, so after an add the new group is the one
		// selected.
		if (node != null) {
			this.selectNode((TreeNode)node);
		}

		this.updateMemoryLabels();
		// Expansion is applied again after the selection change, which can expand the path to the
		// selected node.
		this.restoreExpansion();
		this.tree.requestFocus();
	}

	/**
	 * Null values and names equal to the current name text are dropped, so ending an edit without
	 * a change does nothing.
	 */
	public void onValueChanged(TreePath path, Object value) {
		if (value == null) {
			return;
		} else {
			TreeNodeInterface node = (TreeNodeInterface)path.getLastPathComponent();
			if (value.toString().equals(node.getNameText())) {
				return;
			} else {
				node.setName(value.toString());
				// Moves the selection one row down; for example a rename on row 3 of 5 rows
				// selects row 4, while on the last row the selection stays.
				int row = this.tree.getRowForPath(path);
				++row;
				if (row < this.tree.getRowCount()) {
					this.tree.setSelectionRow(row);
				}

			}
		}
	}

	private void clearNode(TreeNodeInterface node) {
		node.update();
	}

	public TreeNodeInterface addChildNode(TreeNodeInterface node) {
		// The new group reuses the root's config and owner; the selected node is then given it as
		// parent, and the group is returned for selection.
		GroupNode group = new GroupNode(this.sequence, this.rootNode.getConfig(), this.rootNode.getOwner(), false);
		node.setParent(group);
		return group;
	}

	public TreeNodeInterface addFolderNode(TreeNodeInterface node) {
		ModulationGroup group = new ModulationGroup(this.sequence, this.rootNode.getConfig(), this.rootNode.getOwner());
		node.setParent(group);
		return group;
	}

	public TreeNodeInterface getNodeOrParent(TreeNodeInterface node) {
		// Returns the node itself when it allows no children; otherwise returns its getChildAt2
		// result.
		return !node.getAllowsChildren2() ? node : node.getChildAt2();
	}

	public void copyNode(TreeNodeInterface node) {
		node.select();
	}

	public void pasteNode(TreeNodeInterface node) {
		node.deselect();
	}

	/**
	 * Runs the same rebuild steps as actionPerformed: it refreshes from the root, reapplies
	 * expansion and selects the dragged node.
	 */
	public void moveNode(DragNode source, DragNode target) {
		if (!(source instanceof TreeNodeInterface) || !(target instanceof TreeNodeInterface)) {
			return;
		}

		TreeNodeInterface movedNode = (TreeNodeInterface)source;
		TreeNodeInterface targetNode = (TreeNodeInterface)target;
		this.structureChanging = true;
		this.treeModel.nodeStructureChanged(this.rootNode);
		this.restoreExpansion();
		this.structureChanging = false;
		if (source != null) {
			this.selectNode((TreeNode)movedNode);
		}

		this.updateMemoryLabels();
		this.restoreExpansion();
	}

	public void valueChanged(TreeSelectionEvent event) {
		if (this.structureChanging) {
			return;
		} else {
			if (this.tree.getSelectionPath() == null) {
				// An empty selection falls back to the root row so commands have a target.
				this.tree.setSelectionRow(0);
			}

			this.updateButtonStates();
		}
	}

	/**
	 * Builds the root-first path that TreePath needs. For node C under B under root R, the walk
	 * collects C, B, R and the copy loop writes them reversed as R, B, C.
	 */
	private void selectNode(TreeNode node) {
		Vector pathNodes = new Vector();
		TreeNode current = node;

		boolean loopBreak = AbstractTablePanel2.loopBreak;
		while (true) {
			if (current == this.rootNode) {
				pathNodes.add(this.rootNode);
				break;
			}

			pathNodes.add(current);
			current = current.getParent();
			if (current != null) {
				continue;
			}

			// the node is not below the root
			if (!loopBreak) {
				// Returns with no selection change when the parent chain ends at null before the
				// root.
				return;
			}

			break;
		}

		TreeNode[] nodes = new TreeNode[pathNodes.size()];
		int index = nodes.length - 1;

		while (index >= 0) {
			nodes[nodes.length - 1 - index] = (TreeNode)pathNodes.elementAt(index);
			--index;
			if (loopBreak) {
				return;
			}

			if (loopBreak) {
				break;
			}
		}

		this.tree.setSelectionPath(new TreePath(nodes));
		this.updateButtonStates();
	}

	private void updateButtonStates() {
		boolean loopBreak = AbstractTablePanel2.loopBreak;
		boolean hasSelection = this.tree.getSelectionCount() != 0;

		// Covers commands 1 to 6; command 0 is left enabled and 7 and 8 are handled by
		// updateMemoryLabels.
		for (int index = 1; index < this.buttons.length - 2; ++index) {
			this.buttons[index].setEnabled(hasSelection);
			this.menuItems[index].setEnabled(hasSelection);
			if (loopBreak) {
				return;
			}

			if (loopBreak) {
				break;
			}
		}

		if (hasSelection) {
			TreeNodeInterface node = (TreeNodeInterface)this.tree.getSelectionPath().getLastPathComponent();
			// Command 4 is then narrowed to nodes whose getAllowsChildren2 is true.
			this.buttons[4].setEnabled(node.getAllowsChildren2());
			this.menuItems[4].setEnabled(node.getAllowsChildren2());
		}
	}

	public void updateMemoryLabels() {
		// Tooltips carry the undo manager's current undo and redo texts, on both the unshown
		// buttons and the menu items.
		this.buttons[7].setToolTipText(this.sequence.memory.history.undoManager.getUndoText());
		this.buttons[7].setEnabled(this.sequence.memory.history.undoManager.canUndo());
		this.buttons[8].setToolTipText(this.sequence.memory.history.undoManager.getRedoText());
		this.buttons[8].setEnabled(this.sequence.memory.history.undoManager.canRedo());
		this.menuItems[7].setToolTipText(this.sequence.memory.history.undoManager.getUndoText());
		this.menuItems[7].setEnabled(this.sequence.memory.history.undoManager.canUndo());
		this.menuItems[8].setToolTipText(this.sequence.memory.history.undoManager.getRedoText());
		this.menuItems[8].setEnabled(this.sequence.memory.history.undoManager.canRedo());
	}

	/**
	 * Walks the visible rows, expanding those whose node reports isLeaf2 and collapsing the rest.
	 * getRowCount is re-read on each pass, so rows revealed by an expansion are visited in the
	 * same loop.
	 */
	public void restoreExpansion() {
		boolean loopBreak = AbstractTablePanel2.loopBreak;
		this.expandingAll = true;

		for (int row = 0; row < this.tree.getRowCount(); ++row) {
			TreePath path = this.tree.getPathForRow(row);
			TreeNodeInterface node = (TreeNodeInterface)path.getLastPathComponent();
			if (loopBreak) {
				return;
			}

			if (node.isLeaf2()) {
				this.tree.expandPath(path);
				if (loopBreak) {
					this.tree.collapsePath(path);
					break;
				}
			} else {
				this.tree.collapsePath(path);
			}

			if (loopBreak) {
				break;
			}
		}

		this.expandingAll = false;
	}

	/**
	 * A user expansion is recorded on the node with setSelected(true), and treeCollapsed records
	 * false.
	 */
	public void treeExpanded(TreeExpansionEvent event) {
		if (this.expandingAll) {
			return;
		} else {
			TreePath path = event.getPath();
			if (!(path.getLastPathComponent() instanceof TreeNodeInterface)) {
				return;
			}

			TreeNodeInterface node = (TreeNodeInterface)path.getLastPathComponent();
			node.setSelected(true);
		}
	}

	public void treeCollapsed(TreeExpansionEvent event) {
		if (this.expandingAll) {
			return;
		} else {
			TreePath path = event.getPath();
			if (!(path.getLastPathComponent() instanceof TreeNodeInterface)) {
				return;
			}

			TreeNodeInterface node = (TreeNodeInterface)path.getLastPathComponent();
			node.setSelected(false);
		}
	}

	// XORs each character with a repeating five-value key
	private static String decode(String text) {
		// The key depends on index % 5, so index 7 uses the same key as index 2 (53); XOR is its
		// own inverse, so running the method twice returns the input.
		char[] chars = text.toCharArray();
		int length = chars.length;
		int index = 0;

		if (index < length) do {
			int key;
			switch(index % 5) {
			case 0:
				key = 32;
				break;
			case 1:
				key = 65;
				break;
			case 2:
				key = 53;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 22;
			}

			chars[index] = (char)(chars[index] ^ key);
			++index;
		} while (index < length);

		return new String(chars);
	}
}
