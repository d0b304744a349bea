/*
 * Tests program start-up end to end against a library folder in a temporary directory. Before each
 * test, both the projectsPath preference and the ProjectManager singleton are pointed at a fresh
 * folder. start then runs Application.start while a background thread disposes every showing
 * dialog or frame other than the library window and counts them. Afterwards the tests check that
 * the library window is open and what the library holds.
 */
package com.obrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrebex.e.project.ProjectManager;
import com.obrebex.ui.browser.LibraryFrame;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File library;
	/**
	 * Incremented by the closer thread for each window it disposes; the first test reads it to
	 * check that at least one dialog appeared.
	 */
	private int dialogs;

	@Before
	public void useTemporaryLibrary() throws Exception {
		library = temp.newFolder("library");
		// Both the stored preference and the live singleton are set, so code reading either one
		// finds the temporary library.
		Preferences.userRoot().put("projectsPath", library.getAbsolutePath());
		ProjectManager.getInstance().setProjectsPath(library);
	}

	/** Starts the program as its main does, answering the licence wizard and notices by closing them. */
	private void start(File file) throws Exception {
		// Polls every 300 ms and skips LibraryFrame, so the library window stays open for the
		// assertions while wizards and notices are dismissed.
		Thread closer = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if ((windows[i] instanceof Dialog || windows[i] instanceof Frame)
								&& !(windows[i] instanceof LibraryFrame) && windows[i].isShowing()) {
							dialogs++;
							windows[i].dispose();
						}
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if the interrupt below is never reached.
		closer.setDaemon(true);
		closer.start();
		Application.start(file);
		// The sleep's InterruptedException handler returns, so the interrupt ends the thread even
		// mid-sleep.
		closer.interrupt();
	}

	/** A new user's start: the licence wizard and notice, then the empty library. */
	@Test(timeout = 120000)
	public void startRunsToTheLibraryWindow() throws Exception {
		assertNotNull(Application.version);
		start(null);

		assertNotNull(Application.getStrings());
		assertTrue(dialogs > 0);
		assertTrue(LibraryFrame.isOpen());
		assertEquals(0, ProjectManager.getInstance().getRowCount());
	}

	/** A file given on the command line joins the library as a project; when it can't be opened the library shows. */
	@Test(timeout = 120000)
	public void fileOnTheCommandLineJoinsTheLibrary() throws Exception {
		File given = new File(temp.getRoot(), "plan.zip");
		Files.writeString(given.toPath(), "not a project");

		start(given);

		ProjectManager manager = ProjectManager.getInstance();
		assertEquals(1, manager.getRowCount());
		assertEquals("plan.zip", manager.getValueAt(0, 0));
		// The given file's bytes must be copied unchanged to the first project's first file, 0/0/0
		// under the library.
		assertEquals("not a project", Files.readString(new File(library, "0" + File.separator + "0" + File.separator + "0").toPath()));
		assertFalse(manager.isStandalone());
		assertTrue(LibraryFrame.isOpen());
	}
}
