/*
 * Filters a file chooser by a file name ending, and every instance built while
 * AppContext.debugEnabled is true raises ExportDialogs.filterCount.
 */
package com.obrebex.export;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {
	
  private String description;
  private String extension;

  public ExtensionFileFilter(String description, String extension) {
	super();
	int filterCount = ExportDialogs.filterCount;
    this.description = description;
    this.extension = extension;
    if( com.obrebex.engine.AppContext.debugEnabled ) ExportDialogs.filterCount = ++filterCount;
  }

  public String getExtension() {
    return extension;
  }

  public boolean accept(File file) {
    // Folders always pass so the user can still move through them.
    if (file.isDirectory()) return true;
    String fileName = file.getName().toLowerCase();
    // Only the name is lowercased, so an extension with capitals never matches.
    if( fileName.endsWith(this.extension) )
    {
    	return true;
    }
    else
    {
    	return false;
    }
  }

  public String getDescription() {
    return description;
  }
}
