/*
 * Builds an AppContext for report tests. It runs the application's private locale setup, names a
 * project, builds its calendar, and loads chapters into an XmlDocument by passing Section2 fake
 * DOM elements made with java.lang.reflect.Proxy. embed adds a Swing component to a page as the
 * component attribute of a single character.
 */
package com.obrebex.printing;

import com.obrebex.Application;
import com.obrebex.e.project.Project;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.ui.RichTextDocument;
import com.obrebex.ui.Section2;
import com.obrebex.ui.XmlDocument;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A project in memory whose report holds chapters of text, built through the
 * document's own loading code from DOM nodes shaped as the saved document is
 * read (its tag and attribute names are hidden, so the nodes answer any name).
 */
public class ReportFixture {

	/**
	 * Text chapters[c][i] becomes item i+1 of chapter c+1; the chapter and item numbers are given
	 * to the loading code as the element's attribute.
	 */
	public static AppContext newProject(String[][] chapters) throws Exception {
		// initLocale is private and static, so it is invoked through reflection on a null target.
		Method initLocale = Application.class.getDeclaredMethod("initLocale");
		initLocale.setAccessible(true);
		initLocale.invoke(null);
		AppContext context = new AppContext();
		context.locale = new LocaleProfile(0);
		context.eventBus = new Project();
		context.eventBus.name = "Plan";
		context.data.tempo.monthsAfter = 2;
		context.data.tempo.buildCalendar();
		XmlDocument document = new XmlDocument(context, new ByteArrayInputStream("<r/>".getBytes()));
		for (int c = 0; c < chapters.length; c++) {
			Object[] items = new Object[chapters[c].length];
			for (int i = 0; i < items.length; i++) {
				// Nesting per item: an item element holds an unnamed element, which holds a page
				// element, which holds the text node.
				Object page = element("", text(chapters[c][i]));
				items[i] = element(Integer.toString(i + 1), element("", page));
			}
			// Inserting at index c keeps the chapters in array order.
			document.insertNode(new Section2(context, document, (Element) element(Integer.toString(c + 1), items)), c);
		}
		return context;
	}

	/** Puts a component into a page's text the way the editor embeds one: as the attribute of one character. */
	public static void embed(RichTextDocument page, JComponent panel) throws Exception {
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setComponent(attributes, panel);
		// The newlines before and after put the component on a line of its own.
		page.insertGuarded(page.getLength(), "\n", new SimpleAttributeSet());
		// The component is carried by this one space's attributes.
		page.insertGuarded(page.getLength(), " ", attributes);
		page.insertGuarded(page.getLength(), "\n", new SimpleAttributeSet());
	}

	private static Object text(String value) {
		return node(Node.class, value, null, new Object[0]);
	}

	private static Object element(String attribute, Object... children) {
		return node(Element.class, null, attribute, children);
	}

	/**
	 * The NodeList proxy answers getLength with the child count and every other call as
	 * item(index), returning null past the end. The node proxy gives the same attribute for any
	 * name, returns all children for getElementsByTagName whatever the tag, and uses identity for
	 * hashCode and equals. Any other method returns false if it returns boolean, and null
	 * otherwise.
	 */
	private static Object node(Class type, final String value, final String attribute, Object[] children) {
		final List<Object> list = Arrays.asList(children);
		final Object nodeList = Proxy.newProxyInstance(ReportFixture.class.getClassLoader(), new Class[] { NodeList.class },
				(proxy, method, args) -> method.getName().equals("getLength") ? (Object) list.size()
						: (Integer) args[0] < list.size() ? list.get((Integer) args[0]) : null);
		return Proxy.newProxyInstance(ReportFixture.class.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getNodeName": return "";
			case "getNodeValue": return value;
			case "getAttribute": return attribute;
			case "getChildNodes":
			case "getElementsByTagName": return nodeList;
			// Only element and text nodes are modelled, chosen by the proxied interface.
			case "getNodeType": return type == Element.class ? Node.ELEMENT_NODE : Node.TEXT_NODE;
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == args[0];
			default: return method.getReturnType() == boolean.class ? (Object) false : null;
			}
		});
	}
}
