/*
 * Holds one text style: font family, size, line spacing, colour, indent, bold, italic, underline
 * and alignment. A style can be built empty, from an XmlElement, from explicit values or as a
 * copy, written out as one line with save, and turned into Swing StyleConstants attribute sets.
 * Character attributes and paragraph alignment go to separate sets (toAttributeSet/applyTo versus
 * alignmentAttributes/applyAlignment), and lineSpacing and indent go to neither. Static tables
 * hold font names, sizes and colours, and indexOfColor maps a colour to its table position.
 */
package com.obrebex.ui;

import com.obrebex.tools.xml.XmlElement;

import java.awt.Color;
import java.io.PrintWriter;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TextStyle {

	public static final String[] FONT_NAMES;
	public static final int[] FONT_SIZES;
	public static final Color[] COLORS;

	static {
		FONT_NAMES = new String[]{"", unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble("")};
				
		// Eighteen sizes from 6 to 25, skipping 7 and 9.
		FONT_SIZES = new int[]{6, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
		
		// Eight entries; the first and the last are both opaque 0x000000, so they are equal under
		// Color.equals.
		COLORS = new Color[]{new Color(0), new Color(0x990000), new Color(0x999900),
		new Color(0x009900), new Color(0x009999), new Color(0x000099), new Color(0x999999),
		new Color(0x000000)};
		
	}

	/**
	 * Searches indices 0 to 6 and returns the first equal entry, so black maps to 0, and no match
	 * gives -1; with BaseNode.locked set, only index 0 is tested and the result is 1 or 0.
	 */
	static public int indexOfColor(Color c) {
		boolean flag = BaseNode.locked;
		for (int i = 0; i < 7; i++) {
			boolean found = c.equals(COLORS[i]);
			if (flag)
				return found ? 1 : 0;
			if (found)
				return i;
		}
		return -1;
	}
	
	public String fontFamily;
	public int fontSize;
	public int lineSpacing;
	public Color color;
	public int indent;
	public boolean bold;
	public boolean italic;
	public boolean underline;
	public int alignment;

	public TextStyle() {
	}

	public TextStyle(XmlElement xmlElement) {
		load(xmlElement);
	}

	public TextStyle(String fontFamily, int fontSize, int lineSpacing, Color color,
			int indent, boolean bold, boolean italic,
			boolean underline, int alignment) {
		this.fontFamily = fontFamily;
		this.fontSize = fontSize;
		this.lineSpacing = lineSpacing;
		this.color = color;
		this.indent = indent;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.alignment = alignment;
	}

	/**
	 * Copies every field and shares the same Color instance.
	 */
	public TextStyle(TextStyle textStyle) {
		fontFamily = textStyle.fontFamily;
		fontSize = textStyle.fontSize;
		lineSpacing = textStyle.lineSpacing;
		color = textStyle.color;
		indent = textStyle.indent;
		bold = textStyle.bold;
		italic = textStyle.italic;
		underline = textStyle.underline;
		alignment = textStyle.alignment;
	}

	/**
	 * lineSpacing and indent take no part, so styles that differ only in those count as matching.
	 */
	public boolean matches(TextStyle style) {
		if (style == null)
			return false;
		if (!fontFamily.equals(style.fontFamily))
			return false;
		if (fontSize != style.fontSize)
			return false;
		if (color != style.color)
			return false;
		if (bold != style.bold)
			return false;
		if (italic != style.italic)
			return false;
		if (underline != style.underline)
			return false;
		if (alignment != style.alignment)
			return false;
		return true;
	}

	/**
	 * Colour is written as Color.getRGB, which packs alpha into the top byte, so opaque colours
	 * come out negative; for example, opaque black gives -16777216.
	 */
	public void save(PrintWriter printWriter) {
		printWriter.print(unscramble(""));
		printWriter.print(unscramble("") + XmlElement.escape(fontFamily) + "");
		printWriter.print(unscramble("") + Integer.toString(fontSize) + unscramble("") + Integer.toString(lineSpacing) + "");
		printWriter.print(unscramble("") + Integer.toString(color.getRGB()) + unscramble("") + Integer.toString(indent) + "");
		printWriter.print(unscramble("") + Boolean.toString(bold) + unscramble("") + Boolean.toString(italic) + unscramble("") + Boolean.toString(underline) + "");
		printWriter.println(unscramble("") + Integer.toString(alignment) + unscramble(""));
	}

	private void load(XmlElement xmlElement) {
		fontFamily = xmlElement.getAttribute(unscramble(""));
		fontSize = xmlElement.getInt(unscramble(""), 12);
		lineSpacing = xmlElement.getInt(unscramble(""), 4);
		// new Color(int) keeps only the low 24 bits and makes the colour opaque, so the negative
		// value written by save reads back as the same colour.
		color = new Color(xmlElement.getInt(unscramble(""), 0));
		indent = xmlElement.getInt(unscramble(""), 0);
		bold = xmlElement.getBoolean(unscramble(""), unscramble(""), unscramble(""), false);
		italic = xmlElement.getBoolean(unscramble(""), unscramble(""), unscramble(""), false);
		underline = xmlElement.getBoolean(unscramble(""), unscramble(""), unscramble(""), false);
		alignment = xmlElement.getInt(unscramble(""), 0);
	}

	/**
	 * Only character attributes go in: family, size, foreground and the three flags; alignment
	 * goes into a separate paragraph set built by alignmentAttributes.
	 */
	public MutableAttributeSet toAttributeSet() {
		MutableAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setFontFamily(set, fontFamily);
		StyleConstants.setFontSize(set, fontSize);
		StyleConstants.setForeground(set, color);
		StyleConstants.setBold(set, bold);
		StyleConstants.setItalic(set, italic);
		StyleConstants.setUnderline(set, underline);
		return set;
	}

	/**
	 * Writes the same attributes as toAttributeSet into an existing set, replacing those keys and
	 * leaving the set's other attributes as they are.
	 */
	public void applyTo(MutableAttributeSet set) {
		StyleConstants.setFontFamily(set, fontFamily);
		StyleConstants.setFontSize(set, fontSize);
		StyleConstants.setForeground(set, color);
		StyleConstants.setBold(set, bold);
		StyleConstants.setItalic(set, italic);
		StyleConstants.setUnderline(set, underline);
	}

    /**
     * alignment is passed as a StyleConstants alignment code, where 0 is ALIGN_LEFT.
     */
    public MutableAttributeSet alignmentAttributes() {
		MutableAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setAlignment(set, alignment);
		return set;
	}

	public void applyAlignment(MutableAttributeSet alignmentAttrs) {
		StyleConstants.setAlignment(alignmentAttrs, alignment);
	}

	/**
	 * Index i takes the key at position i % 5, so index 6 takes the second value; XOR is its own
	 * inverse, so a second pass restores the input.
	 */
	private static String unscramble(String str) {
		char[] chars = str.toCharArray();
		int i = 0;

		// XOR each character with a repeating five-value key
		if (i < chars.length) do {
			int key;
			switch (i % 5) {
				case 0:
					key = 0x37;
					break;
				case 1:
					key = 0x37;
					break;
				case 2:
					key = 0x77;
					break;
				case 3:
					key = 0x5B;
					break;
				default:
					key = 0x52;
					break;
			}
			chars[i] ^= key;
			i++;
		} while (i < chars.length);

		return new String(chars);
	}
}
