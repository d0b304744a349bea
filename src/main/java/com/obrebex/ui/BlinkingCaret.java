package com.obrebex.ui;

import java.awt.event.FocusEvent;

import javax.swing.text.DefaultCaret;

public class BlinkingCaret
	extends DefaultCaret
{

	public BlinkingCaret()
	{
		setBlinkRate (500);
	}

	/**
	 * Keeps the selection visible and hides the caret when focus is lost.
	 */
    public void focusLost(FocusEvent e) {
		setSelectionVisible(true);
		setVisible(false);
	}

}
