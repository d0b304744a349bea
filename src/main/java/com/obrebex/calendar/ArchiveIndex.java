/*
 * Saves and restores three parts of the project data as separate zip entries, each named by this
 * class's full name followed by 0, 1 or 2. saveEntries writes tracks, items and patterns in that
 * order through one UTF-8 writer wrapped around the caller's zip stream. loadEntries reads the
 * same three entries back, parsing each as XML before passing it to the project data. The entry
 * names and part numbers must match between the two methods.
 */
package com.obrebex.calendar;

import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The part of the project file that keeps the state of the views: selected
 * tabs, scroll positions and column widths (ProjectData's tracks, items and
 * patterns), one entry each.
 */
public class ArchiveIndex {

    public static void saveEntries(ZipOutputStream zos, AppContext ctx) {
        try {
            // The writer is only flushed, never closed, because closing it would also close zos
            // and end the archive for the caller.
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zos, "UTF-8"));
            zos.putNextEntry(new ZipEntry(ArchiveIndex.class.getName() + 0));
            ctx.data.writeTracks(pw);
            // Flushing before the next putNextEntry makes sure buffered text goes into this entry
            // rather than the next one.
            pw.flush();
            zos.putNextEntry(new ZipEntry(ArchiveIndex.class.getName() + 1));
            ctx.data.writeItems(pw);
            pw.flush();
            zos.putNextEntry(new ZipEntry(ArchiveIndex.class.getName() + 2));
            ctx.data.writePatterns(pw);
            pw.flush();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public static void loadEntries(ZipFile zip, AppContext ctx) {
        try {
            ctx.data.readTracks(read(zip, 0));
            ctx.data.readItems(read(zip, 1));
            ctx.data.readPatterns(read(zip, 2));
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    private static XmlElement read(ZipFile zip, int part) throws Exception {
        // A missing entry makes this fail, and loadEntries catches the error.
        InputStreamReader reader = new InputStreamReader(zip.getInputStream(zip.getEntry(ArchiveIndex.class.getName() + part)), "UTF-8");
        try {
            XmlElement root = new XmlElement();
            root.parse(reader);
            return root;
        } finally {
            // Closing the reader also closes the entry's input stream, whether parsing succeeds or
            // not.
            reader.close();
        }
    }
}
