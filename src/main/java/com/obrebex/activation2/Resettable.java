/*
 * A package-private contract with a single no-argument method, reset, that returns nothing.
 */
package com.obrebex.activation2;

interface Resettable {

	void reset ();
}
