/*
 * Checks FileUtils' zip handling. zipDirectory writes a folder tree into a ZipOutputStream that
 * the test owns, and unzip restores archives into a target folder, including archives that hold
 * explicit folder entries. An entry whose path climbs out of the target with ".." must make unzip
 * fail with an IOException and leave no file outside.
 */
package com.obrebex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	/**
	 * A new folder for each test, deleted afterwards, so the fixed names in each test cannot
	 * clash.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void zippedFolderUnzipsWithItsSubfolders() throws IOException {
		File project = temp.newFolder("project");
		Files.writeString(new File(project, "plan.txt").toPath(), "plan");
		File sub = new File(project, "images");
		sub.mkdir();
		Files.writeString(new File(sub, "logo.txt").toPath(), "logo");

		File zip = temp.newFile("backup.zip");
		// The stream is closed before unzip runs, so the archive's central directory has been
		// written by then.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The restored files lie directly under restored, so the entries must be named
			// relative to project, not include its own name.
			FileUtils.zipDirectory(project, out);
		}
		File restored = temp.newFolder("restored");
		FileUtils.unzip(zip, restored);

		assertEquals("plan", Files.readString(new File(restored, "plan.txt").toPath()));
		assertEquals("logo", Files.readString(new File(restored, "images/logo.txt").toPath()));
	}

	@Test
	public void archiveWithFolderEntriesUnzips() throws IOException {
		File zip = temp.newFile("folders.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A folder entry, with a trailing slash and no data, precedes the file inside it;
			// unzip must accept it and still write the file beneath it.
			out.putNextEntry(new java.util.zip.ZipEntry("images/"));
			out.putNextEntry(new java.util.zip.ZipEntry("images/logo.txt"));
			out.write("logo".getBytes());
		}
		File restored = temp.newFolder("restored");
		FileUtils.unzip(zip, restored);

		assertEquals("logo", Files.readString(new File(restored, "images/logo.txt").toPath()));
	}

	@Test(expected = IOException.class)
	public void entryOutsideTheTargetFolderIsRefused() throws IOException {
		File zip = temp.newFile("evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The name resolves to the target folder's parent, one level above the target.
			out.putNextEntry(new java.util.zip.ZipEntry("../outside.txt"));
			out.write(1);
		}
		File target = temp.newFolder("target");
		// The finally block checks the parent even when unzip throws, so the test needs both the
		// IOException and no file written beside target.
		try {
			FileUtils.unzip(zip, target);
		} finally {
			assertTrue(!new File(target.getParentFile(), "outside.txt").exists());
		}
	}
}
