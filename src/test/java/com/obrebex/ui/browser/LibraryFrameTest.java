/*
 * Shows the library window once for the class, over an empty temporary project folder, and
 * disposes of it after the last test. One test checks that the table uses the ProjectManager
 * singleton as its model and that each toolbar command button is present. The other clicks a gated
 * command and expects an option pane dialog, which it then closes. Windows appear asynchronously,
 * so both tests poll for them with waitFor.
 */
package com.obrebex.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrebex.Application;
import com.obrebex.e.project.ProjectManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The project library window as the start shows it to a new user (trial mode, no projects). */
public class LibraryFrameTest {

	@BeforeClass
	public static void start() throws Exception {
		// initLocale is private and is invoked through reflection before any window is built.
		Method initLocale = Application.class.getDeclaredMethod("initLocale");
		initLocale.setAccessible(true);
		initLocale.invoke(null);
		// A new empty folder, so the library table starts with no rows.
		File folder = Files.createTempDirectory("library").toFile();
		ProjectManager.getInstance().setProjectsPath(folder);
		SwingUtilities.invokeAndWait(LibraryFrame::showWindow);
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> waitFor(LibraryFrame.class).dispose());
	}

	@Test
	public void theWindowShowsTheLibraryAndItsCommands() throws Exception {
		LibraryFrame frame = (LibraryFrame) waitFor(LibraryFrame.class);
		JTable table = (JTable) find(frame.getContentPane(), JTable.class, null);
		// The table reads the ProjectManager singleton directly as its model.
		assertSame(ProjectManager.getInstance(), table.getModel());
		assertEquals(0, table.getRowCount());
		// Each code is looked up as a button's action command anywhere in the content pane.
		for (int code : new int[] { 0, 10, 11, 12, 20, 21, 30, 40, 41 })
			assertNotNull("toolbar command " + code, find(frame.getContentPane(), AbstractButton.class, Integer.toString(code)));
	}

	@Test
	public void trialModeRefusesTheGatedCommands() throws Exception {
		LibraryFrame frame = (LibraryFrame) waitFor(LibraryFrame.class);
		AbstractButton backup = (AbstractButton) find(frame.getContentPane(), AbstractButton.class, "40");
		// invokeLater is used because a modal message dialog does not return from being shown
		// until it is closed, and invokeAndWait would block this thread on it.
		SwingUtilities.invokeLater(backup::doClick);
		JDialog message = (JDialog) waitFor(JDialog.class);
		assertTrue(message.getContentPane().getComponent(0) instanceof JOptionPane);
		// Closes the message by clicking the first button found depth-first in its content pane.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(message.getContentPane(), AbstractButton.class, null)).doClick());
	}

	/**
	 * A null command matches any component of the kind; with a command the child is cast to
	 * AbstractButton, so kind must then be a button type.
	 */
	private static Component find(Container c, Class<?> kind, String command) {
		for (Component child : c.getComponents()) {
			if (kind.isInstance(child) && (command == null || command.equals(((AbstractButton) child).getActionCommand())))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, kind, command);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Returns the first showing window of the kind, polling 200 times at 50 ms, about ten seconds;
	 * an interrupt ends the wait early and the method then fails.
	 */
	private static Window waitFor(Class<?> kind) {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && kind.isInstance(w))
					return w;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("no " + kind.getSimpleName() + " showed");
	}
}
