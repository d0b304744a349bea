package com.obrebex.printing;

/**
 * A record of the starting and length of a paragraph.  The paragraph is identified
 * with an ID string.
 */
class ParagraphRange
{

	public String text;
	public int start;
	public int length;
}
