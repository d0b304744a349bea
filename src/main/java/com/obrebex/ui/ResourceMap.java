/*
 * Builds a lookup table when constructed, from an XML resource on the class path. Each entry maps
 * a key made of a position and an id to a string assembled from the attributes of child elements.
 * The constructor parses the resource and fills two parallel vectors, and lookup then scans them
 * in order for the key formed from an Item's parent id and position. Loading stops early, or skips
 * entries, when the static BaseNode.locked flag is set, and any failure leaves only the entries
 * added so far.
 */
package com.obrebex.ui;

import com.obrebex.Application;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResourceMap {
	/**
	 * Keys and values are parallel: the string at index i of values belongs to the key at index i
	 * of keys.
	 */
	private Vector keys;
	private Vector values;
	private String defaultValue;
	static Class resourceClass;
	public ResourceMap() {
		keys = new Vector(50, 50);
		values = new Vector(40, 40);
		defaultValue = "";
		keys.clear();
		values.clear();
		try {
			// The class whose loader finds the resource is resolved once and cached in the static
			// field.
			if (resourceClass == null)
				resourceClass = ResourceMap.class;
			// The resource path joins a fixed prefix with a string from the application's string
			// table, so a different table value loads a different resource.
			final URL u = resourceClass.getClassLoader()
					.getResource(
							decode("")
									+ Application.getStrings().getAltString(
											decode("")));
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setIgnoringComments(true);
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			final DocumentBuilder builder = factory
					.newDocumentBuilder();
			final InputStream is = u.openStream();
			final Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();
			NodeList nlChildren = root
					.getElementsByTagName(decode(""));
			for (int i = 0; i < nlChildren.getLength(); ++i) {
				final Element eChild = (Element) nlChildren.item(i);
				final String poss = eChild
						.getAttribute(decode(""));
				// A non-numeric attribute throws NumberFormatException, which ends loading through
				// the catch below.
				final int pos = Integer.parseInt(poss);
				final NodeList nlSubChildren = eChild
						.getElementsByTagName(decode(""));
				if (BaseNode.locked) return;
				for (int j = 0; j < nlSubChildren.getLength(); ++j) {
					final Element eSubChild = (Element) nlSubChildren.item(j);
					final String sids = eSubChild
							.getAttribute(decode(""));
					final int sid = Integer.parseInt(sids);
					NodeList nlComps = eSubChild.getElementsByTagName(decode(""));
					StringBuffer strBuffer = new StringBuffer(100);
					strBuffer.append(decode(""));
					if (BaseNode.locked) continue;
					for (int k = 0; k < nlComps.getLength(); ++k) {
						final Element eComp = (Element) nlComps.item(k);
						String value = eComp
								.getAttribute(decode(""));
						strBuffer.append(decode("") + value
								+ decode(""));
					}
					strBuffer.append(decode(""));
					// The key is the decimal position followed directly by the id: pos 3 and sid
					// 12 give "312".
					keys.addElement(pos + "" + sid);
					values.addElement(strBuffer.toString());
				}
			}
			is.close();
		} catch (final Exception ex) {
			// Errors are only reported; the map keeps whatever entries were added before the
			// failure.
			ex.printStackTrace(System.err);
		}
	}
	/**
	 * Builds the same kind of key from the component's parent id and position and returns the
	 * value of the first equal key, or defaultValue when none matches or BaseNode.locked stops the
	 * scan.
	 */
	public String lookup(Item component) {
		final String name = component.getParentNode().getId() + ""
				+ component.getPosition();
		int i;
		final int n = keys.size();
		for (i = 0; !BaseNode.locked && i < n; ++i) {
			final String k = (String) keys.elementAt(i);
			if (k.equals(name))
				return (String) values.elementAt(i);
		}
		return defaultValue;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Rethrows a missing class as the unchecked NoClassDefFoundError, keeping the original
			// exception as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		// Each character is XORed with one of five keys picked by its position mod 5 (position 7
		// uses key 63), so applying the method twice gives back the input.
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			int key;
			switch (i % 5) {
			case 0:
				key = 84;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 63;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 119;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
