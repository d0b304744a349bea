/*
 * Callback that SettingsPanel invokes once the override checkbox has changed the settings.
 */
package com.obrebex.ui.options.view;

public interface Callback {
	
	void invoke();
}
