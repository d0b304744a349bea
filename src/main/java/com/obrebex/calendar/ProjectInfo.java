/*
 * Holds three text fields of a project and stores them as one entry of the project archive. save
 * writes title, author and notes in that order, each between fixed strings. load parses the entry
 * with XmlElement and takes the first three children in the same order, so the two methods must
 * keep matching sequences.
 */
package com.obrebex.calendar;

import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Title, author and notes of a project, stored as one entry of the project archive.
 */
public class ProjectInfo {

    /**
     * These start empty, so a project without this entry keeps empty strings after load.
     */
    private String title = "";
    private String author = "";
    private String notes = "";

    public ProjectInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Each value goes through FileUtils.escapeHtml before it is placed between fixed strings. The
     * writer is flushed but not closed, which leaves zipOutputStream open for the caller's next
     * entries; errors are printed and swallowed.
     */
    public void save(ZipOutputStream zipOutputStream) {
        try {
            zipOutputStream.putNextEntry(new ZipEntry(unscramble("")));
            PrintWriter writer = new PrintWriter(zipOutputStream);
            writer.println(unscramble(""));
            writer.println(unscramble(""));
            writer.println(new StringBuffer().append(unscramble(""))
                    .append(FileUtils.escapeHtml(title)).append(unscramble("")).toString());
            writer.println(new StringBuffer().append(unscramble(""))
                    .append(FileUtils.escapeHtml(author)).append(unscramble("")).toString());
            writer.println(new StringBuffer().append(unscramble(""))
                    .append(FileUtils.escapeHtml(notes)).append(unscramble("")).toString());
            writer.println(unscramble(""));
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * An absent entry returns early and the current values stay. Children are read strictly by
     * position: 0 is title, 1 is author and 2 is notes. With only two children, title and author
     * are updated, the third get throws and is caught, and notes keeps its previous value.
     */
    public void load(ZipFile zipFile) {
        try {
            ZipEntry entry = zipFile.getEntry(unscramble(""));
            if (entry == null) {
                return;
            }
            InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(entry));
            XmlElement root = new XmlElement();
            root.parse(reader);
            reader.close();
            Vector children = root.getChildren();
            int index = 0;
            title = ((XmlElement) children.get(index++)).getAttribute(unscramble(""), "");
            author = ((XmlElement) children.get(index++)).getAttribute(unscramble(""), "");
            notes = ((XmlElement) children.get(index++)).getAttribute(unscramble(""), "");
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Same index-keyed XOR as in ProjectFile but with its own five keys. For example, index 7 uses
     * key 90 here against 24 there, so a string prepared for one class does not decode with the
     * other's method.
     */
    private static String unscramble(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
