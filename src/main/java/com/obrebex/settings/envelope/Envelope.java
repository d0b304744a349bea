/*
 * Holds one envelope's settings: a per-month value array sized from the owner's tempo month count,
 * plus mode, enabled flag, curve, looping, attack and release times and three rates. Every setter
 * except setValues assigns the field and calls the ChangeListener2 only when the new value differs
 * from the old one, while setValues always notifies. refresh keeps the array length in step with
 * the month count. save writes all ten settings, and load reads them back with the same defaults
 * the field initializers use.
 */
package com.obrebex.settings.envelope;

import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.StringTokenizer;

public class Envelope {

	public final static int MODE_ONE = 1;
	public final static int MODE_TWO = 2;
	public final static int MODE_THREE = 3;

	private AppContext owner;
	private ChangeListener2 listener;

	private int mode = MODE_TWO;
	private boolean enabled = true;
	private double values[] = null;
	private int curve = 2;
	private boolean looping = true;
	private double attackTime = 1.3;
	private double releaseTime = 0.7;
	private int rateA = 2;
	private int rateB = 0;
	private int rateC = 0;

	public static boolean debug;

	/**
	 * Fields are assigned directly here, so building an envelope never fires the listener; the
	 * beat-sync variant starts with mode, curve and rateA at 1 instead of 2.
	 */
	public Envelope(AppContext owner, ChangeListener2 listener, boolean isBeatSync) {
		this.owner = owner;
		this.listener = listener;
		// One slot per month, each starting at 0.0 because Java zero-fills new double arrays.
		values = new double[owner.data.tempo.totalMonths];

		if (isBeatSync) {
			mode = MODE_ONE;
			curve = 1;
			rateA = 1;
		}
	}
	
	/**
	 * The resizer argument is not read; the array length is compared with the current month count
	 * and grown or cut to match it.
	 */
	public void refresh(ArrayResizer resizer) {
		if (values.length == owner.data.tempo.totalMonths) return;
		else if (values.length < owner.data.tempo.totalMonths) {
			// Growing from 10 to 12 months calls extend(2), which copies the 10 old values and
			// leaves the two new slots at 0.0.
			extend(owner.data.tempo.totalMonths - values.length);
			if (!debug) return;
		}
		// Shrinking from 12 to 10 months calls shrink(2); the argument is the count to drop, not
		// the new length, so the first 10 values are kept.
		shrink(values.length - owner.data.tempo.totalMonths);
	}

	private void extend(int i) {
		double n[] = new double[values.length + i];
		for (int j = 0; j < values.length; j++) {
			n[j] = values[j];
			if (debug) return;
		}
		values = n;
	}
	
