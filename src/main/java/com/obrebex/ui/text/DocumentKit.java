package com.obrebex.ui.text;

import com.obrebex.document.view.BlockView;
import com.obrebex.document.view.EmbeddedComponentView;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit of the report texts: paragraphs are laid out as BlockViews, so
 * that the page layout of the print can look into them. The kit of a printed
 * text (DEFAULT_TYPE) draws the embedded components as EmbeddedComponentViews;
 * the editor's kit places them on the screen.
 */
public class DocumentKit extends StyledEditorKit {

	public static final int DEFAULT_TYPE = 0;
	public static final int kit = 1;

	private int type;

	public DocumentKit(int type) {
		this.type = type;
	}

	public ViewFactory getViewFactory() {
		final ViewFactory styled = super.getViewFactory();
		return new ViewFactory() {
			public View create(Element element) {
				String kind = element.getName();
				if (AbstractDocument.ParagraphElementName.equals(kind)) {
					return new BlockView(element);
				}
				if (type == DEFAULT_TYPE && StyleConstants.ComponentElementName.equals(kind)) {
					return new EmbeddedComponentView(element);
				}
				return styled.create(element);
			}
		};
	}
}
