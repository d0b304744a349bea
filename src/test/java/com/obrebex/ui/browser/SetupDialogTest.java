/*
 * Opens the new-project wizard and turns its pages with the private Next and Back buttons. It
 * checks which page panel is visible, whether Back is enabled and Next's action command, then
 * cancels and answers the confirmation question. The dialog must then close with a result of -1.
 * Private fields are read through reflection on SetupDialog, and the test polls for windows
 * because they show asynchronously.
 */
package com.obrebex.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrebex.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The new-project wizard's two pages, as the library's New command opens it. */
public class SetupDialogTest {

	@Test
	public void nextAndBackTurnThePagesAndCancelLeavesWithoutAProject() throws Exception {
		Method initLocale = Application.class.getDeclaredMethod("initLocale");
		initLocale.setAccessible(true);
		initLocale.invoke(null);
		// The constructor alone brings the dialog up, as the waitFor below expects; invokeLater
		// keeps this thread free to drive it.
		SwingUtilities.invokeLater(SetupDialog::new);
		SetupDialog dialog = (SetupDialog) waitFor(SetupDialog.class);
		AbstractButton back = (AbstractButton) field(dialog, "backButton");
		AbstractButton next = (AbstractButton) field(dialog, "nextButton");

		// After Next, the second page panel must be visible and Back enabled.
		SwingUtilities.invokeAndWait(next::doClick);
		assertTrue(((JPanel) field(dialog, "secondPage")).isVisible());
		assertTrue(back.isEnabled());
		assertEquals("3", next.getActionCommand()); // Next became Finish

		// Back returns to the first page and disables itself again.
		SwingUtilities.invokeAndWait(back::doClick);
		assertTrue(((JPanel) field(dialog, "firstPage")).isVisible());
		assertFalse(back.isEnabled());

		AbstractButton cancel = (AbstractButton) field(dialog, "cancelButton");
		// Cancel asks a question first, so it is clicked with invokeLater, which does not wait
		// while the question is open.
		SwingUtilities.invokeLater(cancel::doClick);
		// The search skips the wizard itself, which is also a showing JDialog and would otherwise
		// be returned.
		JDialog question = (JDialog) waitFor(JDialog.class);
		JOptionPane pane = (JOptionPane) question.getContentPane().getComponent(0);
		// The first button found in the option pane is clicked, and the test expects it to confirm
		// leaving the wizard.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(pane)).doClick());
		// Allows up to about five seconds for the wizard to close.
		for (int i = 0; i < 100 && dialog.isShowing(); i++)
			Thread.sleep(50);
		assertFalse(dialog.isShowing());
		assertEquals(-1, dialog.getResult());
	}

	/**
	 * Fields are looked up on SetupDialog itself, which declares the private buttons and pages.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = SetupDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Returns the first AbstractButton found depth-first, or null.
	 */
	private static Component find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton)
				return child;
			if (child instanceof Container && find((Container) child) != null)
				return find((Container) child);
		}
		return null;
	}

	/**
	 * Returns the first showing window of the kind; when asked for a JDialog it skips SetupDialog,
	 * so it finds the question rather than the wizard.
	 */
	private static Window waitFor(Class<?> kind) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && kind.isInstance(w) && !(w instanceof SetupDialog && kind == JDialog.class))
					return w;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + kind.getSimpleName() + " showed");
	}
}
