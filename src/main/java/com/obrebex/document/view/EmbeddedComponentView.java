package com.obrebex.document.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * View of a component embedded in a text that is printed (a table, chart or
 * image): it measures and paints the component itself, so that the page
 * layout works without the component being placed on the screen and from
 * any thread.
 */
public class EmbeddedComponentView extends View {

	public EmbeddedComponentView(Element element) {
		super(element);
	}

	public Component getComponent() {
		return StyleConstants.getComponent(getElement().getAttributes());
	}

	public float getPreferredSpan(int axis) {
		Dimension size = getComponent().getPreferredSize();
		return axis == X_AXIS ? size.width : size.height;
	}

	public float getAlignment(int axis) {
		return axis == X_AXIS ? getComponent().getAlignmentX() : getComponent().getAlignmentY();
	}

	public void paint(Graphics g, Shape allocation) {
		Rectangle bounds = allocation.getBounds();
		Component component = getComponent();
		component.setSize(bounds.width, bounds.height);
		Graphics graphics = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
		component.paint(graphics);
		graphics.dispose();
	}

	public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException {
		Rectangle bounds = allocation.getBounds();
		if (pos == getEndOffset()) {
			bounds.x += bounds.width;
		}
		bounds.width = 0;
		return bounds;
	}

	public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias) {
		Rectangle bounds = allocation.getBounds();
		bias[0] = Position.Bias.Forward;
		return x < bounds.x + bounds.width / 2 ? getStartOffset() : getEndOffset();
	}
}
