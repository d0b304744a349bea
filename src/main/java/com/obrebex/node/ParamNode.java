/*
 * Models a tree node that holds one double value, one auxiliary double and one boolean per
 * channel, plus left/right, silent and active flags. Nodes are built from scratch or from an
 * XmlElement, whose attributes and named child elements fill the flags, values and subtree. save
 * writes the same layout back recursively. onEvent resizes every array in the subtree through an
 * ArrayResizer, and rebuildTree reorders the subtree wherever flag is set.
 */
package com.obrebex.node;

import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.locale.StringConfig;
import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Vector;

public class ParamNode extends TreeItem {
	/**
	 * Read and written with the other attributes; when false, rebuildTree leaves this node and its
	 * whole subtree untouched.
	 */
	private boolean flag = true;
	private boolean active = false;
	private boolean silent = false;
	private boolean left = false;
	private boolean right = false;
	/**
	 * values, auxValues and valueFlags are parallel arrays indexed by channel, so they start at
	 * the same length and are resized together in onEvent.
	 */
	public double[] auxValues;
	public double[] values;
	private double offset = 0.0;
	public boolean[] valueFlags;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean v) {
		active = v;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean v) {
		silent = v;
	}

	// True when the node is silent and every value is exactly zero.
	public boolean isZeroed() {
		if (!isSilent())
			return false;
		boolean nonZero = false;

		// If values is empty the loop never runs, so a silent node with no channels counts as
		// zeroed.
		for (int index = 0; index < values.length; ++index) {
			if (values[index] != 0.0)
				nonZero = true;
		}

		return !nonZero;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean v) {
		left = v;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean v) {
		right = v;
	}

	public boolean isChannelEnabled(int channel) {
		// Channels below the tempo's current index follow the left flag and the rest follow the
		// right flag. With a current index of 3, channel 2 uses isLeft and channel 3 uses isRight.
		return channel < app.data.tempo.getCurrentIndex() ? isLeft() : isRight();
	}

	private ParamNode(AppContext context) {
		super(context);
		// The channel count is read from the context when the node is built, so later size changes
		// reach these arrays only through onEvent.
		int channelCount = context.data.tempo.totalMonths;
		values = new double[channelCount];
		auxValues = new double[channelCount];
		valueFlags = new boolean[channelCount];
	}

	public ParamNode(AppContext context, StringConfig locale, int type) {
		this(context);
		setLocale(locale);
		this.type = type;
	}

	public ParamNode(AppContext context, XmlElement element) {
		this(context);
		load(element);
	}

	private void load(XmlElement element) {
		// A missing type attribute gives 1. The name is set before loadFlags runs because the flag
		// defaults there are chosen by comparing against getName().
		type = element.getInt(decodeString2(""), 1);
		if (element.getAttribute(decodeString2("")) != null)
			setName(element.getAttribute(decodeString2("")));

		flag = element.getBoolean(decodeString2(""), decodeString2(""), decodeString2(""), true);
		active = element.getBoolean(decodeString2(""), decodeString2(""), decodeString2(""), false);
		offset = element.getDouble(decodeString2(""), 0.0);
		loadFlags(element);
		int count = element.getChildCount();
		Vector children = element.getChildren();

		// Child elements are matched by name, so their order in the element does not matter. A
		// child whose name matches none of the three is ignored.
		for (int index = 0; index < count; ++index) {
			XmlElement child = (XmlElement) children.elementAt(index);
			if (child.getName().equals(decodeString2("")))
				setLocaleFrom(child);

			if (child.getName().equals(decodeString2("")))
				loadValues(child);

			if (child.getName().equals(decodeString2("")))
				loadChildren(child);
		}

	}

	// Missing attributes fall back to defaults derived from the node's name.
	private void loadFlags(XmlElement element) {
		String silentValue = element.getAttribute(decodeString2(""));
		if (silentValue == null) {
			if (getName().equals(decodeString2(""))) {
				silent = true;
			} else if (getName().equals(decodeString2(""))) {
				silent = false;
			} else {
				silent = false;
			}
		} else {
			silent = silentValue.equals(decodeString2(""));
		}

		String leftValue = element.getAttribute(decodeString2(""));
		String rightValue = element.getAttribute(decodeString2(""));
		// When the left attribute is absent, both sides are set together: false for an empty or
		// null name or one of the listed names, otherwise true.
		if (leftValue == null) {
			if (getName() == null || getName().equals("")) {
				setLeft(false);
				setRight(false);
				return;
			}

			if (getName().equals(decodeString2(""))
					|| getName().equals(decodeString2("")) || getName().equals(decodeString2(""))
					|| getName().equals(decodeString2(""))) {
				setRight(false);
				setLeft(false);
				return;
			}

			setRight(true);
			setLeft(true);
			return;
		}

		setLeft(leftValue.equals(decodeString2("")));
		setRight(rightValue.equals(decodeString2("")));
	}

	public void save(PrintWriter writer) {
		try {
			// The attribute line is written first, then writeTo, the values block and the
			// children, so the output nests the same way load reads it.
			writer.println(decodeString2("") + type

					+ decodeString2("") + active

					+ decodeString2("") + FileUtils.escapeHtml(getName())

					+ decodeString2("") + offset

					+ decodeString2("") + flag

					+ decodeString2("") + silent

					+ decodeString2("") + right

					+ decodeString2("") + left

					+ decodeString2(""));
			writeTo(writer);
			saveValues(writer);
			saveChildren(writer);
			writer.println(decodeString2(""));
		} catch (Exception exception) {
			exception.printStackTrace(System.err);
		}

	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public void onEvent(ArrayResizer resizer) {
		// Each array is replaced by the resizer's result before recursing, so a parent's channel
		// count is updated before its children's.
		values = resizer.resizeDouble(values);
		auxValues = resizer.resizeDouble(auxValues);
		valueFlags = resizer.resizeBoolean(valueFlags);
		int childCount = getChildCount();

		for (int index = 0; index < childCount; ++index) {
			getChild(index).onEvent(resizer);
		}

	}

	/**
	 * Unlike onEvent, this only forwards the resizer to the children and leaves this node's own
	 * arrays alone.
	 */
	public void onChange(ArrayResizer resizer) {
		int childCount = getChildCount();

		for (int index = 0; index < childCount; ++index) {
			getChild(index).onChange(resizer);
		}

	}

	// Re-adds the children in reverse order, then rebuilds each subtree.
	public void rebuildTree() {
		if (!flag)
			return;
		Vector children = new Vector(10, 10);

		// Collecting from the last index down and re-adding in that order reverses the direct
		// children. Each child is cast to ParamNode, so every child must be one.
		for (int index = getChildCount() - 1; index >= 0; --index) {
			children.add(getChildAt(index));
		}

		removeAllChildren();

		for (int index = 0; index < children.size(); ++index) {
			ParamNode child = (ParamNode) children.elementAt(index);
			addChild(child);
			child.rebuildTree();
		}

	}

	private void saveValues(PrintWriter writer) {

		writer.println(decodeString2(""));
		writer.println(decodeString2(""));

		for (int index = 0; index < values.length; ++index) {
			writer.println(decodeString2("") + values[index]

					+ decodeString2("") + valueFlags[index]

					+ decodeString2(""));
		}

		writer.println(decodeString2(""));

		writer.print(decodeString2(""));

	}

	private void loadValues(XmlElement element) {
		try {
			// Only the first child of the values element is read. Items are taken by position, one
			// for each channel in values.
			XmlElement list = (XmlElement) element.getChildren().elementAt(0);

			for (int index = 0; index < values.length; ++index) {
				XmlElement item = (XmlElement) list.getChildren().elementAt(index);
				values[index] = item.getDouble(decodeString2(""), 0.0);
				valueFlags[index] = item.getBoolean(decodeString2(""), decodeString2(""), decodeString2(""), false);
			}
		} catch (Exception exception) {
			exception.printStackTrace(System.err);
		}

	}

	private void saveChildren(PrintWriter writer) {

		int childCount = getChildCount();
		if (childCount > 0) {
			writer.println(decodeString2(""));

			for (int index = 0; index < childCount; ++index) {
				((ParamNode) getChildAt(index)).save(writer);
			}

			writer.println(decodeString2(""));
		}

	}

	private void loadChildren(XmlElement element) {
		Vector children = element.getChildren();

		for (int index = 0; index < children.size(); ++index) {
			XmlElement childElement = (XmlElement) children.elementAt(index);
			// Each child element is parsed by the XML constructor, so loading recurses through the
			// whole subtree.
			ParamNode child = new ParamNode(app, childElement);
			addChild(child);
		}

	}

	// XORs each character with a repeating five-value key
	private static String decodeString2(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		int key;
		// The guard skips the loop for an empty input, so an empty string comes back unchanged.
		if (index < length) do {
			switch (index % 5) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 107;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 22;
				break;
			default:
				key = 17;
			}

			// XOR with the same key reverses itself, so the key cycles with the character's
			// position modulo 5.
			chars[index] = (char) (chars[index] ^ key);
			++index;
		} while (index < length);

		return new String(chars);
	}
}
