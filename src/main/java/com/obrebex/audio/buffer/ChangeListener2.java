/*
 * Callback that AudioBuffer calls after its mode, enabled flag or values change.
 */
package com.obrebex.audio.buffer;

public interface ChangeListener2 {

    public void onChanged();

}
