/*
 * Strategy that CheckedBorderVerifier calls to decide whether a component's current content is
 * valid.
 */
package com.obrebex.gui.field;

import javax.swing.JComponent;

public interface FieldCheck
{
	public boolean isValid(JComponent comp);
}
