/*
 * Callback with no arguments that Envelope's setters call when a setting changes.
 */
package com.obrebex.settings.envelope;

public interface ChangeListener2 {
	public void onChange();
}
