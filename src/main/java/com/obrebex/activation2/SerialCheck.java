package com.obrebex.activation2;

/**
 * Adds two methods to reset: a boolean check of a given serial and a getter for the current
 * serial.
 */
interface SerialCheck extends Resettable {

	boolean checkSerial (String serial);

	String getSerial ();
}
