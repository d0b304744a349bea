/*
 * Runnable that, when run, requests focus on a FocusAwareCellEditor's text field, typically
 * through invokeLater.
 */
package com.obrebex.swing.table;

class FocusRequester implements Runnable {
    private final FocusAwareCellEditor owner;

	FocusRequester(FocusAwareCellEditor owner) {
	    this.owner = owner;
    }

	public void run() {
	    FocusAwareCellEditor.getTextField(owner).requestFocus();
	}
}
