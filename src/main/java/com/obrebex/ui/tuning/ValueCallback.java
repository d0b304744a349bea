/*
 * Receives the committed values and the enabled flag from ProjectionPanel's commit button.
 */
package com.obrebex.ui.tuning;

public interface ValueCallback {
  void process(double[] values, boolean enabled);
}
