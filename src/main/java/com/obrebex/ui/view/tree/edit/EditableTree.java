/*
 * JTree base that hides the root, shows root handles, allows a single selection (mode 1 is
 * SINGLE_TREE_SELECTION) and edits node labels in a BaseTextField. With invokesStopCellEditing on,
 * an edit that is interrupted, for example by a selection change, is committed rather than
 * cancelled. The custom DefaultTreeCellEditor limits mouse-started editing to a left double click
 * inside the label, while a null event, as from a programmatic edit, still starts editing.
 */
package com.obrebex.ui.view.tree.edit;

import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.text.BaseTextField;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

public class EditableTree extends JTree {

	public EditableTree(TreeModel treeModel, DefaultTreeCellRenderer renderer) {
		super(treeModel);
		int isInt = editCount;
		setCellRenderer(renderer);
		setRootVisible(false);
		setEditable(true);
		setInvokesStopCellEditing(true);
		// Leaves 12 px of empty space on every side of the tree.
		setBorder(BorderFactory.createEmptyBorder(4 * 3, 4 * 3, 4 * 3, 4 * 3));
		setRowHeight(SwingUtils.getRowHeight());
		setShowsRootHandles(true);
		// Both the key and the value of this client property come from decode.
		putClientProperty(decode(""), decode(""));
		getSelectionModel().setSelectionMode(1);
		BaseTextField textField = new BaseTextField();
		DefaultCellEditor cellEditor = new DefaultCellEditor(textField);
		// Matches the double-click rule in canEditImmediately for edits that the text field
		// starts.
		cellEditor.setClickCountToStart(2);
		DefaultTreeCellEditor treeEditor = new DefaultTreeCellEditor(this, renderer, cellEditor) {

			// editing starts only on a left double click inside the node's label
			protected boolean canEditImmediately(EventObject event) {
				int isInt = editCount;
				if ((event instanceof MouseEvent) && (SwingUtilities.isLeftMouseButton((MouseEvent) event))) {
					MouseEvent mouseEvent = (MouseEvent) event;
					// inHitRegion from DefaultTreeCellEditor rejects points to the left of the
					// label text, so a double click on the icon or handle does not edit.
					return (mouseEvent.getClickCount() == 2) && (inHitRegion(mouseEvent.getX(), mouseEvent.getY()));
				}
				boolean isEvent = event == null;
				if (AppContext.debugEnabled)
					EditableTree.editCount = (++isInt);
				// Apart from a left click, only a null event starts editing at once, and other
				// events return false.
				return isEvent;
			}

		};
		setCellEditor(treeEditor);
		if (isInt != 0)
			AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	// XOR-decodes a string constant with a five-value key
	private static String decode(String encoded) {
		// Steps through the characters exactly as NodeTransferable.decode does, but with a
		// different set of five key values.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		int pending = length == 1 ? 0 : 1;
		while (true) {
			if (pending != 0) {
				if (index >= length)
					return new String(chars);
				pending = 0;
			} else {
				char[] target = chars;
				int position = index;
				while (true) {
					char current = target[position];
					int key;
					switch (index % 5) {
					case 0:
						key = 64;
						break;
					case 1:
						key = 66;
						break;
					case 2:
						key = 103;
						break;
					case 3:
						key = 90;
						break;
					default:
						key = 18;
					}
					target[position] = (char) (current ^ key);
					index++;
					if (length != 0) {
						pending = 1;
						break;
					}
					target = chars;
					position = length;
				}
			}
		}
	}

	public static int editCount;

}
