/*
 * Lists six fixed note divisions with divisors 1, 2, 3, 4, 6 and 12 and indices 0 to 5.
 * matchesTick decides whether a calendar cell falls on the division, using its weekday, and
 * toString gives each division a display label.
 */
package com.obrebex.timing;

import com.obrebex.engine.AppContext;
import com.obrebex.calendar.CalendarCell;

public class NoteDivision {

	private final int divisor;
	private final int index;
	/**
	 * The array order gives the index: values()[i].getIndex() == i for i from 0 to 5.
	 */
	private static NoteDivision[] values = new NoteDivision[] { new NoteDivision(1, 0), new NoteDivision(2, 1), new NoteDivision(3, 2), new NoteDivision(4, 3), new NoteDivision(6, 4), new NoteDivision(12, 5),

	};
	public static int flag = 0;

	public static NoteDivision[] values() {
		return values;
	}

	private NoteDivision(int val, int index) {
		this.divisor = val;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The weekday is shifted by one before the divisibility test. For divisor 3, weekday 2 gives 3
	 * % 3 == 0, a match; weekday 3 gives 4 % 3 == 1, no match. Divisor 1 matches every cell.
	 */
	public boolean matchesTick(CalendarCell cc) {
		int flag = NoteDivision.flag;
		if ((cc.getWeekday() + 1) % divisor == 0) return true;
		else {
			if (flag != 0) AppContext.debugEnabled = !AppContext.debugEnabled;
			return false;
		}
	}

	/**
	 * Divisors 1, 3, 6 and 12 each get a fixed label; 2 and 4 get a label built from two strings
	 * with the divisor number between them.
	 */
	public String toString() {
		if (divisor == 1) return decode("");
		else if (divisor == 3) return decode("");
		else if (divisor == 6) return decode("");
		else if (divisor == 12) return decode("");
		else return decode("") + divisor + decode("");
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
					key = 60;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 6;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 27;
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
