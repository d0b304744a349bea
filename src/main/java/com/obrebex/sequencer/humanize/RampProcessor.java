/*
 * Replaces each cell's note length with the running total of event weights so far, and adds the
 * cell's own weight sum to its velocity.
 */
package com.obrebex.sequencer.humanize;

import com.obrebex.calendar.CalendarCell;
import com.obrebex.fibu.anlagefinanz.dialog.NoteValues;

public class RampProcessor extends CompositeProcessor {
	
	public RampProcessor copy() {
		RampProcessor copy = new RampProcessor();
		copy.events = copyEvents();
		return copy;
	}

	@Override
	public void process(CalendarCell[] cells) {
		double total = 0.0;

		for (int i = 0; i < cells.length; ++i) {
			double sum = sumWeight(cells[i].getWeekday(), cells[i].getDayNumber());
			total += sum;
			NoteValues vals = (NoteValues) cells[i].getData();
			// The length is overwritten rather than adjusted, so the cell's previous note length
			// is discarded.
			vals.setNoteLength(total);
			vals.addVelocity(sum);
			if (aborted)
				break;
		}
	}

}
