/*
 * Round-trips three project-file parts through one zip. ArchiveMetadata, LocaleBundleArchive and
 * LocaleInfoArchive each write their entries into a shared ZipOutputStream. Fresh instances then
 * load from a ZipFile over the same file and must return the values that were set. ZipOutputStream
 * refuses a duplicate entry name, so the three parts can share the stream only if their entry
 * names differ.
 */
package com.obrebex.archive;

import static org.junit.Assert.assertEquals;

import com.obrebex.calendar.ArchiveMetadata;
import com.obrebex.calendar.LocaleBundleArchive;
import com.obrebex.calendar.LocaleInfoArchive;
import com.obrebex.locale.LocaleProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The project file's parts whose entries have names of their own: what is saved opens again. */
public class ProjectPartsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void metadataAndTextsOpenAsSaved() throws IOException {
		// One language key serves every keyed text, so the lookups after loading use the key the
		// values were stored under.
		String key = LocaleProfile.KEYS[0];
		ArchiveMetadata info = new ArchiveMetadata();
		info.title = "Bakery";
		info.description = "Second shop";
		info.setLanguageKey(key);
		info.currentTrack = 2;
		LocaleBundleArchive texts = new LocaleBundleArchive();
		texts.primary.put(key, "Business plan");
		LocaleInfoArchive dates = new LocaleInfoArchive();
		dates.dateText.put(key, "as of");
		dates.startDate = "2027-01";

		File file = temp.newFile("variant");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		info.save(out);
		texts.save(out);
		dates.save(out);
		// Closing writes the zip's central directory, which ZipFile needs before it can read any
		// entry.
		out.close();

		ZipFile zip = new ZipFile(file);
		ArchiveMetadata info2 = new ArchiveMetadata();
		info2.load(zip);
		LocaleBundleArchive texts2 = new LocaleBundleArchive();
		texts2.load(zip);
		LocaleInfoArchive dates2 = new LocaleInfoArchive();
		dates2.load(zip);
		// All three loads must finish before the zip is closed.
		zip.close();

		assertEquals("Bakery", info2.title);
		assertEquals("Second shop", info2.description);
		assertEquals(key, info2.getLanguageKey());
		assertEquals(2, info2.currentTrack);
		assertEquals("Business plan", texts2.primary.lookup(key));
		assertEquals("as of", dates2.dateText.lookup(key));
		assertEquals("2027-01", dates2.startDate);
	}
}
