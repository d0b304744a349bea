/*
 * Checks the key entry of the activation wizard's first page on the Swing event thread. One test
 * links two text fields through CodeSegmentDocument and types into the first; the other fills the
 * SerialFieldPanel inside an AuthorizationPanel and reads the page's code and validity. Results
 * leave the invokeAndWait lambdas through small arrays.
 */
package com.obrebex.activation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obrebex.Application;

import java.lang.reflect.Method;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The licence key fields of the activation wizard's first page. */
public class KeyFieldsTest {

	@BeforeClass
	public static void startLocale() throws Exception {
		Method initLocale = Application.class.getDeclaredMethod("initLocale");
		initLocale.setAccessible(true);
		initLocale.invoke(null);
	}

	@Test
	public void typedCharactersOutsideTheKeyAlphabetAreRefused() throws Exception {
		// A one-element array lets the lambda hand its result out, since it cannot assign a local
		// variable.
		String[] typed = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			JTextField[] fields = { new JTextField(), new JTextField() };
			// Both documents share the field array, so the text of both fields is read together;
			// this catches characters that might be passed on to the second field.
			fields[0].setDocument(new CodeSegmentDocument(fields, 0, 4));
			fields[1].setDocument(new CodeSegmentDocument(fields, 1, 4));
			fields[0].replaceSelection("x-9 ?");
			typed[0] = fields[0].getText() + fields[1].getText();
		});
		assertEquals("", typed[0]);
	}

	@Test
	public void theKeyPageAcceptsNoKeyThatDoesNotValidate() throws Exception {
		Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			AuthorizationPanel page = new AuthorizationPanel();
			// The panel is looked up in the page's component tree rather than reached through a
			// field.
			SerialFieldPanel field = (SerialFieldPanel) find(page);
			field.setSerial("A000-0000-0000-0000");
			result[0] = page.getCode();
			result[1] = page.isCodeValid();
		});
		// A refused key leaves the page's code as three separators with empty segments.
		assertEquals("---", result[0]);
		assertFalse((Boolean) result[1]);
	}

	/**
	 * Depth-first search for the first SerialFieldPanel below c, or null when the page holds none.
	 */
	private static java.awt.Component find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof SerialFieldPanel)
				return child;
			if (child instanceof java.awt.Container && find((java.awt.Container) child) != null)
				return find((java.awt.Container) child);
		}
		return null;
	}
}
