/*
 * Adds to each cell's time value an amount of note length / 100 × amount / 12. The amount is
 * collected over cells and booked on cells where the rate's matchesTick holds or where the note
 * length is zero. write and load save the rate index and the amount.
 */
package com.obrebex.sequencer.humanize;

import com.obrebex.calendar.CalendarCell;
import com.obrebex.fibu.anlagefinanz.dialog.NoteValues;
import com.obrebex.timing.NoteDivision;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;

public class ShuffleProcessor implements Processor {
	
	private NoteDivision rate = NoteDivision.values()[2];
	private double amount = 0.0;
	
	public ShuffleProcessor copy() {
		ShuffleProcessor copy = new ShuffleProcessor();
		copy.rate = rate;
		copy.amount = amount;
		return copy;
	}
	
	public void write(PrintWriter writer) {
		writer.println(xorText(""));
		writer.println(xorText("") + rate.getIndex() + "");
		writer.println(xorText("") + amount + "");
		writer.println(xorText(""));
	}
	
	public void load(XmlElement element) {
		// The stored rate index selects from NoteDivision.values(); an index out of range throws.
		rate = NoteDivision.values()[element.getInt(xorText(""),0)];
		amount = element.getDouble(xorText(""),0.0);
	}

	@Override
	public void process(CalendarCell[] cells) {
		double ms = 0.0;
		for (int i = 0; i < cells.length; i++) {
			NoteValues vals = (NoteValues) cells[i].getData();
			boolean duration = rate.matchesTick(cells[i]);
			
			// A zero-length cell always books, so any pending amount is flushed there too.
			if (vals.getNoteLength() == 0.0)
				duration = true;
			
			// For example, a length of 600 and an amount of 4 add 2.0 per cell, so two non-tick
			// cells followed by a tick cell book 6.0 on the tick cell.
			ms += (vals.getNoteLength() / 100.0) * amount / 12.0;
			
			if (duration) {
				vals.addTime(ms);
				ms = 0.0;
			}
			
			if (CompositeProcessor.aborted) 
				break;
		}
	}
	
	public NoteDivision getRate() {
		return rate;
	}

	public void setRate(NoteDivision rate) {
		this.rate = rate;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	// Decodes a string constant by XOR with a repeating five-value key.
	private static String xorText(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;
		int i = 0;
		if (i < length) do {
			int key;
			switch (i % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 60;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
