/*
 * Supplies labels as a two-dimensional array of strings through one method.
 */
package com.obrebex.table.model;

public abstract interface LabelSource {
	public abstract String[][] getLabels();
}
