/*
 * Lets a Swing file chooser show folders and any file whose lower-cased name ends in a dot plus
 * one of the suffixes ImageIO reports it can read; the same suffix list, joined with commas, is
 * the filter's description.
 */
package com.obrebex.ui.chooser;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for the image files that ImageIO can read (and folders).
 */
public class ImageFileFilter extends FileFilter {

    /**
     * Only the file name is lower-cased in accept, so a suffix must be lower case here to match:
     * "PHOTO.PNG" becomes "photo.png" and matches "png".
     */
    private String[] suffixes = ImageIO.getReaderFileSuffixes();

    public boolean accept(File file) {
        // Folders always pass so the user can still open them.
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (int i = 0; i < suffixes.length; i++) {
            if (name.endsWith("." + suffixes[i])) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return String.join(", ", suffixes);
    }
}
