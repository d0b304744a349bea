package com.obrebex.calendar;

import com.obrebex.locale.StringConfig;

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
    }

    public void load(ZipFile zip) {
    }

    /** Reads the texts again after the document language changed. */
    public void reload() {
    }
}
