/*
 * Writes the title, description, language key and current row number into one zip entry named
 * after this class, and reads them back. save and load must keep the same order: three UTF
 * strings, then one int. Both print failures to standard error instead of throwing, so a missing
 * or short entry leaves the fields unchanged or only partly updated.
 */
package com.obrebex.calendar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The project's metadata, a part of the project file: title, description,
 * document language and the current row.
 */
public class ArchiveMetadata {

    public String title = "";
    public String description = "";
    public int currentTrack;
    private String languageKey = "";

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String key) {
        languageKey = key;
    }

    public void save(ZipOutputStream zos) {
        try {
            zos.putNextEntry(new ZipEntry(ArchiveMetadata.class.getName()));
            DataOutputStream out = new DataOutputStream(zos);
            out.writeUTF(title);
            out.writeUTF(description);
            out.writeUTF(languageKey);
            out.writeInt(currentTrack);
            // Flushes instead of closing, because closing the wrapper would also close the
            // ZipOutputStream that belongs to the caller.
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void load(ZipFile zip) {
        try (DataInputStream in = new DataInputStream(zip.getInputStream(zip.getEntry(ArchiveMetadata.class.getName())))) {
            title = in.readUTF();
            description = in.readUTF();
            languageKey = in.readUTF();
            currentTrack = in.readInt();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
}
