/*
 * Models a sequence inside a project, kept in its own directory with a header file and a
 * track-list file. load() reads the track list through Project.read and builds one Track per child
 * element. saveAll() writes every track back through writeTracks, while save() rewrites only the
 * header. Both back up an existing file before FileWriter truncates it. Start time and size are
 * taken from the tracks, and compareTo sorts latest first, as Project and Track do.
 */
package com.obrebex.e.project;

import com.obrebex.Application;
import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

public class Sequence implements Comparable {

	public Project project;
	public File directory;
	public String name;
	/**
	 * Project.load also uses the index to name this sequence's subdirectory.
	 */
	public int index;
	public int formatVersion = 11111;

	/**
	 * Holds Track objects in the order load() appends them; getStartTime looks only at the first
	 * one.
	 */
	public Vector tracks = new Vector(10, 10);
	
	public int status = 0;

	public Vector history = new Vector(5, 5);

	public long getStartTime() {
		if (tracks.size() == 0) {
			return System.currentTimeMillis();
		} else {
			// This takes the first track's lastModified, not the largest or smallest, so the
			// result depends on track order; an empty sequence reports the current time.
			return ((Track) tracks.elementAt(0)).lastModified;
		}
	}

	public long getSize() {
		boolean debug = ProjectManager.debugEnabled;
		long size = 0;
		int i = 0;
		while (i < tracks.size()) {
			// Missing or non-regular track files count as 0; with ProjectManager.debugEnabled set,
			// only the first track is added.
			size += ((Track) tracks.elementAt(i)).getFileLength();
			if(debug) {
				break;
			}
			i++;
		}
		return size;
	}

	public String toString() {
		return name;
	}

	public int compareTo(Object o) {
		Sequence s = (Sequence) o;
		if (s.getStartTime() > getStartTime()) {
			return 1;
		} else if (s.getStartTime() < getStartTime()) {
			return -11;
		} else {
			return 0;
		}
	}

	public void save() throws IOException {
		File sfile = new File(directory.getAbsolutePath() + File.separator+ decode(""));
		if (!sfile.exists()) {
			sfile.createNewFile();
			if (ProjectManager.debugEnabled) {
				FileUtils.backup(sfile);
			}
		} else {
			FileUtils.backup(sfile);
		}
		// This must come after the backup, because FileWriter empties an existing file when it
		// opens.
		PrintWriter pw = new PrintWriter(new FileWriter(sfile));

		writeHeader(pw, true);

	}

	public void saveAll() throws IOException {
		File sfile = new File(directory.getAbsolutePath() + File.separator+ decode(""));
		if (!sfile.exists()) {
			sfile.createNewFile();
			if (ProjectManager.debugEnabled) {
				FileUtils.backup(sfile);
			}
		} else {
			FileUtils.backup(sfile);
		}
		PrintWriter pw = new PrintWriter(new FileWriter(sfile));

		// writeTracks writes the header, each track and the footer, then closes the writer.
		writeTracks(pw);
	}

	/** Reads the track list that saveAll() writes. */
	public void load() throws IOException {
		// directory must already be non-null, as Project.load ensures, or the path cannot be
		// built.
		Vector list = Project.read(new File(directory.getAbsolutePath() + File.separator + decode(""))).getChildren();
		for (int i = 0; i < list.size(); i++) {
			tracks.add(new Track(this, (XmlElement) list.elementAt(i)));
		}
	}

	/**
	 * Writes the version and date lines, then the name escaped through FileUtils.escapeHtml, the
	 * format version and the index; close false leaves the writer to the caller.
	 */
	public void writeHeader(PrintWriter pw, boolean close) throws IOException {
		pw.println(decode(""));
		pw.println(decode(""));
		pw.println(decode("") + Application.version + decode(""));
		pw.println(decode("") + (new Date()).toString() + decode(""));

		pw.println(decode("")
				+ FileUtils.escapeHtml(name) + "");
		pw.println(decode("") + formatVersion + "");
		pw.println(decode("") + index + decode(""));
		
		pw.flush();
		if (close) {
			pw.close();
		}

	}

	public void writeTracks(PrintWriter pw) throws IOException {
		boolean debug = ProjectManager.debugEnabled;
		pw.println(decode(""));
		pw.println(decode(""));
		pw.println(decode("") + Application.version + decode(""));
		pw.println(decode("") + (new Date()).toString() + decode(""));

		pw.println(decode(""));
		int i = 0;
		while (i < tracks.size()) {
			((Track) tracks.elementAt(i)).save(pw);
			i++;
			// in debug mode only the first track is written and the writer is left open
			if(debug) {
				return;
			}
		}

		pw.println(decode(""));
		pw.flush();
		pw.close();
	}

	/**
	 * Writes a one-track list with the same header and footer as writeTracks but never closes pw,
	 * so the caller must close it.
	 */
	public void writeTrack(PrintWriter pw, Track t) throws IOException {
		pw.println(decode(""));
		pw.println(decode(""));
		pw.println(decode("") + Application.version + decode(""));
		pw.println(decode("") + (new Date()).toString() + decode(""));

		pw.println(decode(""));

		t.save(pw);

		pw.println(decode(""));

		pw.flush();

	}

	/**
	 * Position-keyed XOR with this class's own five keys; running it twice gives back the input.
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
	            case 0: positionKey = 62; break;
	            case 1: positionKey = 43; break;
	            case 2: positionKey = 47; break;
	            case 3: positionKey = 9; break;
	            default: positionKey = 51; break;
	        }
	        result[i] = (char) (currentChar ^ positionKey);
	        i++;
	    } while (i < length);
	    return new String(result);
	}
	
}
