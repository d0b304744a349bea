/*
 * Adds each cell's summed event weight, matched by weekday and day number, to that cell's time
 * value; cells are independent, with no running total.
 */
package com.obrebex.sequencer.humanize;

import com.obrebex.calendar.CalendarCell;
import com.obrebex.fibu.anlagefinanz.dialog.NoteValues;

public class LevelProcessor extends CompositeProcessor {
	
	public LevelProcessor copy() {
		LevelProcessor copy = new LevelProcessor();
		copy.events = copyEvents();
		return copy;
	}

	@Override
	public void process(CalendarCell[] cells) {
		for (int i = 0; i < cells.length; i++) {
			double value = sumWeight(cells[i].getWeekday(), cells[i].getDayNumber());
			NoteValues vals = (NoteValues) cells[i].getData();
			vals.addTime(value);
			if (aborted)
				break;
		}
	}

}
