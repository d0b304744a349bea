/*
 * Copies the image on the system clipboard into a new RGB BufferedImage, wraps it in an ImageItem
 * under a freshly generated key and stores it in the context's patternOffsets under that key. item
 * stays null when the clipboard has no image flavor or a step before its assignment throws; every
 * exception is printed and swallowed.
 */
package com.obrebex.ui.clipboard;

import com.obrebex.engine.AppContext;
import com.obrebex.h.display.ImageItem;
import com.obrebex.h.display.ViewItem;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

/**
 * Takes the image on the system clipboard into the project's image registry; {@link #item} is
 * the new image, or null when the clipboard holds none.
 */
public class ClipboardImageLoader {

    public ViewItem item;

    public ClipboardImageLoader(AppContext context) {
        try {
            Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            // No content or no image flavor: return quietly with item still null.
            if (content == null || !content.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                return;
            }
            Image image = (Image) content.getTransferData(DataFlavor.imageFlavor);
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            // getWidth(null) gives -1 while the size is not yet known, and BufferedImage then
            // throws, which the catch below prints; redrawing into TYPE_INT_RGB drops any alpha.
            BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = buffered.getGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            // The key is made first so the item carries the same key it is stored under.
            String key = context.data.patternOffsets.generateKey();
            item = new ImageItem(context, buffered, key, width, height);
            context.data.patternOffsets.put(key, item);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
}
