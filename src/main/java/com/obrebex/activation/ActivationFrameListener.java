/*
 * Hides and disposes the activation frame when its close box is used, but only if
 * ActivationPanel2.canProceed approves; otherwise the frame stays open.
 */
package com.obrebex.activation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivationFrameListener extends WindowAdapter {
	private final boolean allowClose;
	private final ActivationPanel2.ActivationFrame frame;

	ActivationFrameListener(ActivationPanel2.ActivationFrame frame, boolean allowClose) {
		this.frame = frame;
		this.allowClose = allowClose;
	}

	public void windowClosing(WindowEvent event) {
		if (ActivationPanel2.canProceed(allowClose)) {
			frame.hide();
			frame.dispose();
		}
	}
}
