package com.obrebex.calendar;

import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A part of the project file that holds per-language texts of the project.
 */
public class LocaleBundleArchive {

    public StringConfig primary = new StringConfig();
    public StringConfig secondary = new StringConfig();
    public StringConfig tertiary = new StringConfig();
    public StringConfig quaternary = new StringConfig();
    public StringConfig source = new StringConfig();
    public StringConfig target = new StringConfig();
    public StringConfig min = new StringConfig();
    public StringConfig max = new StringConfig();
    public StringConfig rangeStart = new StringConfig();
    public StringConfig rangeEnd = new StringConfig();
    public StringConfig single = new StringConfig();

    public void save(ZipOutputStream zos) {
        try {
            zos.putNextEntry(new ZipEntry(LocaleBundleArchive.class.getName()));
            DataOutputStream out = new DataOutputStream(zos);
            StringConfig[] texts = texts();
            for (int i = 0; i < texts.length; i++) {
                write(out, texts[i]);
            }
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void load(ZipFile zip) {
        try (DataInputStream in = new DataInputStream(zip.getInputStream(zip.getEntry(LocaleBundleArchive.class.getName())))) {
            StringConfig[] texts = texts();
            for (int i = 0; i < texts.length; i++) {
                read(in, texts[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * After the document language changed: the texts hold every language,
     * so the views read the new one from them and nothing is read again.
     */
    public void reload() {
    }

    private StringConfig[] texts() {
        return new StringConfig[] { primary, secondary, tertiary, quaternary, source, target, min, max, rangeStart, rangeEnd, single };
    }

    /** Writes a text in each document language. */
    static void write(DataOutputStream out, StringConfig text) throws IOException {
        for (int i = 0; i < LocaleProfile.KEYS.length; i++) {
            out.writeUTF(text.lookup(LocaleProfile.KEYS[i]));
        }
    }

    /** Reads what write() wrote into the text. */
    static void read(DataInputStream in, StringConfig text) throws IOException {
        for (int i = 0; i < LocaleProfile.KEYS.length; i++) {
            text.put(LocaleProfile.KEYS[i], in.readUTF());
        }
    }
}
