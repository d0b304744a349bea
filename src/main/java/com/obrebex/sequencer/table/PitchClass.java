/*
 * Stands for the twelve pitch classes as shared instances with indices 0 to 11, built once in a
 * static block. of() and values() return these same objects, so two lookups of one index give the
 * same object. Display names come from the application's string table, indexed by the pitch's
 * index.
 */
package com.obrebex.sequencer.table;

import com.obrebex.Application;

public class PitchClass {

	private static PitchClass[] values = new PitchClass[12];
	private final int index;
	public static boolean flag;

	static {
		for (int n = 0; n < 12; ++n) {
			values[n] = new PitchClass(n);
			if (flag) break;
		}

	}

	/**
	 * Any index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
	 */
	public static PitchClass of(int index) {
		return values[index];
	}

	/**
	 * Returns the internal array itself, so a caller that writes into it changes what of()
	 * returns.
	 */
	public static PitchClass[] values() {
		return values;
	}

	private PitchClass(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The looked-up string array must have an entry for every index up to 11.
	 */
	public String getName() {
		return Application.getStrings().getStrings(decode(""))[index];
	}

	public String toString() {
		return getName();
	}

	/**
	 * Equality uses the exact class and the index, and hashCode returns the index, so the two stay
	 * consistent in hash collections.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj.getClass() != this.getClass()) return false;
		else return ((PitchClass) obj).getIndex() == this.getIndex();
	}

	public int hashCode() {
		return index;
	}

	// XOR-decodes an obfuscated string literal with a five-value key.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int pos = 0;
		boolean checkEnd = length != 1;
		while (true) {
			if (checkEnd) {
				if (pos >= length) return new String(chars);
				checkEnd = false;
				continue;
			}
			char[] target = chars;
			int index = pos;
			while (true) {
				char ch = target[index];
				int key;
				switch (pos % 5) {
				case 0:
					key = 107;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 50;
					break;
				}
				target[index] = (char) (ch ^ key);
				++pos;
				if (length != 0) {
					checkEnd = true;
					break;
				}
				target = chars;
				index = length;
			}
		}
	}
}
