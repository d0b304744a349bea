/*
 * Stores a project as a directory holding a header file, a sequence-list file and one subdirectory
 * per sequence, named by that sequence's index. load() parses both files through read(), then
 * builds each Sequence, points it at its subdirectory and calls its load(), which in turn builds
 * the Tracks. save() rewrites the header and saveAll() rewrites the sequence list, and each first
 * backs up an existing file through FileUtils before truncating it. Size and start time come from
 * the sequences, and compareTo orders projects latest first.
 */
package com.obrebex.e.project;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

public class Project implements Comparable {

	public File directory;
	public String name;
	public String author;
	public String comment;

	public String fileName;

	public int status = 0;

	public int formatVersion = 11111;

	/**
	 * Holds Sequence objects; getSize, getStartTime and writeSequences cast each element to
	 * Sequence.
	 */
	public Vector sequences = new Vector(20, 20);

	public Vector history = new Vector(5, 5);

	public int trackCount;

	public long getSize() {
		boolean debug = ProjectManager.debugEnabled;
		long size = 0;
		int i = 0;
		// Adds up each Sequence's getSize; when ProjectManager.debugEnabled is set, the loop stops
		// after the first sequence.
		while (i < sequences.size()) {
			size += ((Sequence) sequences.elementAt(i)).getSize();
			if(debug) {
				break;
			}
			i++;
		}
		return size;
	}

	public long getStartTime() {
		// With no sequences the current time is returned, so an empty project compares as if it
		// started at the moment of the call.
		if (sequences.size() == 0) {
			return System.currentTimeMillis();
		} else {
			return ((Sequence) sequences.elementAt(0)).getStartTime();
		}
	}

	public String toString() {
		return name + decode("") + fileName;
	}

	public int compareTo(Object o) {
		Project p = (Project) o;
		// A later start time on p makes this project sort after p, so a sorted list runs from the
		// latest start to the earliest.
		if (p.getStartTime() > getStartTime()) {
			return 1;
		} else if (p.getStartTime() < getStartTime()) {
			return -11;
		} else {
			return 0;
		}
	}

	public void save() throws IOException {
		File pfile = new File(directory.getAbsolutePath() + File.separator+ decode(""));
		if (!pfile.exists()) {
			pfile.createNewFile();
			if (ProjectManager.debugEnabled) {
				FileUtils.backup(pfile);
			}
		} else {
			FileUtils.backup(pfile);
		}
		// FileWriter truncates the file when it opens, so the backup above must come first;
		// writeHeader then closes the writer because close is true.
		PrintWriter pw = new PrintWriter(new FileWriter(pfile));

		writeHeader(pw, true);
	}

	public void saveAll() throws IOException {
		File pfile = new File(directory.getAbsolutePath() + File.separator + decode(""));
		if (!pfile.exists()) {
			pfile.createNewFile();
			if (ProjectManager.debugEnabled) {
				FileUtils.backup(pfile);
			}
		} else {
			FileUtils.backup(pfile);
		}
		PrintWriter pw = new PrintWriter(new FileWriter(pfile));

		// With close true, writeSequences closes the writer itself.
		writeSequences(pw, true);
	}
	
	/** Reads the header and the sequence list that save() and saveAll() write, and each sequence's tracks. */
	public void load() throws IOException {
		// The header and the sequence list are separate files, and read() parses each one whole.
		// Missing attributes fall back to empty strings, to the directory's name for fileName, and
		// to the current formatVersion.
		XmlElement el = read(new File(directory.getAbsolutePath() + File.separator + decode("")));
		name = el.getAttribute(decode(""), "");
		author = el.getAttribute(decode(""), "");
		comment = el.getAttribute(decode(""), "");
		fileName = el.getAttribute(decode(""), directory.getName());
		formatVersion = el.getInt(decode(""), formatVersion);
		trackCount = el.getInt(decode(""), 0);
		Vector list = read(new File(directory.getAbsolutePath() + File.separator + decode(""))).getChildren();
		for (int i = 0; i < list.size(); i++) {
			XmlElement c = (XmlElement) list.elementAt(i);
			Sequence seq = new Sequence();
			seq.project = this;
			seq.name = c.getAttribute(decode(""), "");
			seq.formatVersion = c.getInt(decode(""), seq.formatVersion);
			seq.index = c.getInt(decode(""), 0);
			// The subdirectory is named by the index, so index 3 resolves to the project directory
			// plus "3". It must be set before seq.load(), which builds track paths from it.
			seq.directory = new File(directory, Integer.toString(seq.index));
			seq.load();
			sequences.add(seq);
		}
	}

