/*
 * Defines the contract that ItemPanel relies on: a component, a fixed size or -1, a zip entry name
 * and capability flags that decide which buttons appear. resize, reset, writeToZip and dispose
 * default to doing nothing, and ImageItem overrides resize and writeToZip. create builds an item
 * from a zip entry according to a type string.
 */
package com.obrebex.h.display;

import com.obrebex.engine.AppContext;

import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;

public abstract class ViewItem {
	
	/**
	 * This is a shared static flag. ImageItem flips it when debugging is enabled, and ItemPanel
	 * reads it to decide whether to toggle AppContext.debugEnabled.
	 */
	public static boolean swapped;
	
	public abstract String getLabel();
	public abstract JComponent getComponent();
	public abstract int getPreferredWidth();
	public abstract int getPreferredHeight();
	public abstract String getEntryName();
	public abstract boolean isOpenable();
	public abstract boolean isDeletable();
	public abstract boolean isExpandable();
	public abstract boolean isExportable();
	
	public void resize() { }
	public void reset() { }
	public void writeToZip(ZipOutputStream out) { }
	public void dispose() { }
	
	/**
	 * Only one type string produces an ImageItem; any other returns null, so callers must check
	 * the result. type must be non-null, since equals is called on it.
	 */
	public static ViewItem create(AppContext owner, ZipFile file, String type, String entryName, int width, int height) {
		ViewItem item = null;
		
		if (type.equals(decrypt(""))) {
			item = new ImageItem(owner, file, entryName, width, height);
		}
		
		return item;
	}
	
	/**
	 * The key is picked by index mod 5, e.g. index 2 uses key 70, and the XOR is its own inverse.
	 */
	private static String decrypt(String pass) {
		char[] characters = pass.toCharArray();
		int i = 0;
		
		// XOR each character with a repeating five-value key
		if (i < characters.length) do {
			int key;
			
			switch (i % 5) {
			case 0: key = 6; break;
			case 1: key = 121; break;
			case 2: key = 70; break;
			case 3: key = 61; break;
			default: key = 114; break;
			}
			
			characters[i] = (char)(characters[i] ^ key);
			i++;
		} while (i < characters.length);
		
		return new String(characters);
	}
		
}
