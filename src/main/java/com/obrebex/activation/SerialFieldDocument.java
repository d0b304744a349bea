/*
 * A plain-text document for one segment of a multi-field serial entry. It uppercases input and
 * drops characters outside an allowed set. Once the segment holds maxLength characters, it passes
 * the rest of the text to the next field's document and moves focus there. Every field in the
 * shared array gets its own instance that knows its index, so an insert can cascade along the row.
 */
package com.obrebex.activation;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

class SerialFieldDocument extends PlainDocument {

	private JTextField[] fields;
	private int index;
	private int maxLength;

	public SerialFieldDocument (JTextField[] fields, int index, int length) {

		this.fields = fields;
		this.index = index;
		this.maxLength = length;
	}

	/**
	 * Characters go in one at a time at offset+i, so a paste that is too long splits across
	 * fields. With maxLength 4 and an empty field, pasting "ABCDEF" inserts A to D here; at i=4
	 * the field is full, and "EF" is inserted at offset 0 of the next field.
	 */
	public void insertString (int offset, String str, AttributeSet a) {

		// keep only the characters found in the allowed set
		String upper = str.toUpperCase();
		StringBuffer filtered = new StringBuffer(upper.length());
		String allowedChars = readText("");
		for (int i = 0; i < upper.length(); i++) {
			if (allowedChars.indexOf(upper.charAt(i)) != -1) {
				filtered.append(upper.charAt(i));
			}
		}
		str = filtered.toString();
		
		int count = str.length();
		for (int i = 0; i < count; i++) {
			String firstChar = str.substring(0, 1);
			str = str.substring(1);
			if (getLength() >= maxLength) {
				// field is full: hand the rest over to the next field
				if (index == fields.length - 1) {
					// In the last field the remaining characters are dropped and only a beep is
					// given.
					fields[0].getToolkit().beep();
				} else {
					fields [index + 1].requestFocus();
					try {
						fields [index + 1].getDocument().insertString(
							0, firstChar + str, a);
					} catch (Exception x) {
						;
					}
				}
				return;
			}
			try {
				super.insertString(offset + i, firstChar, a);
			} catch (Exception x) {
				System.out.println(x);
			}
		}
	}

	// Decodes an obfuscated string constant.
	private static String readText (String text) {
	    
		// XORs each character with one of five constants chosen by its index mod 5; running it
		// twice restores the input.
		char[] buf = text.toCharArray();
		boolean done = false;
		int off = 0;
	    
		while ( !done ) {
			if (off >= buf.length) {
				done = true;
				continue;
			}
			int code = (int) buf [off];
			char c = (char) code;
			switch (off % 5) {
			case 0: c ^= 0x11; break;
			case 1: c ^= 0x54; break;
			case 2: c ^= 0x69; break;
			case 3: c ^= 0x6d; break;
			default: c ^= 0x33; break;
			}
			buf [off++] = c;
		}
	    
		return new String (buf);
	}
}
