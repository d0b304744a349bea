/*
 * Loads a parameter tree document from an XML stream and keeps it as two ParamNode trees plus a
 * display state (STATE_SIMPLE or STATE_FULL). The constructor parses the stream and then registers
 * the document with app.engineState as a ShiftTarget. From then on, setValue passes ArrayResizer
 * notifications to both trees. save writes a header, a root line carrying the state marker, both
 * trees and a closing line. toggleState flips the state, rebuilds two named nodes and dispatches
 * an engine event. findNode searches both trees by name, primary first.
 */
package com.obrebex.node;

import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public class TreeDocument implements ShiftTarget
{

	private AppContext app;

	/**
	 * Built from the first and second child elements of the parsed XML. save writes them in the
	 * same order, and findNode searches primary before secondary.
	 */
	private ParamNode primary;
	private ParamNode secondary;

	/**
	 * getValues hands out this array itself, so a caller that changes its contents changes what
	 * this object reports.
	 */
	private int[] ids = new int[] { 0x1f3 };

	public ParamNode getPrimary() {
		return primary;
	}

	public ParamNode getSecondary() {
		return secondary;
	}

	static public final int STATE_SIMPLE = 1;
	static public final int STATE_FULL = 2;

	/**
	 * Set by load from a root attribute and flipped by toggleState. save picks a different marker
	 * string for each state.
	 */
	private int state = STATE_SIMPLE;

	public TreeDocument(AppContext app, InputStream inputStream)
	{
		this.app = app;

		try {
			Reader reader = new BufferedReader(new InputStreamReader(inputStream));
			load(reader);
		} catch (Exception e) {
			System.err.println(decodeString(""));
			e.printStackTrace(System.err);
		}
		// Registration runs even when loading failed, so primary and secondary may still be null
		// here.
		app.engineState.add((ShiftTarget) this);
	}

	private void load(Reader reader) {
		try {
			XmlElement xml = new XmlElement();
			xml.parse(reader);

			// Only a matching root attribute selects STATE_FULL, and even then a non-zero
			// TreeItem.flag forces STATE_SIMPLE.
			if (xml.getAttribute(decodeString(""), decodeString("")).equals(decodeString(""))) {
				state = STATE_FULL;
				if (TreeItem.flag != 0) {
					state = STATE_SIMPLE;
				}
			} else {
				state = STATE_SIMPLE;
			}

			// Only the first two child elements are used. If one is missing, the exception is
			// printed and the fields stay as far as they had been set.
			primary = new ParamNode(app, (XmlElement) xml.getChildren().elementAt(0));
			secondary = new ParamNode(app, (XmlElement) xml.getChildren().elementAt(1));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public void save(Writer writer) {
		String state1 = "";
		try {
			String rootName = decodeString("");
			// Mirrors the state choice in load, so the marker written here corresponds to the
			// state read back.
			if (state == STATE_SIMPLE) {
				state1 = decodeString("");
				if (TreeItem.flag != 0) {
					state1 = decodeString("");
				}
			} else {
				state1 = decodeString("");
			}

			PrintWriter printWriter = new PrintWriter(writer);
			printWriter.println(decodeString(""));
			printWriter.println(rootName + state1 + decodeString(""));

			// Both trees are written between the root line and the closing line, so load finds
			// them again as the first two children.
			primary.save(printWriter);
			secondary.save(printWriter);

			printWriter.println(decodeString(""));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Returns null when neither tree holds a node with this name.
	 */
	public ParamNode findNode(String name) {
		ParamNode result = findIn(primary, name);
		if (result != null)
			return result;
		return findIn(secondary, name);
	}

	private ParamNode findIn(ParamNode folder, String name) {
		// The folder is tested first, then each child in index order, descending into a child
		// before moving to the next. The first match in pre-order wins.
		if (folder.getName().equals(name))
			return folder;

		for (int i = 0, n = folder.getChildCount(); i < n; i++) {
			ParamNode child = (ParamNode) folder.getChild(i);
			if (child.getName().equals(name))
				return child;
			if (child instanceof ParamNode) {
				ParamNode result = findIn((ParamNode) child, name);
				if (result != null)
					return result;
			}
			if (TreeItem.flag != 0)
				break;
		}

		return null;
	}

	public int[] getValues() {
		return ids;
	}

	public int getCount() {
		return 2500;
	}

	/**
	 * position is not used, and any value that is not an ArrayResizer is ignored. A resizer that
	 * reports both expanding and contracting reaches both handlers, onEvent first.
	 */
	public void setValue(int position, Object value) {
		if (value instanceof ArrayResizer) {
			ArrayResizer info = (ArrayResizer) value;
			if (info.isExpanding()) {
				primary.onEvent(info);
				secondary.onEvent(info);
			}
			if (info.isContracting()) {
				primary.onChange(info);
				secondary.onChange(info);
			}
		}
	}

	public int getState() {
		return state;
	}

	public void toggleState() {
		if (state == STATE_SIMPLE) {
			state = STATE_FULL;
			if (TreeItem.flag != 0) {
				state = STATE_SIMPLE;
			}
		} else {
			state = STATE_SIMPLE;
		}

		// The state is changed before these nodes are rebuilt, and the engine is notified only
		// after both rebuilds.
		ParamNode node1 = findNode(decodeString(""));
		ParamNode node2 = findNode(decodeString(""));
		node1.rebuildTree();
		node2.rebuildTree();
		app.engineState.dispatch(0, decodeString(""));
	}

	/**
	 * Returns a new string of the same length. Because XOR undoes itself, passing the result
	 * through again restores the input.
	 */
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
				kvalue1 = 123;
				break;
			}
			case 1: {
				kvalue1 = 48;
				break;
			}
			case 2: {
				kvalue1 = 23;
				break;
			}
			case 3: {
				kvalue1 = 5;
				break;
			}
			default:
				kvalue1 = 74;
				break;
			}
			baseRef[offset] = (char) (baseValue ^ kvalue1);
			offset += 1;
		} while (offset < size);
		return new String(baseRef);
	}
}