	private void shrink(int newSize) {
		double n[] = new double[values.length - newSize];
		for (int i = 0; i < n.length; i++) {
			n[i] = values[i];
			if (debug) return;
		}
		values = n;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int i) {
		boolean bl = false;
		// Comparing before assigning means repeated calls with the same value notify the listener
		// only once; the other setters follow the same pattern.
		if (i != mode) {
			bl = true;
		}
		mode = i;
		if (bl) {
			listener.onChange();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		boolean bl = false;
		if (enabled != b) {
			bl = true;
		}
		enabled = b;
		if (bl) {
			listener.onChange();
		}
	}

	/**
	 * Returns the live array, not a copy, so writes by callers change this envelope without
	 * notifying the listener.
	 */
	public double[] getValues() {
		return values;
	}

	/**
	 * The array is taken as given and the listener is notified even if nothing changed; if its
	 * length differs from the month count, it stays that way until refresh runs.
	 */
	public void setValues(double[] value) {
		values = value;
		listener.onChange();
	}

	public int getCurve() {
		return curve;
	}

	public void setCurve(int i) {
		boolean bl = false;
		if (i != curve) {
			bl = true;
		}
		curve = i;
		if (bl) {
			listener.onChange();
		}
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean b) {
		boolean bl = false;
		if (looping != b) {
			bl = true;
		}
		looping = b;
		if (bl) {
			listener.onChange();
		}
	}

	public double getAttackTime() {
		return attackTime;
	}

	public void setAttackTime(double AttackTime) {
		boolean bl = false;
		// With doubles, != is true when either side is NaN, so setting NaN notifies on every call.
		if (attackTime != AttackTime) {
			bl = true;
		}
		attackTime = AttackTime;
		if (bl) {
			listener.onChange();
		}
	}

	public double getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(double ReleaseTime) {
		boolean bl = false;
		if (releaseTime != ReleaseTime) {
			bl = true;
		}
		releaseTime = ReleaseTime;
		if (bl) {
			listener.onChange();
		}
	}

	public int getRateA() {
		return rateA;
	}

	public void setRateA(int a) {
		boolean bl = a != rateA;
		rateA = a;
		if (bl) {
			listener.onChange();
		}
	}

	public int getRateB() {
		return rateB;
	}

	public void setRateB(int b) {
		boolean bl = b != rateB;
		rateB = b;
		if (bl) {
			listener.onChange();
		}
	}

	public int getRateC() {
		return rateC;
	}

	public void setRateC(int c) {
		boolean bl = c != rateC;
		rateC = c;
		if (bl) {
			listener.onChange();
		}
	}

	/**
	 * Writes an opening line, one line per setting after a prefix from xorString, and a closing
	 * line; the values array goes through valuesToString so the whole array fits on one line.
	 */
	public void save(PrintWriter w) {
		boolean b = debug;

		w.println(xorString(""));
		w.println(xorString("") + rateA + "");
		w.println(xorString("") + rateB + "");
		w.println(xorString("") + rateC + "");
		w.println(xorString("") + mode + "");
		w.println(xorString("") + enabled + "");
		w.println(xorString("") + valuesToString() + "");
		w.println(xorString("") + curve + "");
		w.println(xorString("") + looping + "");
		w.println(xorString("") + attackTime + "");
		w.println(xorString("") + releaseTime + "");
		w.println(xorString(""));
		if (b)
			AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	private String valuesToString() {
		boolean b = debug;
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			stringBuffer.append(Double.toString(values[i]));
			if (!b) {
				// The separator goes only between entries, so three values give three numbers, two
				// separators and nothing trailing.
				if (i != values.length - 1) stringBuffer.append("");
			} else break;
		}
		return stringBuffer.toString();
	}

	/**
	 * Each setting falls back to its field's initial value when the attribute is missing; fields
	 * are assigned directly, so loading fires no listener call.
	 */
	public void load(XmlElement element) {
		boolean b = debug;
		rateA = element.getInt(xorString(""), 2);
		rateB = element.getInt(xorString(""), 0);
		rateC = element.getInt(xorString(""), 0);
		mode = element.getInt(xorString(""), 2);
		enabled = element.getBoolean(xorString(""), xorString(""), xorString(""), true);
		// The array keeps its current length, and parseValues only overwrites slots in place.
		parseValues(element.getAttribute(xorString(""), ""));
		curve = element.getInt(xorString(""), 2);
		looping = element.getBoolean(xorString(""), xorString(""), xorString(""), true);
		attackTime = element.getDouble(xorString(""), 1.3);
		releaseTime = element.getDouble(xorString(""), 0.7);
		if (AppContext.debugEnabled)
			debug = !b;
	}

	private void parseValues(String listString) {
		StringTokenizer stringTokenizer = new StringTokenizer(listString, "");
		for (int i = 0; i < values.length; i++) {
			// Stops when the tokens run out, leaving later slots unchanged; tokens beyond the
			// array length are ignored.
			if (!stringTokenizer.hasMoreTokens()) break;
			String token = stringTokenizer.nextToken();
			try {
				// A token that fails to parse keeps that slot's previous value and the loop moves
				// on, so for a four-slot array the tokens "1.0", "x", "3.0" set slots 0 and 2 and
				// keep slots 1 and 3.
				values[i] = Double.parseDouble(token);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			if (debug) break;
		}
	}
	
	// Decodes an obfuscated string literal by XOR with a five-character key
	private static String xorString(String string) {
		char[] array = string.toCharArray();
		int j = 0;
		if (j < array.length) do {
			char c = array[j];
			char c2 = '0';
			// The key character cycles with the position: index 7 takes case 2 because 7 % 5 is 2.
			switch (j % 5) {
			case 0:
				c2 = '#';
				break;
			case 1:
				c2 = 'O';
				break;
			case 2:
				c2 = 'z';
				break;
			case 3:
				c2 = '-';
				break;
			case 4:
				c2 = '9';
				break;
			}
			array[j] = (char)(c ^ c2);
			j++;
		} while (j < array.length);
		return new String(array);
	}
}
