/*
 * Holds a VolumeNode tree together with an AudioBuffer tracker and undo and redo stacks of
 * EditAction objects. The constructor creates the tracker and then parses the XML stream. If the
 * first element has a particular name, it goes to the tracker and the tree comes from the second;
 * otherwise the tree comes from the first. save writes header lines, the tracker and the tree.
 * Like TreeDocument, it registers with app.engineState and forwards ArrayResizer notifications,
 * here to the tracker first and then to the tree.
 */
package com.obrebex.node;

import com.obrebex.audio.buffer.AudioBuffer;
import com.obrebex.audio.buffer.ChangeListener2;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.AppContext;
import com.obrebex.model.node.edit.EditAction;
import com.obrebex.tools.xml.XmlElement;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;

public class UndoableTreeDocument implements ShiftTarget, ChangeListener2
{

	private AppContext app;

	private VolumeNode root;

	/**
	 * Each action sits on at most one stack. undo moves the top action to redoStack, redo moves it
	 * back, and execute empties redoStack.
	 */
	private Stack undoStack = new Stack();
	private Stack redoStack = new Stack();
	private int[] ids = new int[] { 0x1f3 };

	public VolumeNode getRoot() {
		return root;
	}

	public UndoableTreeDocument(AppContext app, InputStream inputStream) {
		this.app = app;
		// Must be created before load, because load may hand an element to the tracker.
		tracker = new AudioBuffer(app, this, true);

		try {
			Reader reader = new BufferedReader(new InputStreamReader(inputStream));
			load(reader);
		} catch (Exception e) {
			System.err.println(decodeString(""));
			e.printStackTrace(System.err);
		}

		app.engineState.add((ShiftTarget) this);
	}

	private void load(Reader reader) {
		try {
			XmlElement xml = new XmlElement();
			xml.parse(reader);

			// When the first element is not the tracker's, the tracker keeps whatever state its
			// constructor gave it.
			if (((XmlElement) xml.getChildren().elementAt(0)).getName().equals(decodeString(""))) {
				tracker.load((XmlElement) xml.getChildren().elementAt(0));
				root = new VolumeNode(app, (XmlElement) xml.getChildren().elementAt(1));
				if (TreeItem.flag == 0)
					return;
			}
			root = new VolumeNode(app, (XmlElement) xml.getChildren().elementAt(0));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public void save(Writer writer) {
		try {
			PrintWriter printWriter = new PrintWriter(writer);
			printWriter.println(decodeString(""));
			printWriter.println(decodeString(""));
			tracker.save(printWriter);
			root.write(printWriter);
			printWriter.println(decodeString(""));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public VolumeNode findNode(String name) {
		return findIn(root, name);
	}

	/**
	 * Searches in pre-order like TreeDocument.findIn, testing each child's name before descending
	 * into it. Returns null when nothing matches.
	 */
	private VolumeNode findIn(VolumeNode folder, String name) {
		if (folder.getName().equals(name))
			return folder;

		for (int i = 0, n = folder.getChildCount(); i < n; i++) {
			VolumeNode child = (VolumeNode) folder.getChild(i);
			if (child.getName().equals(name))
				return child;
			if (child instanceof VolumeNode) {
				VolumeNode result = findIn((VolumeNode) child, name);
				if (result != null)
					return result;
			}
			if (TreeItem.flag != 0)
				break;
		}

		return null;
	}

	/**
	 * The action is pushed before apply runs, so it stays on the undo stack even if apply throws.
	 * Clearing redoStack discards every undone action once a new edit is made.
	 */
	public TreeItem execute(EditAction action) {
		undoStack.add(action);
		redoStack.clear();
		return action.apply();
	}

	public boolean canUndo() {
		return undoStack.size() > 0;
	}

	public boolean canRedo() {
		return redoStack.size() > 0;
	}

	/**
	 * The pop and push together only read the top action, leaving the stack as it was.
	 */
	public String getUndoName() {
		if (undoStack.size() == 0)
			return "";

		EditAction action = (EditAction) undoStack.pop();
		undoStack.push(action);
		return action.getDescription();
	}

	public String getRedoName() {
		if (redoStack.size() == 0)
			return "";

		EditAction action = (EditAction) redoStack.pop();
		redoStack.push(action);
		return action.getDescription();
	}

	/**
	 * Returns null when there is nothing to undo. Otherwise it returns whatever the action's
	 * revert reports.
	 */
	public TreeItem undo() {
		if (undoStack.size() == 0)
			return null;

		EditAction action = (EditAction) undoStack.pop();
		redoStack.push(action);
		return action.revert();
	}

	/**
	 * Returns null when there is nothing to redo. The action is applied again and goes back on the
	 * undo stack.
	 */
	public TreeItem redo() {
		if (redoStack.size() == 0)
			return null;

		EditAction action = (EditAction) redoStack.pop();
		undoStack.push(action);
		return action.apply();
	}

	public int[] getValues() {
		return ids;
	}

	public int getCount() {
		return 2500;
	}

	/**
	 * The tracker is synchronised before the tree handlers run. position is ignored, and
	 * non-ArrayResizer values do nothing.
	 */
	public void setValue(int position, Object value) {
		if (value instanceof ArrayResizer) {
			ArrayResizer info = (ArrayResizer) value;
			tracker.syncWithProject(info);
			if (info.isExpanding())
				root.onEvent(info);
			if (info.isContracting())
				root.onChange(info);
		}
	}

	/**
	 * Called as this document's ChangeListener2 and passed straight to the root tree.
	 */
	public void onChanged() {
		getRoot().onChanged();
	}

	private static String decodeString(String string) {
		char[] baseRef = string.toCharArray();
		int size = baseRef.length;
		int offset = 0;
		// XOR each character with a repeating five-value key
		if (offset < size) do {
			char baseValue = baseRef[offset];
			int kvalue1;
			switch (offset % 5) {
			case 0: {
				kvalue1 = 105;
				break;
			}
			case 1: {
				kvalue1 = 76;
				break;
			}
			case 2: {
				kvalue1 = 58;
				break;
			}
			case 3: {
				kvalue1 = 80;
				break;
			}
			default:
				kvalue1 = 99;
				break;
			}
			baseRef[offset] = (char) (baseValue ^ kvalue1);
			offset += 1;
		} while (offset < size);
		return new String(baseRef);
	}

	/**
	 * Declared here but assigned in the constructor before load runs. It is reachable from outside
	 * through getTracker.
	 */
	AudioBuffer tracker;

	public AudioBuffer getTracker() {
		return tracker;
	}
}
