/*
 * Holds a bitmap shown in a JLabel, either read from a zip entry or passed in directly, and lets
 * the user rescale it and write it back into a zip. Reading and writing build the entry name the
 * same way, with decrypt3 results on each side of entryName, so an item written by writeToZip can
 * be reloaded by the ZipFile constructor. resize replaces the image and refreshes the label's
 * icon. The width and height fields become the fixed size that ItemPanel lays out. When
 * AppContext.debugEnabled is set, the ZipFile constructor flips the shared ViewItem.swapped flag,
 * which ItemPanel's constructor reads.
 */
package com.obrebex.h.display;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.ResizeDialog;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ImageItem extends ViewItem {
	
	private AppContext owner;
	
	private BufferedImage image;
	
	private JLabel label;
	
	/**
	 * The value -1 tells ItemPanel there is no fixed size, so it falls back to the label's own
	 * sizes.
	 */
	private int width = -1;
	private int height = -1;
	
	private String entryName = "";
	
	public ImageItem(AppContext owner, ZipFile file, String entryName, int width, int height) {
		// This is captured before loading, so the later flip is relative to the value on entry.
		boolean wasSwapped = ViewItem.swapped;
		
		this.owner = owner;
		this.entryName = entryName;
		this.width = width;
		this.height = height;
		
		image = loadImage(file);
		// If loading failed, the label is built with no icon instead of throwing.
		label = new JLabel(image == null ? null : new ImageIcon(image));
		
		if (AppContext.debugEnabled) {
			ViewItem.swapped = !wasSwapped;
		}
	}
	
	/**
	 * Unlike the zip constructor, this one does no null check before wrapping img in an ImageIcon.
	 */
	public ImageItem(AppContext owner, BufferedImage img, String entryName, int width, int height) {
		this.owner = owner;
		this.image = img;
		this.entryName = entryName;
		this.width = width;
		this.height = height;
		
		label = new JLabel(new ImageIcon(image));
	}
	
	public BufferedImage getImage() { return image; }
	
	public String getLabel() { return decrypt3(""); }
	public JComponent getComponent() { return label; }
	public int getPreferredWidth() { return width; }
	public int getPreferredHeight() { return height; }
	public String getEntryName() { return entryName; }
	
	public boolean isOpenable() { return true; }
	public boolean isDeletable() { return true; }
	public boolean isExpandable() { return false; }
	public boolean isExportable() { return true; }
	
	public void resize() {
		// The host is passed as the ImageObserver for reading the current size.
		int oldWidth = image.getWidth(owner.getHost());
		int oldHeight = image.getHeight(owner.getHost());
		
		Dimension size = (new ResizeDialog()).promptSize(oldWidth, oldHeight);
		
		int newWidth = (int)size.getWidth();
		int newHeight = (int)size.getHeight();
		
		// The dialog returns negative values when the size is kept, so the fixed size is pinned to
		// the current image size.
		if (newWidth < 0 || newHeight < 0) {
			/* Dimension not changed */
			width = oldWidth;
			height = oldHeight;
			
			return;
		}
		
		width = newWidth;
		height = newHeight;
		
		// An unchanged size keeps the existing pixels and avoids a needless rescale.
		if (newWidth == oldWidth
				&& newHeight == oldHeight)
			return;
		
		try {
			// Hint 4 is Image.SCALE_SMOOTH. The result is usually not a BufferedImage, so it is
			// drawn into a new TYPE_4BYTE_ABGR (type 6) buffer; width and height equal newWidth
			// and newHeight at this point. If anything throws, image keeps its old pixels while
			// width and height already hold the new size.
			Image tempImage = image.getScaledInstance(newWidth, newHeight, 4);
			
			if (!(tempImage instanceof BufferedImage)) {
				BufferedImage bufferedImage = new BufferedImage(newWidth, newHeight, 6);
				Graphics2D g2d = bufferedImage.createGraphics();
				
				g2d.drawImage(tempImage, 0, 0, width, height, getComponent());
				tempImage = bufferedImage;
			}
			
			image = (BufferedImage)tempImage;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		
		label.setIcon(new ImageIcon(image));
	}
	
	public void writeToZip(ZipOutputStream out) {
		try {
			// The entry is not closed here. The next putNextEntry or close on out finishes it, so
			// several items can share one stream.
			out.putNextEntry(new ZipEntry(decrypt3("") + entryName + decrypt3("")));
			ImageIO.write(image, decrypt3(""), out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	private BufferedImage loadImage(ZipFile zipFile) {
		try {
			// For a missing entry, getEntry yields null and the resulting failure is caught below,
			// returning null. ImageIO.read can also return null for an unreadable format. The
			// image field is set here as well as returned.
			InputStream in = zipFile.getInputStream(zipFile.getEntry(decrypt3("") + entryName + decrypt3("")));
			image = ImageIO.read(in);
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
		
		return image;
	}
	
	/**
	 * This uses the same index-mod-5 XOR scheme with its own keys; for example, index 4 falls to
	 * the default key 95.
	 */
	private static String decrypt3(String pass) {
		char[] characters = pass.toCharArray();
		int i = 0;
		
		// XOR each character with a repeating five-value key
		if (i < characters.length) do {
			int key;
			
			switch (i % 5) {
			case 0: key = 86; break;
			case 1: key = 60; break;
			case 2: key = 15; break;
			case 3: key = 34; break;
			default: key = 95; break;
			}
			
			characters[i] = (char)(characters[i] ^ key);
			i++;
		} while (i < characters.length);
		
		return new String(characters);
	}
	
}
