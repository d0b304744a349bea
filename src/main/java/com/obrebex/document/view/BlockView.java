package com.obrebex.document.view;

import javax.swing.text.Element;
import javax.swing.text.ParagraphView;

/**
 * Paragraph view that exposes the placement of its rows, so that the
 * printing code can break a page between two rows of one paragraph.
 */
public class BlockView extends ParagraphView {

	public BlockView(Element element) {
		super(element);
	}

	public int getChildOffset(int index) {
		return getOffset(Y_AXIS, index);
	}

	public int getChildSpan(int index) {
		return getSpan(Y_AXIS, index);
	}
}
