/*
 * A text document behind one field of a row of code fields. Pasted or typed text is upper-cased,
 * filtered against a set of allowed characters and inserted one character at a time up to
 * maxLength. When this field is full, focus moves to the next field and the remaining characters
 * are handed to that field's document, so a pasted full code flows across every segment. In the
 * last field the overflow is dropped with a beep.
 */
package com.obrebex.activation2;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

class CodeSegmentDocument extends PlainDocument
{
	/**
	 * All fields of the row, shared by every segment's document; index is this document's own
	 * position in it.
	 */
	private JTextField[] segments;
	private int index;
	private int maxLength;

	public CodeSegmentDocument(JTextField[] segments, int index, int maxLength)
	{
		this.segments = segments;
		this.index = index;
		this.maxLength = maxLength;
	}

	public void insertString(int offset, String string, AttributeSet attr)
	{
		int j = ActivationWizard.windowCount;
		String text = string.toUpperCase();
		StringBuffer buffer = new StringBuffer(text.length());
		String validChars = decode("");
		int k = 0;
		int limit;
		// Keeps only characters found in validChars; on the normal path limit ends as the number
		// of characters kept, for example "ab-c" becoming "ABC" if "-" is not allowed, giving 3.
		while (true)
		{
			if (k < text.length())
			{
				limit = validChars.indexOf(text.charAt(k));
				if (j != 0)
				{
					break;
				}
				if (limit != -1)
				{
					buffer.append(text.charAt(k));
				}
				k++;
				if (j == 0)
				{
					continue;
				}
			}
			text = buffer.toString();
			limit = text.length();
			break;
		}
		String rest = text;
		int s = 0;
		while (s < limit)
		{
			String head = rest.substring(0, 1);
			rest = rest.substring(1);
			// Overflow example: with maxLength 4, a full field receiving "XY" focuses the next
			// field and inserts "XY" at its start, and that document repeats these rules.
			if (getLength() >= this.maxLength)
			{
				if (this.index == this.segments.length - 1)
				{
					this.segments[0].getToolkit().beep();
					return;
				}
				this.segments[(this.index + 1)].requestFocus();
				try
				{
					this.segments[(this.index + 1)].getDocument().insertString(0, new StringBuffer().append(head).append(rest).toString(), attr);
				}
				catch (Exception e)
				{
				}
				return;
			}
			try
			{
				// offset + s keeps the characters in their original order while they go in one by
				// one.
				super.insertString(offset + s, head, attr);
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
			s++;
			if (j != 0)
			{
				break;
			}
		}
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(String str)
	{
		// XORs each character with a five-character key cycling by index, so the same call both
		// encodes and decodes.
		char[] chars = str.toCharArray();
		int i = 0;
		if (i < chars.length) do
		{
			switch (i % 5)
			{
			case 0:
				chars[i] ^= 'n';
				break;
			case 1:
				chars[i] ^= 'T';
				break;
			case 2:
				chars[i] ^= '%';
				break;
			case 3:
				chars[i] ^= '_';
				break;
			default:
				chars[i] ^= '\r';
			}
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}
}
