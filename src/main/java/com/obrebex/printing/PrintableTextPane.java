/*
 * A JTextPane that prints by painting itself whole and keeps the size set on it instead of
 * following a viewport.
 */
package com.obrebex.printing;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JTextPane;

public class PrintableTextPane extends JTextPane implements Printable
{
    public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
        this.setDoubleBuffered(false);
        this.paint(graphics);
        return 0;
    }
    
    /**
     * Returning false for both axes keeps the pane at its setSize dimensions, which the page
     * builders rely on when they measure full height.
     */
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
    
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }
}
