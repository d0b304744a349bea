package com.obrebex.gui.field;

/**
 * NumberConverter parses and formats the numbers shown in text fields.
 */
public interface NumberConverter
{
	public double parse(String number) throws Exception;
	public String format(double number);
}
