/*
 * Hides and disposes the modal activation dialog when its close box is used, but only if
 * ActivationPanel2.canProceed approves; otherwise the close request is ignored and the dialog
 * stays open.
 */
package com.obrebex.activation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivationDialogListener extends WindowAdapter {
	private final boolean allowClose;
	private final ActivationPanel2.ActivationDialog dialog;

	ActivationDialogListener(ActivationPanel2.ActivationDialog dialog, boolean allowClose) {
		this.dialog = dialog;
		this.allowClose = allowClose;
	}

	public void windowClosing(WindowEvent event) {
		if (ActivationPanel2.canProceed(allowClose)) {
			dialog.hide();
			dialog.dispose();
		}
	}
}
