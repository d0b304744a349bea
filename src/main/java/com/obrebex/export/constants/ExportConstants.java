/*
 * Holds one shared static counter that any class can change.
 */
package com.obrebex.export.constants;

public class ExportConstants
{
	public static int exportCount;
}
