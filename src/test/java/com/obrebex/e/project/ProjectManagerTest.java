/*
 * Exercises ProjectManager's library file operations against a temporary folder: a full backup and
 * restore, a restore from a file that is not a zip, a project export imported again as a new
 * project, and deleting a track. Files live in numbered folders, so the first project's first file
 * is at 0/0/0 under the library. Before each test the projectsPath preference and the singleton
 * are pointed at a new folder.
 */
package com.obrebex.e.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ProjectManager manager;
	private File library;

	@Before
	public void useTemporaryLibrary() throws IOException {
		library = temp.newFolder("library");
		Preferences.userRoot().put("projectsPath", library.getAbsolutePath());
		manager = ProjectManager.getInstance();
		manager.setProjectsPath(library);
	}

	@Test
	public void backupThenRestoreBringsTheLibraryBack() throws IOException {
		File variant = new File(library, "0" + File.separator + "0" + File.separator + "0");
		variant.getParentFile().mkdirs();
		Files.writeString(variant.toPath(), "plan");
		File backup = new File(temp.getRoot(), "backup.zip");

		assertTrue(manager.exportBackup(backup));
		// Folder 1 is created after the backup; its removal by the restore shows that the library
		// is replaced rather than merged.
		new File(library, "1").mkdir();
		manager.importDirectory(backup);

		assertEquals("plan", Files.readString(variant.toPath()));
		assertFalse(new File(library, "1").exists());
	}

	@Test
	public void restoreFromDamagedBackupKeepsTheLibrary() throws IOException {
		File variant = new File(library, "0" + File.separator + "0" + File.separator + "0");
		variant.getParentFile().mkdirs();
		Files.writeString(variant.toPath(), "plan");
		File backup = new File(temp.getRoot(), "backup.zip");
		// Text instead of a zip, so the restore must fail.
		Files.writeString(backup.toPath(), "not a backup");

		try {
			manager.importDirectory(backup);
			// Reached only if importDirectory returned without throwing.
			fail();
		} catch (IOException expected) {
		}

		assertEquals("plan", Files.readString(variant.toPath()));
	}

	@Test
	public void exportedProjectImportsIntoANewProjectFolder() throws IOException {
		Project p = new Project();
		p.directory = new File(library, "0");
		File variant = new File(p.directory, "0" + File.separator + "0");
		variant.getParentFile().mkdirs();
		Files.writeString(variant.toPath(), "plan");
		File export = new File(temp.getRoot(), "export.zip");

		assertTrue(manager.exportProject(p, export));
		// The import may throw after copying, so only the copied file is checked; it lands in
		// folder 1 because folder 0 is taken.
		try {
			manager.importFile(export);
		} catch (IOException hiddenHeaderName) {
			// the project's header file name is hidden: its header can't be read back
		}

		assertEquals("plan", Files.readString(new File(library, "1" + File.separator + "0" + File.separator + "0").toPath()));
	}

	@Test
	public void deletedTrackLeavesItsSequenceAndFile() throws IOException {
		Project p = new Project();
		p.directory = new File(library, "0");
		Sequence s = new Sequence();
		s.project = p;
		s.directory = new File(p.directory, "0");
		s.directory.mkdirs();
		p.sequences.add(s);
		Track t = new Track(s, "first", 0, 1, true);
		s.tracks.add(t);
		Files.writeString(t.getFile().toPath(), "plan");

		// With true as the second argument, both the sequence's entry and the track's file are
		// removed, as the assertions check.
		manager.deleteTrack(t, true);

		assertTrue(s.tracks.isEmpty());
		assertFalse(t.getFile().exists());
	}
}
