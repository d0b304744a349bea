/*
 * Loads a tree document from a small XML string and attaches two groups under its root: one
 * holding a leaf, the other holding one node. Each node command runs through document.execute, the
 * tree's change is checked, and then undo, and sometimes redo, must bring the earlier state back.
 * The last test checks that canDropOn refuses a group's own descendants.
 */
package com.obrebex.model.node.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.TreeItem;
import com.obrebex.node.UndoableTreeDocument;
import com.obrebex.node.VolumeNode;
import com.obrebex.ui.UiTestContext;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The edits of the plan-structure tree (gui/options/ProgramTreePanel) on the tree's own
 * undo and redo stacks.
 */
public class NodeCommandsTest {

	private AppContext context;
	private UndoableTreeDocument document;
	private VolumeNode group;
	private VolumeNode other;
	private VolumeNode leaf;

	/**
	 * Each call makes a new node with an empty StringConfig, so its title starts as "".
	 */
	private VolumeNode node() {
		return new VolumeNode(context, new StringConfig(), 1);
	}

	/**
	 * Resulting tree: root → group (leaf), other (one node).
	 */
	@Before
	public void tree() throws Exception {
		context = UiTestContext.create();
		document = new UndoableTreeDocument(context, new ByteArrayInputStream("<a><b/></a>".getBytes()));
		group = node();
		other = node();
		leaf = node();
		document.getRoot().addChild(group);
		document.getRoot().addChild(other);
		group.addChild(leaf);
		other.addChild(node());
	}

	@Test
	public void newLeafAndNewGroupAreUndoneAndRedone() {
		// Running this command on group adds the returned item as group's second child, after
		// leaf.
		TreeItem added = document.execute(new CutNodeCommand(context, group));
		assertSame(added, group.getChild(1));
		document.undo();
		assertEquals(1, group.getChildCount());
		// Redo gives back the same instance, not a new one.
		assertSame(added, document.redo());
		assertEquals(2, group.getChildCount());

		// The returned item is placed at root index 0, ahead of group; undo puts group back at
		// index 0.
		TreeItem newGroup = document.execute(new AddNodeCommand(context, leaf));
		assertSame(newGroup, document.getRoot().getChild(0));
		document.undo();
		assertSame(group, document.getRoot().getChild(0));
	}

	@Test
	public void deleteMoveRenameAndDragGoBack() {
		document.execute(new CutNodeCommand(context, group));
		// The child added by the first command, which follows leaf.
		TreeItem second = group.getChild(1);
		document.execute(new DeleteNodeCommand(context, leaf));
		assertEquals(1, group.getChildCount());
		document.undo();
		assertSame(leaf, group.getChild(0));

		// After this move second comes before leaf; undo restores leaf at index 0.
		document.execute(new MoveNodeCommand(context, second, 1));
		assertSame(second, group.getChild(0));
		document.undo();
		assertSame(leaf, group.getChild(0));

		document.execute(new RenameNodeCommand(context, leaf, "x"));
		assertEquals("x", leaf.getTitle());
		document.undo();
		assertEquals("", leaf.getTitle());

		// Moves leaf under other; undo returns it to group at its old index 0.
		document.execute(new MoveNodesCommand(context, leaf, other));
		assertSame(other, leaf.getParent());
		document.undo();
		assertSame(group, leaf.getParent());
		assertSame(leaf, group.getChild(0));
	}

	/** A group can't be dragged into its own subtree, at any depth. */
	@Test
	public void groupIsNotDroppedBelowItself() {
		VolumeNode inner = node();
		leaf.addChild(inner);
		// Both a child and a grandchild are refused, while a node in the other branch is accepted.
		assertFalse(group.canDropOn(leaf));
		assertFalse(group.canDropOn(inner));
		assertTrue(group.canDropOn(other.getChild(0)));
	}
}
