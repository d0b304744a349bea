/*
 * Parses a small document from a reader into an XmlElement tree, then reads names, text, children
 * and attributes through typed getters that fall back to a default. A missing attribute gives the
 * default or null, and a document with mismatched tags must raise IOException.
 */
package com.obrebex.tools.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class XmlElementTest {

	@Test
	public void readsNestedElementsWithAttributesAndText() throws IOException {
		XmlElement root = new XmlElement();
		// The XML declaration is skipped and whitespace between elements adds no children, as the
		// root's count of 2 shows; the root's value is null since it holds no text of its own.
		root.parse(new StringReader("<?xml version=\"1.0\"?>\n<plan version=\"3\">\n"
				+ "  <row rate=\"2.5\" fixed=\"yes\">Rent</row>\n"
				+ "  <row fixed=\"no\"><cell/></row>\n</plan>"));

		assertEquals("plan", root.getName());
		assertEquals(2, root.getChildCount());
		assertEquals(3, root.getInt("version", 0));
		assertNull(root.getValue());

		XmlElement first = (XmlElement) root.getChildren().elementAt(0);
		assertEquals("Rent", first.getValue());
		assertEquals(2.5, first.getDouble("rate", 0), 0);
		assertTrue(first.getBoolean("fixed", "yes", "no", false));

		XmlElement second = (XmlElement) root.getChildren().elementAt(1);
		assertEquals(1, second.getChildCount());
		assertEquals("cell", ((XmlElement) second.getChildren().elementAt(0)).getName());
		assertFalse(second.getBoolean("fixed", "yes", "no", true));
		// With no rate attribute the default -1 comes back, while getAttribute without a default
		// gives null.
		assertEquals(-1.0, second.getDouble("rate", -1), 0);
		assertNull(second.getAttribute("rate"));
		assertEquals("none", second.getAttribute("rate", "none"));
	}

	@Test(expected = IOException.class)
	public void brokenDocumentIsReportedAsIOException() throws IOException {
		// The row element is closed by the plan end tag, so the tags do not match.
		new XmlElement().parse(new StringReader("<plan><row></plan>"));
	}
}
