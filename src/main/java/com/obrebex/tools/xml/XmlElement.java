/*
 * Copies an XML document into a tree of these objects: parse runs the JDK DOM parser, then load
 * takes the root's tag name, attributes and text into this object and builds a new XmlElement for
 * each child element by calling load on it. After that the tree no longer depends on the DOM, and
 * the getters read the copied data, with typed variants that parse attribute strings and fall back
 * to a default when the attribute is missing. escape and writeEscaped pass text through
 * FileUtils.escapeHtml for output.
 */
package com.obrebex.tools.xml;

import com.obrebex.tools.FileUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One element of an XML document: tag name, attributes, child elements and
 * text. Documents are read with the JDK's parser; they are written by hand.
 */
public class XmlElement {

	private String name;
	/**
	 * Attribute names map to their string values, as the DOM reports them.
	 */
	private final Hashtable attributes = new Hashtable();
	private final Vector children = new Vector();
	/**
	 * Trimmed text of the element's own text and CDATA nodes, or null when that text is empty
	 * after trimming.
	 */
	private String content;

	public XmlElement() {
	}

	/** Reads one document and makes this element its root. */
	public void parse(Reader reader) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These settings turn on the JAXP secure-processing limits and stop the parser from
			// loading external entities, external DTDs and XInclude content.
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			// load adds to the attribute table and child list without clearing them, so a second
			// parse on the same object keeps the earlier children alongside the new ones.
			load(factory.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement());
		} catch (IOException e) {
			// I/O errors pass through unchanged; parser configuration and SAX errors are wrapped
			// in an IOException that keeps the original as its cause.
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private void load(Element element) {
		name = element.getTagName();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		StringBuffer text = new StringBuffer();
		NodeList nodes = element.getChildNodes();
		// Only element, text and CDATA children are read; comments and processing instructions are
		// skipped. Text lying between child elements is joined in order, while text inside a child
		// stays with that child.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				XmlElement child = new XmlElement();
				child.load((Element) node);
				children.addElement(child);
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
		}
		String s = text.toString().trim();
		// Whitespace-only text, as in "<a> </a>", is stored as null.
		content = s.length() == 0 ? null : s;
	}

	public Vector getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}

	public String getName() {
		return name;
	}

	/** The element's text, or null when it has none. */
	public String getValue() {
		return content;
	}

	/** The attribute's value, or null when it is not set. */
	public String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	public String getAttribute(String key, String def) {
		String value = getAttribute(key);
		return value == null ? def : value;
	}

	public int getInt(String key, int def) {
		String value = getAttribute(key);
		// The value is trimmed first, so " 42 " gives 42; text that is not an integer makes
		// parseInt throw NumberFormatException.
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public double getDouble(String key, double def) {
		String value = getAttribute(key);
		return value == null ? def : Double.parseDouble(value.trim());
	}

	/**
	 * Exact, case-sensitive comparison; a value matching neither trueValue nor falseValue gives
	 * the default, just as a missing attribute does.
	 */
	public boolean getBoolean(String key, String trueValue, String falseValue, boolean def) {
		String value = getAttribute(key);
		if (value == null) {
			return def;
		}
		if (value.equals(trueValue)) {
			return true;
		}
		if (value.equals(falseValue)) {
			return false;
		}
		return def;
	}

	public static String escape(String text) {
		return FileUtils.escapeHtml(text);
	}

	public static void writeEscaped(PrintWriter out, String text) {
		out.print(escape(text));
	}
}
