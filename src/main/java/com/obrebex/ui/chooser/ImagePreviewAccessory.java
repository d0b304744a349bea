/*
 * Shows a thumbnail, at most 150 pixels on its longer side, of the file a JFileChooser currently
 * selects. The constructor registers this label for the chooser's selected-file property, and each
 * change clears the old icon before reading and scaling the new file with ImageIO.
 */
package com.obrebex.ui.chooser;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * File chooser accessory showing a thumbnail of the selected image file.
 */
public class ImagePreviewAccessory extends JLabel implements PropertyChangeListener {

    private static final int SIZE = 150;

    public ImagePreviewAccessory(JFileChooser chooser) {
        setPreferredSize(new Dimension(SIZE, SIZE));
        setHorizontalAlignment(CENTER);
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
    }

    public void propertyChange(PropertyChangeEvent event) {
        File file = (File) event.getNewValue();
        // Cleared first so that a folder, an empty selection or an unreadable file leaves no stale
        // thumbnail behind.
        setIcon(null);
        if (file == null || file.isDirectory()) {
            return;
        }
        try {
            BufferedImage image = ImageIO.read(file);
            // ImageIO.read returns null when no registered reader handles the file, and the label
            // then stays empty.
            if (image != null) {
                // Fits the longer side to SIZE without ever enlarging: 600x300 gives 150/600 =
                // 0.25, so 150x75; 100x80 keeps the scale at 1.0.
                double scale = Math.min(1.0, (double) SIZE / Math.max(image.getWidth(), image.getHeight()));
                setIcon(new ImageIcon(image.getScaledInstance((int) (image.getWidth() * scale),
                        (int) (image.getHeight() * scale), Image.SCALE_SMOOTH)));
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
}
