/*
 * A PageFormat that forwards every call to a wrapped format, except the imageable area, which it
 * narrows vertically to leave room for a header band above and a footer band below. The setters
 * write through to the wrapped format.
 */
package com.obrebex.printing;

import com.obrebex.engine.AppContext;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class MarginPageFormat
extends PageFormat {

	private AppContext context;
	protected PageFormat delegate;
	private int bottomInset;
	private int topInset;

	public MarginPageFormat (AppContext context, PageFormat delegate)
	{
		super();
		this.context = context;
		this.delegate = delegate;
		this.topInset = context.data.leftChannel.getHeaderHeight();
		// The bottom inset holds both band heights because the height is cut after Y has already
		// moved down by the top inset. For example, Y 72, height 648 and bands of 20 and 15 give Y
		// 92 and height 613, ending at 705.
		this.bottomInset = context.data.leftChannel.getHeaderHeight() + context.data.rightChannel.getHeaderHeight();
	}

	// Override Methods

	public double getHeight()
	{
		return delegate.getHeight();
	}

	public double getImageableHeight()
	{
		double value = delegate.getImageableHeight() - bottomInset;
		// Bands taller than the page area yield zero rather than a negative height.
		if (value < 0) value = 0;
		return value;
	}

	public double getImageableWidth()
	{
		return delegate.getImageableWidth();
	}

	public double getImageableX()
	{
		return delegate.getImageableX();
	}

	public double getImageableY()
	{
		return delegate.getImageableY() + topInset;
	}

	public double[] getMatrix()
	{
		return delegate.getMatrix();
	}

	public int getOrientation()
	{
		return delegate.getOrientation();
	}

	public Paper getPaper()
	{
		return delegate.getPaper();
	}

	public double getWidth()
	{
		return delegate.getWidth();
	}

	public void setOrientation(int orientation)
	throws java.lang.IllegalArgumentException
	{
		delegate.setOrientation(orientation);
	}

	public void setPaper(Paper paper)
	{
		delegate.setPaper(paper);
	}
}
