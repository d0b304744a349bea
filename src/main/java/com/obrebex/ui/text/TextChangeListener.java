/*
 * Callback that BaseTextField calls with itself after a commit changes its text.
 */
package com.obrebex.ui.text;

public interface TextChangeListener {
	void onTextChanged(BaseTextField field);
}
