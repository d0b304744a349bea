/*
 * Represents one leaf entry in a section tree, built from an XML element. The constructor reads a
 * numeric position and an active flag from attributes, a locale configuration from the first
 * matching descendant element, and a set of RichTextDocument pages keyed by an attribute of each
 * page element. Structural edits such as inserting, removing, moving or dropping nodes are handed
 * to the owning Section2, which reindexes its items afterwards. updatePositions and refreshPages
 * visit pages in LocaleProfile.KEYS order, and write emits the same data as text through a
 * PrintWriter.
 */
package com.obrebex.ui;

import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.ObjectStore;
import com.obrebex.locale.StringConfig;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Item extends BaseNode {

	/**
	 * Owning section. getParent, getTitle and every structural method below go through it, so it
	 * must be set before any of them is called.
	 */
	private Section2 parent;
	/**
	 * Pages keyed by locale key. Only loadPages fills this store, so every value is a
	 * RichTextDocument and the casts below hold.
	 */
	private ObjectStore pages;
	/**
	 * Number read from and written back to the element's numeric attribute. Items created from the
	 * template get it from the section's nextId counter instead.
	 */
	private int position;

	public Section2 getParentNode() {
		return this.parent;
	}

	public void setParent(Section2 parent) {
		this.parent = parent;
	}

	public RichTextDocument getPage(String key) {
		return (RichTextDocument)this.pages.getValue(key);
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Pages are loaded last, so each RichTextDocument receives this item after its parent,
	 * position, active flag and locale are already set.
	 */
	public Item(AppContext app, Section2 parent, Element element) {
		super(app);
		this.parent = parent;
		this.loadAttributes(element);
		this.setLocale(this.loadLocale(element));
		this.pages = this.loadPages(element);
	}

	private void loadAttributes(Element node) {
		// The attribute must hold a decimal integer. DOM returns an empty string for a missing
		// attribute, so a missing value makes parseInt throw NumberFormatException and the item is
		// not built.
		this.position = Integer.parseInt(node.getAttribute(xorString("")));
		this.setActive(node.getAttribute(xorString("")).equals(xorString("")));
	}

	private StringConfig loadLocale(Element element) {
		// getElementsByTagName searches all descendants in document order, and only the first
		// match is used. If there is no match, item(0) is null and the call throws.
		return StringConfig.fromNodes(element.getElementsByTagName(xorString("")).item(0).getChildNodes());
	}

	private ObjectStore loadPages(Element element) {
		ObjectStore store = new ObjectStore();
		NodeList pageNodes = element.getElementsByTagName(xorString("")).item(0).getChildNodes();
		int pageCount = pageNodes.getLength();
		int index = 0;
		while(index < pageCount) {
			Node subNode = pageNodes.item(index);
			// Whitespace and text nodes between page elements are skipped, so only element
			// children become pages.
			if(subNode instanceof Element) {
				Element pageElement = (Element)subNode;
				String key = pageElement.getAttribute(xorString(""));
				store.setValue(key, new RichTextDocument(this.getApp(), this, key, pageElement));
			}

			++index;
			if(BaseNode.locked) { break; }
		}

		return store;
	}

	/**
	 * Passes the zero-based section and item indices to every page stored under a
	 * LocaleProfile.KEYS entry. Keys with no page are skipped.
	 */
	public void updatePositions(int sectionIndex, int itemIndex) {
		int index = 0;

		while(index < LocaleProfile.KEYS.length) {
			RichTextDocument page = (RichTextDocument)this.pages.getValue(LocaleProfile.KEYS[index]);
			if(page != null) {
				page.updateHeader(sectionIndex, itemIndex);
			}

			++index;
			if(BaseNode.locked) {
				break;
			}
		}
	}

	public void setProperty(String key, String value) {
		this.putTranslation(key, value);
	}

	public void refreshPages() {
		int index = 0;

		while(index < LocaleProfile.KEYS.length) {
			RichTextDocument page = (RichTextDocument)this.pages.getValue(LocaleProfile.KEYS[index]);
			if(page != null) {
				page.reapplyStyles();
			}

			++index;
			if(BaseNode.locked) {
				break;
			}
		}
	}

	/**
	 * Output order is a blank line, the header lines with position and active flag, the locale
	 * block, the pages, and then the closing lines. Pages are looked up only by
	 * LocaleProfile.KEYS, so a page stored under any other key is never written.
	 */
	public void write(PrintWriter writer) {
		boolean locked = BaseNode.locked;
		writer.println();
		writer.println(xorString(""));
		writer.println(xorString(""));
		writer.println(xorString("") + this.position + "");
		writer.println(xorString("") + (this.isActive()?xorString(""):xorString("")) + xorString(""));
		writer.println();
		writer.println(xorString(""));
		this.getLocale().dump(writer);
		writer.println(xorString(""));
		writer.println();
		writer.println(xorString(""));
		int index = 0;

		while(index < LocaleProfile.KEYS.length) {
			RichTextDocument page = (RichTextDocument)this.pages.getValue(LocaleProfile.KEYS[index]);
			if(locked) {
				return;
			}

			if(page != null) {
				page.writeTo(writer);
			}

			++index;
			if(locked) {
				break;
			}
		}

		writer.println(xorString(""));
		writer.println(xorString(""));
	}

	public String toString() {
		return this.getLabel();
	}

	/**
	 * An item is always a leaf, so the tree methods below report no children and a fixed index of
	 * 0.
	 */
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	public int getChildCount() {
		return 0;
	}

	public TreeNode getParent() {
		return this.parent;
	}

	public int getIndex(TreeNode node) {
		return 0;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
		return null;
	}

	public String getTitle() {
		// Integer addition runs before the concatenation. For section index 0 and item index 2,
		// this gives 1, then "1", then "13", then "13 ".
		return this.parent.getIndex2() + 1 + "" + (this.parent.indexOfChild(this) + 1) + " ";
	}

	public void reset() {
		// The dialog is built only for its side effects, and the reference is dropped.
		new SourceSelectDialog(this.getApp(), this);
	}

	public Section2 getEntry() {
		return this.parent.getEntry();
	}

	public Section2 addEntry(Section2 section) {
		return this.parent.addEntry(section);
	}

	public Section2 insertEntry(Section2 section, int index) {
		return this.parent.insertEntry(section, index);
	}

	public Item getItem() {
		// The new item is inserted at this item's current index, so it lands just before this one.
		// If this item is at index 2, the new item takes index 2 and this item moves to 3.
		return this.parent.addNewChild(this.parent.getIndex(this));
	}

	public Item addItem(Item item) {
		// Inserting at this item's own index places the given item directly before this one.
		this.parent.insertItem(item, this.parent.getIndex(this));
		return item;
	}

	public Item insertItem(Item item, int index) {
		this.parent.insertItem(item, index);
		return null;
	}

	public BaseNode getOwner() {
		// Removes this item and returns whichever item now occupies its slot, or the previous item
		// if this one was last.
		return this.parent.removeChild(this.parent.getIndex(this));
	}

	public boolean isPlaying() {
		// True only when this item is inactive and its section holds more than one item.
		return this.isActive()?false:(this.parent.childCount() == 1?false:true);
	}

	public void start() {
		// Moves this item one slot up. From index 0 it wraps to the end of the section.
		this.parent.moveChildUp(this.parent.getIndex(this));
	}

	public void stop() {
		// Moves this item one slot down. From the last index it wraps to the front.
		this.parent.moveChildDown(this.parent.getIndex(this));
	}

	public int getIndex2() {
		return this.parent.indexOfChild(this);
	}

	public void setOwner(BaseNode node) {
		Section2 section;
		Item item;
		Section2 target;
		if(node instanceof Section2) {
			section = (Section2)node;
			if(section == this.parent) {
				return;
			}

			// The parent's index is read after the removal, so it reflects the shortened list. The
			// dropped section therefore always lands directly before this item's section.
			this.getApp().data.projectFile.removeNode(section);
			this.getApp().data.projectFile.insertNode(section, this.getApp().data.projectFile.indexOfNode(this.parent));
			if(!BaseNode.locked) {
				return;
			}
		}

		if(node instanceof Item) {
			item = (Item)node;
			section = item.getParentNode();
			target = this.getParentNode();
			if(item == this) {
				return;
			}

			// The target index is computed after the removal. With items [a,b,c] and this item c,
			// dropping a gives [b,c]; c is now at 1, so a is inserted there and the result is
			// [b,a,c].
			section.removeChild(section.indexOfChild(item));
			target.insertItem(item, this.parent.indexOfChild(this));
		}
	}

	// Decodes an obfuscated string literal by XOR with a fixed five-value key.
	private static String xorString(String encoded) {
		// Each character is XORed with a key chosen by its index mod 5, so index 7 uses key 14.
		// XOR is its own inverse, so applying the method twice returns the input. An empty input
		// returns at once, and a one-character input skips the first bound check but stops after
		// one pass.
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
				key = 60;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 24;
				break;
			default:
				key = 67;
			}

			chars[index] = (char)(ch ^ key);
			++index;
			if(chars.length != 0) {
				checkEnd = 1;
			}
		}
	}
}
