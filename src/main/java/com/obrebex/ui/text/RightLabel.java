/*
 * JLabel that right-aligns the text given to its constructor; the no-argument form keeps JLabel's
 * default alignment.
 */
package com.obrebex.ui.text;

import javax.swing.JLabel;

public class RightLabel extends JLabel {
	public RightLabel() {

	}
	
	public RightLabel(String text) {
		super(text);
		this.setHorizontalAlignment(JLabel.RIGHT);
	}
}
