/*
 * Holds one project document: three text styles, an ordered list of Section2 nodes, two names, an
 * id counter, a revision, and undo and redo stacks of HistoryEntry edits. Either constructor
 * registers the document on its AppContext and calls ChartSetup.registerAll. It then loads styles
 * and nodes from a plain XML stream or from two zip entries, refreshes node indices and adds
 * itself to the host's engine state. save writes the styles and the header with all nodes back as
 * two zip entries. Add, insert, remove and move each end with updateNodes, and the node list is
 * also exposed as the children of a Swing tree root.
 */
package com.obrebex.ui;

import com.obrebex.engine.factory.ChartSetup;
import com.obrebex.document.history.HistoryEntry;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.tools.xml.XmlElement;

import java.awt.Color;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDocument implements

	ShiftTarget, TreeNode {
	private AppContext host;
	/**
	 * Each document builds its own ResourceMap at creation, before either constructor body runs.
	 */
	public ResourceMap resources = new ResourceMap();
	
	public static final int INDEX_FIRST = 0;
	
	public static final int INDEX_SECOND = 1;
	public static final int INDEX_THIRD = 2;
	
	
	/**
	 * Holds three text styles, read through the INDEX_ constants; initParts or loadParts fills it.
	 */
	public TextStyle[] parts;
	public int revision = 0;
	private String name = LocaleProfile.KEYS[0];
	private String altName = "";
	/**
	 * Next id handed to a new node by addNewNode; it is read from and written to the header.
	 */
	private int nextId = 0;
	private Vector nodes = new Vector(10, 10);
	/**
	 * Entries move between the two stacks on undo and redo, so each HistoryEntry may be applied
	 * and reverted more than once.
	 */
	private Stack undoStack = new Stack();
	private Stack redoStack = new Stack();
	static Class resourceClass;

	public TextStyle getFirstPart() {
		return parts[INDEX_FIRST];
	}
	
	public TextStyle getSecondPart() {
		return parts[INDEX_SECOND];
	}
	
	public TextStyle getThirdPart() {
		return parts[INDEX_THIRD];
	}
	
	/**
	 * Records the edit and drops the redo history, which no longer follows from the new state.
	 * Returns whatever node the applied edit reports.
	 */
	public BaseNode pushEdit(HistoryEntry e) {
		undoStack.add(e);
		redoStack.clear();
		return e.apply();
	}
	
	public boolean canUndo() {
		return (undoStack.size() > 0);
	}
	
	public boolean canRedo() {
		return (redoStack.size() > 0);
	}
	
	/**
	 * Pops the top entry and pushes it back to read its name, leaving the stack unchanged; an
	 * empty stack gives an empty string.
	 */
	public String peekUndoName() {
		if (undoStack.size() == 0)
			return "";
		final HistoryEntry e = (HistoryEntry)undoStack.pop();
		undoStack.push(e);
		return e.getName();
	}
	
	public String peekRedoName() {
		if (redoStack.size() == 0)
			return "";
		final HistoryEntry e = (HistoryEntry)redoStack.pop();
		redoStack.push(e);
		return e.getName();
	}
	
	/**
	 * Moves the top entry to the redo stack and returns the node reported by revert, or null when
	 * there is nothing to undo.
	 */
	public BaseNode undo() {
		if (undoStack.size() == 0)
			return null;
		final HistoryEntry e = (HistoryEntry)undoStack.pop();
		redoStack.push(e);
		return e.revert();
	}
	
	/**
	 * Mirror of undo: the entry returns to the undo stack and is applied again.
	 */
	public BaseNode redo() {
		if (redoStack.size() == 0)
			return null;
		HistoryEntry e = (HistoryEntry)redoStack.pop();
		undoStack.push(e);
		return e.apply();
	}
	
	public XmlDocument(AppContext host, InputStream is) {
		this.host = host;
		// The document is set on the host before chart registration and loading, so those steps
		// already see it as the project file.
		this.host.data.projectFile = this;
		
		ChartSetup.registerAll(this.host);
		initParts();
		load(is);
		// Indices are refreshed once all nodes are loaded, so each reflects its node's place in
		// the list.
		updateNodes();
		
		this.host.engineState.add(this);
	}
	
	public XmlDocument(AppContext host, ZipFile z) {
		this.host = host;
		this.host.data.projectFile = this;

		ChartSetup.registerAll(this.host);
		// Styles come from one zip entry, and the header with its nodes from another.
		loadParts(z);
		loadFromZip(z);
		updateNodes();
		
		this.host.engineState.add(this);
	}
	
	private void initParts() {
		parts = new TextStyle[3];
		// Per-style settings by index: parts[1], for example, gets size 12, line spacing 4 and a
		// true default-values flag; only the third style has that flag false.
		final boolean[] hasDefaultValues = new boolean[] {
				true, true, false };
		final int[] defaultSizes = new int[] { 14, 12, 10 };
		final int[] lineSpacings = new int[] { 6, 4, 2 };
		for (int i = 0; i < defaultSizes.length; ++i) {
			parts[i] = new TextStyle(decode(""),
					defaultSizes[i],
					lineSpacings[i],
					Color.black, 
					0, 
					hasDefaultValues[i],
					false,
					false,
					0);
			if (BaseNode.locked) break;
		}
	}
	
	private void load(InputStream is) {
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setIgnoringComments(true);
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			// External entities and external DTD loading are turned off, so parsing reads only the
			// given stream.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final Element root = factory
					.newDocumentBuilder().parse(is)
					.getDocumentElement();
			// The id counter attribute is required: if it is absent or not a number, parseInt
			// throws and the rest of the header and all nodes are skipped.
			nextId = Integer.parseInt(root
					.getAttribute(decode("")));
			final String revisionText = root
					.getAttribute(decode(""));
			// DOM returns an empty string for a missing attribute, so revision, name and
			// alternative name are applied only when present and not blank.
			if (revisionText != null && !revisionText.trim().equals("")) {
				revision = Integer.parseInt(revisionText);
			}
			final String name = root
					.getAttribute(decode(""));
			if (name != null && !name.trim().equals("")) {
				// Goes through setName, which may swap the two names rather than assign.
				setName(name);
			}
			final String altName = root
					.getAttribute(decode(""));
			if (altName != null && !altName.trim().equals("")) {
				setAltName(altName);
			}
			loadNodes(root);
		} catch (final Exception ex) {
			System.err.println(decode(""));
			ex.printStackTrace(System.err);
		}
	}
	
	private void loadNodes(Element root) {
		// getElementsByTagName matches at any depth below the root, in document order, not only
		// direct children.
		final NodeList children = root.getElementsByTagName(
				decode(""));
		for (int i = 0, n = children.getLength(); i < n; ++i) {
			final Node child = children.item(i);
			if (child instanceof Element) {
				final Section2 sn = new Section2(host, this, (Element) child);
				nodes.addElement(sn);
			}
			if (BaseNode.locked) break;
		}
	}

	public Section2 getNode(int i) {
		return (Section2) nodes.elementAt(i);
	}

	/**
	 * Compares by identity and returns 0, not -1, when the node is not found or the scan is
	 * stopped.
	 */
	public int indexOfNode(Section2 sn) {
		for (int i = 0; i < nodes.size(); ++i) {
			if (nodes.elementAt(i) == sn) return i;
			if (BaseNode.locked) break;
		}
		return 0;
	}

	public int getNodeCount() {
		return nodes.size();
	}

	/**
	 * Asks every node to recompute its indices; the list-changing methods call this after each
	 * change.
	 */
	public void updateNodes() {
		for (int i = 0; i < nodes.size(); ++i) {
			final Section2 sn = (Section2) nodes.elementAt(i);
			sn.updateIndices();
			if (BaseNode.locked) break;
		}
	}

	/**
	 * The styles entry is written before the header entry.
	 */
	public void save(ZipOutputStream zos) {
		saveParts(zos);
		saveHeader(zos);
	}

	private void saveParts(ZipOutputStream zos) {
		try {
			zos.putNextEntry(new ZipEntry(
					decode("")));
			// The writer is flushed but not closed, since closing it would close the zip stream
			// before the next entry.
			PrintWriter pw = new PrintWriter(zos);
			pw.println(decode(""));
			pw.println(decode(""));
			for (int i = 0; i < parts.length; ++i) {
				parts[i].save(pw);
				if (BaseNode.locked) return;
			}
			pw.println(decode(""));
			pw.flush();
		} catch (final Exception ex) {
			System.err.println(decode(""));
			ex.printStackTrace(System.err);
		}
	}

	private void saveHeader(ZipOutputStream zos) {
		try {
			zos.putNextEntry(new ZipEntry(
					decode("")));
			PrintWriter pw = new PrintWriter(zos);
			pw.println(decode(""));
			pw.println(decode(""));
			// The header records the id counter, the revision and both names, followed by each
			// node's own output.
			pw.println(decode("") + nextId + "");
			pw.println(decode("") + revision + "");
			pw.println(decode("") + getName() + "");
			pw.println(decode("") + getAltName()
					+ decode(""));
			for (int i = 0; i < nodes.size(); ++i) {
				final Section2 sn = (Section2) nodes.elementAt(i);
				sn.write(pw);
				if (BaseNode.locked) return;
			}
			pw.println(decode(""));
			pw.flush();
		} catch (final Exception ex) {
			System.err.println(decode(""));
			ex.printStackTrace(System.err);
		}
	}

	private void loadParts(ZipFile z) {
		try {
			ZipEntry entry = z.getEntry(decode(""));
			// Without a styles entry the method returns and leaves parts unassigned.
			if (entry == null) return;
			InputStreamReader reader = new InputStreamReader(z.getInputStream(entry));
			final XmlElement root = new XmlElement();
			root.parse(reader);
			final Vector children = root.getChildren();
			// The first three children of the root are taken in order as the three styles; fewer
			// children throw, and the catch below reports it.
			parts = new TextStyle[3];
			parts[INDEX_FIRST] = new TextStyle((XmlElement) children.elementAt(0));
			parts[INDEX_SECOND] = new TextStyle((XmlElement) children.elementAt(1));
			parts[INDEX_THIRD] = new TextStyle((XmlElement) children.elementAt(2));
		} catch (final Exception ex) {
			System.err.println(decode(""));
			ex.printStackTrace(System.err);
		}
	}

	private void loadFromZip(ZipFile z) {
		try {
			final ZipEntry entry = z.getEntry(decode(""));
			// load reports its own parse errors, so this catch sees only failures in opening the
			// entry.
			load(z.getInputStream(entry));
		} catch (final Exception ex) {
			System.err.println(decode(""));
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Creates a node from a fixed XML resource on the class path, gives it the next id, inserts it
	 * at idx and refreshes indices; returns null if any step fails.
	 */
	public Section2 addNewNode(int idx) {
		try {
			if (resourceClass == null)
				resourceClass = XmlDocument.class;
			final URL u = resourceClass.getClassLoader().getResource(
					decode(""));
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setIgnoringComments(true);
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			final Element root = factory
					.newDocumentBuilder().parse(u.openStream())
					.getDocumentElement();
			final Section2 sn = new Section2(host, this, root);
			sn.setId(nextId);
			// The counter only grows, so ids stay distinct within the document: with nextId 7 the
			// new node gets 7 and the counter becomes 8.
			++nextId;
			nodes.insertElementAt(sn, idx);
			updateNodes();
			return sn;
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Unlike addNewNode, the node keeps its existing id.
	 */
	public void insertNode(Section2 sn, int idx) {
		nodes.insertElementAt(sn, idx);
		updateNodes();
	}

	/**
	 * Returns the node that now fills the removed slot, or the one before it when the last was
	 * removed: removing index 2 of three leaves two nodes, so index 1 is returned.
	 */
	public BaseNode removeNode(Section2 sn) {
		int idx = nodes.indexOf(sn);
		nodes.remove(sn);
		updateNodes();
		if (idx > nodes.size() - 1)
			--idx;
		return (Section2)nodes.elementAt(idx);
	}

	public void moveNodeUp(Section2 sn) {
		int idx = nodes.indexOf(sn);
		nodes.removeElementAt(idx);
		--idx;
		// Moving the first node up wraps it to the end of the list.
		if (idx < 0)
			idx = nodes.size();
		nodes.insertElementAt(sn, idx);
		updateNodes();
	}

	public void moveNodeDown(Section2 sn) {
		int idx = nodes.indexOf(sn);
		nodes.removeElementAt(idx);
		++idx;
		// The test runs after removal. With three nodes the last has index 2, the list shrinks to
		// two and idx becomes 3, which exceeds 2, so the node wraps to the front.
		if (idx > nodes.size())
			idx = 0;
		nodes.insertElementAt(sn, idx);
		updateNodes();
	}

	public int[] getValues() {
		return new int[] { 5099 };
	}

	public int getCount() {
		return 9000;
	}

	/**
	 * Both arguments are ignored; every node refreshes all of its children.
	 */
	public void setValue(int field, Object obj) {
		for (int i = 0; i < nodes.size(); ++i) {
			Section2 sn = (Section2) nodes.elementAt(i);
			sn.updateAllChildren();
			if (BaseNode.locked) break;
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * When the new name equals the alternative name, the two are swapped instead; the assignment
	 * also happens only if BaseNode.locked is set.
	 */
	public void setName(String n) {
		if (altName != null && altName.equals(n)) {
			swapNames();
			if (!BaseNode.locked) return;
		}
		name = n;
	}

	public String getAltName() {
		return altName;
	}

	/**
	 * Mirror of setName: a value equal to the current name swaps the two names.
	 */
	public void setAltName(String n) {
		if (name != null && name.equals(n)) {
			swapNames();
			if (!BaseNode.locked) return;
		}
		altName = n;
	}

	public void swapNames() {
		final String n = name;
		name = altName;
		altName = n;
	}

	
	
	/**
	 * The document serves as a tree root: it has no parent, is never a leaf, and its children are
	 * the nodes in list order.
	 */
	public TreeNode getChildAt(int childIndex) {
		return (Section2)nodes.elementAt(childIndex);
	}
	public int getChildCount() {
		return getNodeCount();
	}
	public TreeNode getParent() {
		return null;
	}
	public int getIndex(TreeNode node) {
		return nodes.indexOf(node);
	}
	public boolean getAllowsChildren() {
		return true;
	}
	public boolean isLeaf() {
		return false;
	}
	public Enumeration children() {
		return nodes.elements();
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Same wrapping as in ResourceMap: the missing class becomes an unchecked error with
			// the original exception as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		// Uses the same five-key XOR cycle as ResourceMap but with different keys; position 3, for
		// example, uses key 57.
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			int key;
			switch (i % 5) {
			case 0:
				key = 46;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 29;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
