/*
 * Wraps another Printable so its drawing can be shifted and clipped to a fixed rectangle and, when
 * margins are on, framed by header and footer bands drawn by the context's left and right
 * channels. Each print call first refreshes both channels, then prints the delegate on a
 * translated copy of the Graphics, then paints the bands on fresh copies of the original Graphics.
 * It never returns NO_SUCH_PAGE, so the caller decides how many pages are printed.
 */
package com.obrebex.printing;

import com.obrebex.engine.AppContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class ClippedPrintable
implements Printable {

	private static final Font LABEL_FONT =
		new Font (decode(""), 0, 10);

	private AppContext context;
	private Printable delegate;
	private boolean useMargins;
	private boolean clipped;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	public ClippedPrintable (
		AppContext context,
		Printable delegate,
		boolean useMargins)
	{
		this.context = context;
		this.delegate = delegate;
		this.useMargins = useMargins;
		this.clipped = false;
	}

	public ClippedPrintable (
		AppContext context,
		Printable delegate,
		boolean useMargins,
		int clipX,
		int clipY,
		int clipWidth,
		int clipHeight)
	{
		this.context = context;
		this.delegate = delegate;
		this.useMargins = useMargins;
		this.clipped = true;
		this.clipX = clipX;
		this.clipY = clipY;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
	}

	public int print (Graphics graphics, PageFormat provider, int pageIndex)
	throws PrinterException
	{
		// Update the context with the current status for the page.
		context.data.leftChannel.updateHeader ((int)provider.getImageableWidth(), pageIndex+1);
		// Both channels are updated before the MarginPageFormat is built, because its constructor
		// reads their header heights.
		context.data.rightChannel.updateHeader ((int)provider.getImageableWidth(), pageIndex+1);

		PageFormat pageProvider = (useMargins)
			? new MarginPageFormat (context, provider)
			: provider;

		// Generate a new graphics based on the page size
		Graphics2D graphics2d = (Graphics2D)graphics.create();
		graphics2d.translate (
			(int)pageProvider.getImageableX(),
			(int)pageProvider.getImageableY());
		if (clipped) {
			graphics2d.translate (clipX, clipY);
			// After the two translations, the clip is in shifted coordinates. For example, with
			// clipX 10, clipY 50, width 300 and height 200, y = -50 maps back to the imageable
			// top, so drawing is kept to x 10..310 and the first 200 units below that top.
			graphics2d.setClip(0, -1 * clipY, clipWidth, clipHeight);
		}

		// Delegate failures are only logged, so the bands are still drawn and the page is still
		// reported as existing.
		try {
			delegate.print (graphics2d, pageProvider, pageIndex);
  		} catch (Exception e) {
			e.printStackTrace (System.err);
		}
	
		// Release previous graphics
		graphics2d.dispose();

		// Render the header and footer
		if (useMargins) {
			if (context.data.leftChannel.isShowHeight()) {
				Graphics headerGraphics = graphics.create();
				headerGraphics.translate (
					(int)provider.getImageableX(),
					(int)provider.getImageableY());
				headerGraphics.setColor (Color.blue);
				context.data.leftChannel.paint(headerGraphics);
			}
			if (context.data.rightChannel.isShowHeight()) {
				Graphics footerGraphics = graphics.create();
				// The footer starts at the reduced area's bottom edge, which lies exactly the
				// right channel's header height above the original imageable bottom.
				footerGraphics.translate (
					(int)provider.getImageableX(),
					(int)(pageProvider.getImageableY() + pageProvider.getImageableHeight()));
				footerGraphics.setColor (Color.red);
				context.data.rightChannel.paint(footerGraphics);
			}
		}

		return Printable.PAGE_EXISTS;
	}


    /**
     * Returns a copy of the input with each character XORed against a key that repeats every five
     * positions.
     */
    private static String decode(String encoded) {
    	 char[] chars = encoded.toCharArray();
    	 int i = 0;
    	 if (i < chars.length) do {
    	 chars[i] ^= ((i % 5) == 0 ? 0x1d : ((i % 5) == 1 ? 0x38 : ((i % 5) == 2 ? 0x01 : ((i % 5) == 3 ? 0x5f : 0x3f))));
    	 i++;
    	 } while (i < chars.length);
    	
    	 return new String(chars);
    	}
}
