/*
 * Holds one section of a project tree owned by an XmlDocument, loaded from an XML element. Loading
 * reads flag and counter attributes, a locale configuration, and an Item for each matching
 * descendant element. Children are kept in an ordered Vector. Each structural change (add, insert,
 * remove, move) ends with updateIndices, which pushes the section's project index and each item's
 * index into that item's pages. New items are parsed from a classpath template and numbered from
 * the nextId counter. write serialises the attributes, the locale and then each child in order.
 */
package com.obrebex.ui;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Section2 extends BaseNode {

	private XmlDocument project2;
	/**
	 * Two independent flags, each true only when its attribute exactly matches a fixed value.
	 */
	public boolean enabled = false;
	public boolean visible = false;
	/**
	 * Stays true unless the element carries the optional attribute, which then decides it.
	 */
	public boolean active2 = true;
	/**
	 * Stays -1 until loaded, and is then replaced by the required numeric attribute.
	 */
	private int id = -1;
	/**
	 * Next number to give a template-built item. It only grows, so each item created here gets a
	 * distinct position.
	 */
	private int nextId = 10;
	/**
	 * Initial capacity 10, growing by 10. The Vector's order is the display and write order of the
	 * items.
	 */
	private Vector children = new Vector(10, 10);

	public void setId(int id) {
		this.id = id;
	}

	public Section2(AppContext app, XmlDocument project2, Element element) {
		super(app);
		this.project2 = project2;
		this.loadAttributes(element);
		this.setLocale(this.loadLocale(element));
		this.loadChildren(element);
	}

	private void loadAttributes(Element element) {
		boolean locked = BaseNode.locked;
		this.enabled = element.getAttribute(xorString("")).equals(xorString(""));
		this.visible = element.getAttribute(xorString("")).equals(xorString(""));
		// A missing active attribute means inactive.
		if(element.hasAttribute(xorString(""))) {
			this.setActive(element.getAttribute(xorString("")).equals(xorString("")));
			if(locked) {
				this.setActive(false);
			}
		} else {
			this.setActive(false);
		}

		// Both counters are required integers. A missing or non-numeric attribute makes parseInt
		// throw, and the section is not built.
		this.id = Integer.parseInt(element.getAttribute(xorString("")));
		this.nextId = Integer.parseInt(element.getAttribute(xorString("")));
		// The attribute is optional. When it is present, its value decides the flag and the method
		// returns; when it is absent, execution falls through and the flag is set to true.
		if(element.hasAttribute(xorString(""))) {
			this.active2 = element.getAttribute(xorString("")).equals(xorString(""));
			if(!locked) {
				return;
			}
		}

		this.active2 = true;
	}

	private void loadChildren(Element element) {
		// getElementsByTagName matches at any depth, not only direct children, and every match
		// becomes an item in document order.
		NodeList itemNodes = element.getElementsByTagName(xorString(""));
		int itemCount = itemNodes.getLength();
		int index = 0;

		while(index < itemCount) {
			Node itemNode = itemNodes.item(index);
			if(itemNode instanceof Element) {
				Item item = new Item(this.getApp(), this, (Element)itemNode);
				this.children.addElement(item);
			}

			++index;
			if(BaseNode.locked) {
				break;
			}
		}
	}

	private StringConfig loadLocale(Element element) {
		// Uses the first matching descendant, as Item does. A missing element makes item(0) null,
		// and the call throws.
		return StringConfig.fromNodes(element.getElementsByTagName(xorString("")).item(0).getChildNodes());
	}

	public int childCount() {
		return this.children.size();
	}

	public Item getChild(int index) {
		// Unlike getChildAt, an out-of-range index returns null here instead of throwing.
		return index >= 0 && index < this.children.size()?(Item)this.children.elementAt(index):null;
	}

	public int getId() {
		return this.id;
	}

	public int indexOfChild(Item item) {
		return this.children.indexOf(item);
	}

	public Item addNewChild(int index) {
		try {
			// The class reference is cached in resourceClass on first use. If the resource is
			// missing, url is null and the failure is caught below.
			URL url = (resourceClass == null?(resourceClass = Section2.class):resourceClass).getClassLoader().getResource(xorString(""));
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setIgnoringComments(true);
			builderFactory.setNamespaceAware(false);
			builderFactory.setValidating(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document template = builder.parse(url.openStream());
			Element itemElement = template.getDocumentElement();
			Item newItem = new Item(this.getApp(), this, itemElement);
			// With nextId at 10, the new item gets position 10 and the counter moves to 11.
			newItem.setPosition(this.nextId);
			++this.nextId;
			this.children.insertElementAt(newItem, index);
			this.updateIndices();
			return newItem;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	public BaseNode removeChild(int index) {
		this.children.removeElementAt(index);
		this.updateIndices();
		// With [a,b,c] and index 2 removed, [a,b] remains. Since 2 > 1, the index drops to 1 and b
		// is returned.
		if(index > this.children.size() - 1) {
			--index;
		}

		return (Item)this.children.elementAt(index);
	}

	public void moveChildUp(int index) {
		Object tempChild = this.children.elementAt(index);
		this.children.removeElementAt(index);
		// At the top, the child wraps to the end. moveChildUp(0) on [a,b,c] removes a and appends
		// it, giving [b,c,a].
		if(index == 0) {
			this.children.addElement(tempChild);
			if(BaseNode.locked) {
				this.children.insertElementAt(tempChild, index - 1);
			}
		} else {
			this.children.insertElementAt(tempChild, index - 1);
		}

		this.updateIndices();
	}

	public void moveChildDown(int index) {
		Object child = this.children.elementAt(index);
		this.children.removeElementAt(index);
		// Once the child is removed, an index equal to the new size means the child was last, so
		// it wraps to the front. moveChildDown(2) on [a,b,c] gives [c,a,b].
		if(index >= this.children.size()) {
			this.children.insertElementAt(child, 0);
			if(BaseNode.locked) {
				this.children.insertElementAt(child, index + 1);
			}
		} else {
			this.children.insertElementAt(child, index + 1);
		}

		this.updateIndices();
	}

	public void updateIndices() {
		// Both indices are zero-based. Every item receives the same project index and its own
		// position in the Vector.
		int projectIndex = this.project2.indexOfNode(this);
		int index = 0;

		while(index < this.children.size()) {
			((Item)this.children.elementAt(index)).updatePositions(projectIndex, index);
			++index;
			if(BaseNode.locked) {
				break;
			}
		}
	}

	public void updateAllChildren() {
		int index = 0;

		while(index < this.children.size()) {
			((Item)this.children.elementAt(index)).refreshPages();
			++index;
			if(BaseNode.locked) {
				break;
			}
		}
	}

	public void write(PrintWriter writer) {
		boolean locked = BaseNode.locked;
		writer.println("\n");
		writer.println(xorString(""));
		writer.println(xorString(""));
		writer.println(xorString("") + this.id + "");
		writer.println(xorString("") + this.nextId + "");
		writer.println(xorString("") + (this.isActive()?xorString(""):xorString("")) + "");
		writer.println(xorString("") + (this.enabled?xorString(""):xorString("")) + "");
		writer.println(xorString("") + (this.visible?xorString(""):xorString("")) + "");
		writer.println(xorString("") + (this.active2?xorString(""):xorString("")) + xorString(""));
		writer.println();
		writer.println(xorString(""));
		this.getLocale().dump(writer);
		writer.println(xorString(""));
		int index = 0;

		// Children are written in Vector order between the locale block and the closing line.
		while(index < this.children.size()) {
			((Item)this.children.elementAt(index)).write(writer);
			++index;
			if(locked) {
				return;
			}

			if(locked) {
				break;
			}
		}

		writer.println(xorString(""));
	}

	static Class resourceClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
		}
	}

	public String toString() {
		return this.getLabel();
	}

	public TreeNode getChildAt(int childIndex) {
		return (Item)this.children.elementAt(childIndex);
	}

	public int getChildCount() {
		return this.children.size();
	}

	public TreeNode getParent() {
		return this.project2;
	}

	public int getIndex(TreeNode node) {
		return this.children.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return false;
	}

	public Enumeration children() {
		return this.children.elements();
	}

	public String getTitle() {
		// For project index 0 this yields "1 ". Integer addition runs before the string
		// concatenation.
		return this.getIndex2() + 1 + "" + " ";
	}

	public void reset() {
		new SourceSelectDialog(this.getApp(), this);
	}

	public Section2 getEntry() {
		// Creates a new section at this section's own index in the project, so the new section
		// lands just before this one.
		return this.project2.addNewNode(this.getIndex2());
	}

	public Section2 addEntry(Section2 section) {
		this.project2.insertNode(section, this.getIndex2());
		return section;
	}

	public Section2 insertEntry(Section2 section, int index) {
		this.project2.insertNode(section, index);
		return section;
	}

	public Item addItem(Item item) {
		this.insertItem(item, this.childCount());
		return item;
	}

	public Item insertItem(Item item, int index) {
		// A larger index is clamped to the end. A negative index is not clamped, and
		// insertElementAt throws for it.
		if(index > this.childCount()) {
			index = this.childCount();
		}

		// The parent is reassigned before reindexing, so the moved item's later structural calls
		// go to this section.
		item.setParent(this);
		this.children.insertElementAt(item, index);
		this.updateIndices();
		return item;
	}

	public Item getItem() {
		return this.addNewChild(this.childCount());
	}

	public BaseNode getOwner() {
		return this.project2.removeNode(this);
	}

	public boolean isPlaying() {
		// True only when this section is inactive and the project holds more than one section.
		return this.isActive()?false:(this.project2.getNodeCount() == 1?false:true);
	}

	public void start() {
		this.project2.moveNodeUp(this);
	}

	public void stop() {
		this.project2.moveNodeDown(this);
	}

	public int getIndex2() {
		return this.project2.indexOfNode(this);
	}

	public void setOwner(BaseNode node) {
		if(node instanceof Section2) {
			Section2 section = (Section2)node;
			if(section == this) {
				return;
			}

			this.getApp().data.projectFile.removeNode(section);
			// getIndex2 is read after the removal, so the dropped section lands directly before
			// this one.
			this.getApp().data.projectFile.insertNode(section, this.getIndex2());
			if(!BaseNode.locked) {
				return;
			}
		}

		if(node instanceof Item) {
			Item item = (Item)node;
			Section2 source = item.getParentNode();
			// Removing the item reindexes its old section. Appending then reindexes this one, so
			// if the source is this section the item simply moves to the end.
			source.removeChild(source.indexOfChild(item));
			this.insertItem(item, this.childCount());
		}
	}

	// Decodes an obfuscated string literal by XOR with a fixed five-value key.
	private static String xorString(String encoded) {
		// Same scheme as Item's decoder, with a different five-value key. For example, index 6
		// uses key 109.
		char[] chars = encoded.toCharArray();
		byte checkEnd;
		if(chars.length == 1) {
			checkEnd = 0;
		} else {
			checkEnd = 1;
		}

		int index = 0;

		while(true) {
			if(checkEnd != 0) {
				if(index >= chars.length) {
					return new String(chars);
				}

				checkEnd = 0;
			}

			char ch = chars[index];
			char key;
			switch(index % 5) {
			case 0:
				key = 25;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 124;
				break;
			default:
				key = 11;
			}

			chars[index] = (char)(ch ^ key);
			++index;
			if(chars.length != 0) {
				checkEnd = 1;
			}
		}
	}
}
