/*
 * Writes three per-language texts and two date strings into one zip entry named after this class,
 * and reads them back in the same order. LocaleBundleArchive.write stores each text as one UTF
 * string per key in LocaleProfile.KEYS. Loading therefore needs the same key list that was used
 * when saving.
 */
package com.obrebex.calendar;

import com.obrebex.locale.StringConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A part of the project file that holds per-language texts of the project.
 */
public class LocaleInfoArchive {

    public StringConfig dateText = new StringConfig();
    public StringConfig pickerText = new StringConfig();
    public StringConfig extraText = new StringConfig();
    public String startDate = "";
    public String endDate = "";

    public void save(ZipOutputStream zos) {
        try {
            zos.putNextEntry(new ZipEntry(LocaleInfoArchive.class.getName()));
            DataOutputStream out = new DataOutputStream(zos);
            LocaleBundleArchive.write(out, dateText);
            LocaleBundleArchive.write(out, pickerText);
            LocaleBundleArchive.write(out, extraText);
            // The dates come after every key of the three texts, and load reads them at this same
            // point.
            out.writeUTF(startDate);
            out.writeUTF(endDate);
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void load(ZipFile zip) {
        try {
            // If the entry is missing, getEntry returns null and opening the stream fails. The
            // catch prints the error and the fields keep their values.
            DataInputStream in = new DataInputStream(zip.getInputStream(zip.getEntry(LocaleInfoArchive.class.getName())));
            LocaleBundleArchive.read(in, dateText);
            LocaleBundleArchive.read(in, pickerText);
            LocaleBundleArchive.read(in, extraText);
            startDate = in.readUTF();
            endDate = in.readUTF();
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
}
