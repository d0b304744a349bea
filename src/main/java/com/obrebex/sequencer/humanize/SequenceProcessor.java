/*
 * Adds accrued amounts to cell time values. Each cell contributes note length / 100 × rate / 12 to
 * a pending sum, which is booked on tick cells or on cells with a zero note length. The rate comes
 * from a list of RateEntry segments. The first segment starts at the first cell with a non-zero
 * note length, and the list advances once a segment's period in months has passed, ending with a
 * zero rate. write and load save the tick rate and the segments.
 */
package com.obrebex.sequencer.humanize;

import com.obrebex.calendar.CalendarCell;
import com.obrebex.fibu.anlagefinanz.dialog.NoteValues;
import com.obrebex.interest.table.Period;
import com.obrebex.interest.table.RateEntry;
import com.obrebex.timing.NoteDivision;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Vector;

public class SequenceProcessor implements Processor {
	
	private NoteDivision rate = NoteDivision.values()[2];
	/**
	 * Holds RateEntry items used in order; each period is counted in cells from the start.
	 */
	private Vector segments = new Vector();
	
	public SequenceProcessor copy() {
		SequenceProcessor copy = new SequenceProcessor();
		copy.rate = rate;
		copy.segments = copySegments();
		return copy;
	}
	
	/**
	 * Builds a new list holding entry.copy() of each segment.
	 */
	private Vector copySegments() {
		boolean wasAborted = CompositeProcessor.aborted;
		Vector copies = new Vector();

		for (int i = 0; i < segments.size(); ++i) {
			RateEntry entry = (RateEntry) segments.get(i);
			if (wasAborted) {
				break;
			}

			copies.add(entry.copy());
			if (wasAborted) {
				break;
			}
		}

		return copies;
	}

	public void write(PrintWriter writer) {
		boolean wasAborted = CompositeProcessor.aborted;
		writer.println(xorText(""));
		writer.println(xorText("") + rate.getIndex() + "");
		writer.println("");
		writer.println(xorText(""));

		int i = 0;
		while (true) {
			if (i < segments.size()) {
				((RateEntry) segments.get(i)).write(writer);
				++i;
				if (wasAborted) {
					return;
				}

				if (!wasAborted) {
					continue;
				}
			}

			writer.println(xorText(""));
			writer.println(xorText(""));
			return;
		}
	}

	public void load(XmlElement element) {
		// The first child element holds the segment list; entries are appended to any segments
		// already present.
		rate = NoteDivision.values()[element.getInt(xorText(""), 0)];
		XmlElement list = (XmlElement) element.getChildren().get(0);

		for (int i = 0; i < list.getChildCount(); ++i) {
			RateEntry entry = new RateEntry(new Period(0), 0.0);
			entry.loadFrom((XmlElement) list.getChildren().get(i));
			segments.add(entry);
			if (CompositeProcessor.aborted) {
				break;
			}
		}

	}

	@Override
	public void process(CalendarCell[] cells) {
		boolean wasAborted = CompositeProcessor.aborted;
		RateEntry rateField;
		// With no segments, an entry with period -1 and rate 0.0 is used, so nothing accrues.
		if (segments.size() == 0) {
			rateField = new RateEntry(new Period(-1), 0.0);
		} else {
			rateField = (RateEntry) segments.get(0);
			if (wasAborted) {
				rateField = new RateEntry(new Period(-1), 0.0);
			}
		}

		int segmentIndex = 0;
		int monthCount = 0;
		boolean started = false;
		double accumulated = 0.0;

		for (int idx = 0; idx < cells.length; ++idx) {
			NoteValues vals = (NoteValues) cells[idx].getData();
			if (!started && vals.getNoteLength() != 0.0) {
				started = true;
			}

			if (started) {
				// monthCount counts cells since the start. With a 3-month segment, the fourth cell
				// moves to the next segment and counts as its month 1.
				++monthCount;
				int months = rateField.getPeriod().getMonths();
				// a period of -1 never ends
				if (months != -1 && monthCount > months) {
					++segmentIndex;
					// Past the last segment, a never-ending zero-rate entry takes over.
					if (segmentIndex >= segments.size()) {
						rateField = new RateEntry(new Period(-1), 0.0);
						if (wasAborted) {
							rateField = (RateEntry) segments.get(segmentIndex);
						}
					} else {
						rateField = (RateEntry) segments.get(segmentIndex);
					}

					monthCount = 1;
				}
			}

			boolean duration = rate.matchesTick(cells[idx]);

			if (vals.getNoteLength() == 0.0) {
				duration = true;
			}

			// For example, a length of 1200 at rate 5 adds 1200/100*5/12 = 5.0 per cell until a
			// booking cell passes the total to addTime.
			accumulated += vals.getNoteLength() / 100.0 * rateField.getRate() / 12.0;
			if (duration) {
				vals.addTime(accumulated);
				accumulated = 0.0;
			}

			if (wasAborted) {
				break;
			}
		}
	}
	
	public NoteDivision getRate() {
		return rate;
	}

	public void setRate(NoteDivision rate) {
		this.rate = rate;
	}

	public Vector getSegments() {
		return segments;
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
					key = 21;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 8;
					break;
				default:
					key = 127;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
