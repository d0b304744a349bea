/*
 * Models one recorded track: its name, index, version, selected flag and lastModified time, plus a
 * file path built from the owning sequence's directory and the index. A track is built either from
 * an XML element written by save(PrintWriter) or fresh with lastModified set to now. compareTo
 * orders tracks latest first.
 */
package com.obrebex.e.project;

import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

import java.io.File;
import java.io.PrintWriter;

public class Track implements Comparable {

	public Sequence sequence;
	private File file;
	public long lastModified;
	public int version;
	private String name;
	public int index;

	public boolean selected=false;
	
	public Track(Sequence s, XmlElement el) {
		sequence=s;
		// sequence must be set before load, because load ends in updateFile, which reads
		// sequence.directory.
		load(el);
	}

	public Track(Sequence s, String name, int index, int version, boolean selected) {
		sequence=s;
		this.name = name;
		this.index=index;
		this.version = version;
		this.selected = selected;
		updateFile();
		lastModified = System.currentTimeMillis();
	}

	public String toString() {
		return getName();
	}
	
	public int compareTo(Object o) {
		Track t=(Track)o;
		// A later lastModified on t returns 1, so sorted tracks run from latest to earliest.
		if(t.lastModified>lastModified) {
			return 1;
		}
		else if(t.lastModified<lastModified) {
			return -11;
		}
		else {
			return 0;
		}
	}

	public void load(XmlElement el) {
		setName(el.getAttribute(decode("")));
		index=el.getInt(decode(""), 0);
		version=el.getInt(decode(""), 0);
		// Long.parseLong throws NumberFormatException when the value is not a number, which aborts
		// the whole track list load.
		lastModified=Long.parseLong(el.getAttribute(decode("")));
		selected=el.getBoolean(decode(""),decode(""),decode(""),false);
		updateFile();
	}

	private void updateFile() {
		// The path is rebuilt from the current index, so index 4 gives the sequence directory, a
		// separator, "4" and the fixed suffix. refreshFile repeats this after the index or the
		// directory changes.
		file=new File(sequence.directory.getAbsolutePath()+File.separator+""+index+decode(""));
	}
	
	public void save(PrintWriter pw) {
		// Writes the same five attributes that load(XmlElement) reads back, with only the name
		// escaped.
		pw.println(decode("")+lastModified+"");
		pw.println(decode("")+FileUtils.escapeHtml(getName())+"");
		pw.println(decode("")+index+"");
		pw.println(decode("")+version+"");
		pw.println(decode("")+selected+decode(""));
	}
	
	public long getFileLength() {
		// A missing path and a directory both report 0 instead of failing.
		if (getFile().exists() && getFile().isFile()) {
			return getFile().length();
		}
		return 0l;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public void refreshFile() {
		updateFile();
	}

	private static String decode(String input) {
	    char[] result = input.toCharArray();
	    int length = result.length;
	    int i = 0;
	    if (i < length) do {
	        char currentChar = result[i];
	        // Now use a key based on the position of the current char
	        int positionKey;
	        switch (i % 5) {
	            case 0: positionKey = 90; break;
	            case 1: positionKey = 87; break;
	            case 2: positionKey = 31; break;
	            case 3: positionKey = 88; break;
	            default: positionKey = 108; break;
	        }
	        result[i] = (char) (currentChar ^ positionKey);
	        i++;
	    } while (i < length);
	    return new String(result);
	}

}
