package com.obrebex.document.view;

import javax.swing.text.ComponentView;
import javax.swing.text.Element;

/**
 * View of a component embedded in the text (a table, chart or image panel).
 */
public class EmbeddedComponentView extends ComponentView {

	public EmbeddedComponentView(Element element) {
		super(element);
	}
}
