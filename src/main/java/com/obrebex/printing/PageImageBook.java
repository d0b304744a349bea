package com.obrebex.printing;

import com.obrebex.Application;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.MessageFormat;

import javax.swing.ImageIcon;

/**
 * An extended Book that provides access to pages as image icons.
 */
public class PageImageBook
extends Book {

    private static final float THUMB_SCALE = 0.20f;

	/**
	 * Creates a thumbnail for each page within the book.
	 */
	public ImageIcon[] createThumbnails() {

		boolean abort = PrintController.abortRequested;
		long startTime = System.currentTimeMillis();

		ImageIcon newThumbnailImages[] = new ImageIcon[getNumberOfPages()];

		// One image is reused for all pages of the same orientation
		BufferedImage standardImage = null;
		BufferedImage landscapeImage = null;
		PageFormat page = null;
		int numberPages = getNumberOfPages();
		for (int pageNdx = 0; pageNdx < numberPages; pageNdx++) {

			if (ProgressDialog2.dialogShowing) {
				Object s1[] = {
					Integer.toString(pageNdx+1),
					Integer.toString(numberPages)
				};

				ProgressDialog2.getInstance().setMessage(
					MessageFormat.format(
						Application.getStrings().getString(decode("")), 
						s1));
			}

			// Let other threads run between pages
			try {
				Thread.yield();
			} catch (Exception ex) {
				// silent
			}

			Printable pageProvider = getPrintable(pageNdx);

			// some PageFormat stuff
			page = getPageFormat(pageNdx);
			if (page.getOrientation() == PageFormat.PORTRAIT) {
				if (standardImage == null) {
					int width = (int)page.getWidth();
					int height= (int)page.getHeight();
					standardImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
				}
			}
			if (page.getOrientation() != PageFormat.PORTRAIT || abort) {
				if (landscapeImage == null) {
					int width = (int)page.getWidth();
					int height= (int)page.getHeight();
					landscapeImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
				}
			}


			// use the image that matches the page orientation
			BufferedImage image = standardImage;
			if (page.getOrientation() != PageFormat.PORTRAIT || abort) {
				image = landscapeImage;
			}

			// Render the full size version of the page
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.white);
			graphics.fillRect (0, 0, image.getWidth(), image.getHeight());
			try {
				pageProvider.print(graphics, page, pageNdx);
			} catch (Exception e) {
				System.err.println(e);
				e.printStackTrace(System.err);
			}

			// Compute the scaled image
            int width = (int) (image.getWidth() * THUMB_SCALE);
            int height = (int) (image.getHeight() * THUMB_SCALE);
			newThumbnailImages[pageNdx] = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));

			if (abort) break;
		}

		page = null;
		standardImage = null;
		landscapeImage = null;

		// Force garbage collection to clean up left over thumbnail images
		System.gc();
        final long endTime = System.currentTimeMillis();
        System.out.println(decode("")+ (endTime - startTime) + decode(""));
        System.out.println(decode("")+ Runtime.getRuntime().freeMemory() + decode("")+ Runtime.getRuntime().totalMemory());
		return newThumbnailImages;
	}

	/**
	 * Creates a full size image of a page and returns it scaled by the request.
	 *
	 * @param pageNdx The index of the page to render.
	 * @param scaleFactor A scaling factor to be applied to the created thumbnails.
	 */
	public ImageIcon createThumbnail(int pageNdx, float scaleFactor)
	{
		if (pageNdx >= getNumberOfPages()) return null;

		// Render the page using the zero based index
		Printable pageProvider = getPrintable(pageNdx);

		// some PageFormat stuff
		PageFormat page = getPageFormat(pageNdx);
		int width = (int)page.getWidth();
		int height= (int)page.getHeight();

		// Render the full size version of the page
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.white);
		graphics.fillRect (0, 0, image.getWidth(), image.getHeight());
		try {
			pageProvider.print(graphics, page, pageNdx);
		} catch (Exception e) {
			// do nothing
		}

		// Compute the scaled image
		Image targetImage = image.getScaledInstance(
			(int)(width * scaleFactor),
			(int)(height * scaleFactor),
			Image.SCALE_SMOOTH);

		ImageIcon thumbnail = new ImageIcon(targetImage);

		return thumbnail;
	}

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (i < chars.length) do {
            chars[i] ^= ((i % 5) == 0 ? 0x5b : ((i % 5) == 1 ? 0x6e : ((i % 5) == 2 ? 0x19 : ((i % 5) == 3 ? 0x7d : 0x3f))));
            i++;
        } while (i < chars.length);

        return new String(chars);
    }
}
