/*
 * Removes amounts from note lengths on tick cells and passes each removal on as a cut to every
 * later cell. Once more than steps cells with a non-zero note length have been seen, each such
 * cell adds offset to the pending amount, capped at that cell's note length. When enabled, a cell
 * matching target and level instead takes its whole note length and is forced to book. write and
 * load save and restore the six settings.
 */
package com.obrebex.sequencer.humanize;

import com.obrebex.engine.AppContext;
import com.obrebex.calendar.CalendarCell;
import com.obrebex.fibu.anlagefinanz.dialog.NoteValues;
import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.timing.NoteDivision;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;

public class GateProcessor implements Processor {
	
	private double offset = 0.0;
	private int steps = 0;
	private NoteDivision rate = NoteDivision.values()[2];
	private boolean enabled = false;
	private PitchClass target = PitchClass.of(0);
	private int level = 0;
	
	/**
	 * The rate and target objects are shared with the copy, not duplicated.
	 */
	public GateProcessor copy() {
		GateProcessor copy = new GateProcessor();
		copy.offset = offset;
		copy.steps = steps;
		copy.rate = rate;
		copy.enabled = enabled;
		copy.target = target;
		copy.level = level;
		return copy;
	}
	
	public void write(PrintWriter writer) {
		boolean wasAborted = CompositeProcessor.aborted;
		writer.println(xorText(""));
		writer.println(xorText("") + offset + "");
		writer.println(xorText("") + steps + "");
		writer.println(xorText("") + rate.getIndex() + "");
		writer.println(xorText("") + enabled + "");
		writer.println(xorText("") + target.getIndex() + "");
		writer.println(xorText("") + level + "");
		writer.println(xorText(""));
		if(wasAborted) {
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
	}
	
	public void load(XmlElement element) {
		boolean wasAborted = CompositeProcessor.aborted;
		offset = element.getDouble(xorText(""),0.0);
		steps = element.getInt(xorText(""),0);
		// The stored integer indexes NoteDivision.values(), so a value outside its range throws
		// ArrayIndexOutOfBoundsException.
		rate = NoteDivision.values()[element.getInt(xorText(""),0)];
		enabled = element.getBoolean(xorText(""),xorText(""),xorText(""),false);
		target = PitchClass.of(element.getInt(xorText(""),0));
		level = element.getInt(xorText(""),0);
		if(AppContext.debugEnabled) {
			CompositeProcessor.aborted = !wasAborted;
		}
	}

	@Override
	public void process(CalendarCell[] cells) {
		boolean wasAborted = CompositeProcessor.aborted;
		double ms = 0.0;
		double cutoff = 0.0;
		boolean after = false;
		int count = 0;

		for (int i = 0; i < cells.length; i++) {
			NoteValues vals = (NoteValues) cells[i].getData();
			// cutoff is the total already removed at earlier tick cells, and it is taken off this
			// cell before anything else.
			vals.setNoteLength(vals.getNoteLength() - cutoff);
			if (!after && vals.getNoteLength() != 0.0) {
				count++;
				// With steps set to 2, the third non-zero cell sets after, and it stays set for
				// the rest of the loop.
				if (count > steps)
					after = true;
			}
			
			boolean duration = rate.matchesTick(cells[i]);
			
			applyOffset: {
				// A match takes the whole remaining note length and, when the flag was clear on
				// entry, skips the offset step below.
				if (enabled && cells[i].matches(target.getIndex(), level)) {
					ms = vals.getNoteLength();
					duration = true;
					if (!wasAborted) 
						break applyOffset;
				}

				if (after && vals.getNoteLength() != 0.0) {
					ms += offset;
					if (ms > vals.getNoteLength())
						ms = vals.getNoteLength();
				}
			}

			// Example: with offset 5 and lengths of 100, a non-tick cell leaves 5 pending. The
			// next tick cell raises it to 10, adds 10 to its count, cuts its length to 90 and
			// raises cutoff to 10 for the cells after it.
			if (duration) {
				vals.addCount(ms);
				vals.setNoteLength(vals.getNoteLength() - ms);
				cutoff += ms;
				ms = 0.0;
			}
			
			if (wasAborted)
				break;
		}
	}

	
	
	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public NoteDivision getRate() {
		return rate;
	}

	public void setRate(NoteDivision rate) {
		this.rate = rate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public PitchClass getTarget() {
		return target;
	}

	public void setTarget(PitchClass target) {
		this.target = target;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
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
					key = 47;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 48;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
