package com.obrebex.calendar;

import com.obrebex.locale.StringConfig;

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
    }

    public void load(ZipFile zip) {
    }
}