	static XmlElement read(File file) throws IOException {
		XmlElement el = new XmlElement();
		// The reader is closed in finally, so a parse failure still releases the file before the
		// exception propagates.
		FileReader reader = new FileReader(file);
		try {
			el.parse(reader);
		} finally {
			reader.close();
		}
		return el;
	}

	/**
	 * Writes the version and current date, then the fields that load() reads back, with text
	 * fields escaped through FileUtils.escapeHtml; close false leaves the writer open for the
	 * caller.
	 */
	public void writeHeader(PrintWriter pw, boolean close) throws IOException {
		boolean debug = ProjectManager.debugEnabled;
		pw.println(decode(""));
		pw.println(decode(""));
		pw.println(decode("") + Application.version + decode(""));
		pw.println(decode("") + (new Date()).toString() + decode(""));

		pw.println(decode("") + FileUtils.escapeHtml(name) + "");
		pw.println(decode("") + FileUtils.escapeHtml(author) + "");
		pw.println(decode("") + FileUtils.escapeHtml(comment) + "");
		pw.println(decode("") + FileUtils.escapeHtml(fileName) + "");
		pw.println(decode("") + formatVersion + "");
		pw.println(decode("") + (trackCount) + decode(""));

		pw.flush();
		if (close) {
			pw.close();
		}

		if (AppContext.debugEnabled ) {
			ProjectManager.debugEnabled = !debug;
		}

	}

	public void writeSequences(PrintWriter pw, boolean close) throws IOException {
		boolean debug = ProjectManager.debugEnabled;
		pw.println(decode(""));
		pw.println(decode(""));
		pw.println(decode("") + Application.version + decode(""));
		pw.println(decode("") + (new Date()).toString() + decode(""));

		pw.println(decode(""));

		// in debug mode only the first sequence is written, without footer
		writeBody: {
			// Each entry carries a name, format version and index, the three attributes that
			// load() reads for each child.
			for (int i = 0; i < sequences.size(); i++) {

				Sequence seq = (Sequence) sequences.elementAt(i);
				pw.println(decode("") + FileUtils.escapeHtml(seq.name) + "");
				pw.println(decode("") + seq.formatVersion + "");
				pw.println(decode("") + seq.index + decode(""));
				if (debug) {
					break writeBody;
				}
			}

			pw.println(decode(""));

			pw.flush();
		}

		// The close sits outside the labeled block, so the writer is still closed when the debug
		// break skips the footer and flush.
		if (close) {
			pw.close();
		}

	}

	public void writeTrack(PrintWriter pw, Track t, boolean close) throws IOException {
		pw.println(decode(""));
		pw.println(decode(""));
		pw.println(decode("") + Application.version + decode(""));
		pw.println(decode("") + (new Date()).toString() + decode(""));

		pw.println(decode(""));

		// t is used only to reach its sequence; the lines written are that sequence's name, format
		// version and index.
		Sequence seq = t.sequence;

		pw.println(decode("") + FileUtils.escapeHtml(seq.name) + "");
		pw.println(decode("") + seq.formatVersion + "");
		pw.println(decode("") + seq.index + decode(""));

		pw.println(decode(""));

		pw.flush();

		if (close) {
			pw.close();
		}

	}

	/**
	 * Uses the same position-keyed XOR as the other helpers but with this class's own five keys,
	 * so strings here must be encoded with these keys.
	 */
	private static String decode(String input) {
	    char[] result = input.toCharArray();
	    int length = result.length;
	    int i = 0;
	    if (i < length) do {
	        char currentChar = result[i];
	        // Now use a key based on the position of the current char
	        int positionKey;
	        switch (i % 5) {
	            case 0: positionKey = 98; break;
	            case 1: positionKey = 117; break;
	            case 2: positionKey = 62; break;
	            case 3: positionKey = 120; break;
	            default: positionKey = 16; break;
	        }
	        result[i] = (char) (currentChar ^ positionKey);
	        i++;
	    } while (i < length);
	    return new String(result);
	}

}
