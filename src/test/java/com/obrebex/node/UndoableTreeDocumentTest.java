/*
 * Runs one NodeSettingsEdit through an UndoableTreeDocument. The edit changes a group's title,
 * type, lock, limit and enabled state, and sets an interpolation that reaches the group's leaf.
 * Undo restores each of these and leaves redo available, and redo sets the title and interpolation
 * again.
 */
package com.obrebex.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.model.node.edit.NodeSettingsEdit;
import com.obrebex.printing.ReportFixture;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class UndoableTreeDocumentTest {

	@Test
	public void nodePropertiesAreSetUndoneAndRedone() throws Exception {
		AppContext context = ReportFixture.newProject(new String[0][]);
		VolumeNode group = new VolumeNode(context, names("Costs"), 1);
		VolumeNode leaf = new VolumeNode(context, names("Rent"), 1);
		group.addChild(leaf);
		// A known starting value, so undo has 1 to restore on the leaf.
		group.setInterpolation(1);
		// The group is never attached to this document; the edit works on the nodes passed to it.
		UndoableTreeDocument tree = new UndoableTreeDocument(context, new ByteArrayInputStream("<r/>".getBytes()));

		tree.execute(new NodeSettingsEdit(context, group, names("Rooms"), -1, false, false, 3, false));
		assertEquals("Rooms", group.getTitle());
		assertEquals(-1, group.type);
		assertFalse(group.isLocked());
		assertFalse(group.isLimited());
		// The interpolation given to the group's edit reaches its child.
		assertEquals(3, leaf.getInterpolation());
		assertFalse(group.isEnabled());

		tree.undo();
		assertEquals("Costs", group.getTitle());
		assertEquals(1, group.type);
		assertTrue(group.isLocked());
		assertTrue(group.isLimited());
		assertEquals(1, leaf.getInterpolation());
		assertTrue(group.isEnabled());
		assertTrue(tree.canRedo());

		tree.redo();
		assertEquals("Rooms", group.getTitle());
		assertEquals(3, group.getInterpolation());
	}

	/**
	 * Builds a StringConfig with one entry under the empty key; the title asserts show getTitle
	 * returning that entry here.
	 */
	private static StringConfig names(String name) {
		StringConfig names = new StringConfig();
		names.put("", name);
		return names;
	}
}
