package com.obrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrebex.e.project.ProjectManager;
import com.obrebex.ui.browser.LibraryFrame;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A new user's start: the licence wizard and notice (answered by closing them), then the empty library. */
	@Test(timeout = 120000)
	public void startRunsToTheLibraryWindow() throws Exception {
		Preferences.userRoot().put("projectsPath", temp.getRoot().getAbsolutePath());
		final int[] dialogs = { 0 };
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if ((windows[i] instanceof Dialog || windows[i] instanceof Frame)
								&& !(windows[i] instanceof LibraryFrame) && windows[i].isShowing()) {
							dialogs[0]++;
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
		closer.setDaemon(true);
		closer.start();

		assertNotNull(Application.version);
		Application.start(null);
		closer.interrupt();

		assertNotNull(Application.getStrings());
		assertTrue(dialogs[0] > 0);
		assertTrue(LibraryFrame.isOpen());
		assertEquals(temp.getRoot().getAbsolutePath(), ProjectManager.getInstance().getProjectsPath());
		assertEquals(0, ProjectManager.getInstance().getRowCount());
	}
}
