/*
 * Builds one loan in an AutomationModel: 12,000 paid out in the first month, repaid by 1,000 each
 * month, with 12 % interest for six months and 6 % afterwards. It checks values per month and the
 * model's column totals. In January, 12,000 − 1,000 leaves 11,000, and 12 % / 12 = 1 % of that
 * gives 110.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import static org.junit.Assert.assertEquals;

import com.obrebex.calendar.PlanContext;
import com.obrebex.engine.AppContext;
import com.obrebex.interest.table.Period;
import com.obrebex.interest.table.RateEntry;
import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.timing.NoteDivision;

import org.junit.Test;

/** A loan taken: paid out, repaid in monthly instalments, its interest stepped down after six months. */
public class LoanTakenTest {

	@Test
	public void instalmentsAndStagedRatesGiveTheSchedule() throws Exception {
		AppContext context = PlanContext.create();
		AutomationModel loans = new AutomationModel(context);
		TrackStats loan = new TrackStats(context);
		loan.getNoteStats().getEvents().add(new ScheduledEvent(PitchClass.of(0), 2024, 12000.0));
		loan.setMode(TrackStats.MODE_NONE);
		loan.getTimeStats().setOffset(1000.0);
		loan.getTimeStats().setSteps(0);
		loan.getTimeStats().setRate(NoteDivision.values()[0]);
		loan.setPitchMode(TrackStats.PITCH_LOW);
		loan.getGroupStats().setRate(NoteDivision.values()[0]);
		loan.getGroupStats().getSegments().add(new RateEntry(new Period(6), 12.0));
		loan.getGroupStats().getSegments().add(new RateEntry(new Period(-1), 6.0));
		loans.addItem(loan);

		// January: 12,000 paid out, 1,000 repaid, 1 % a month on the 11,000 left
		assertEquals(12000.0, loan.noteValueAt(0, 0), 1e-9);
		assertEquals(1000.0, loan.countAt(0, 0), 1e-9);
		assertEquals(110.0, loan.timeAt(0, 0), 1e-9);
		assertEquals(11000.0, loan.lengthAt(0, 0), 1e-9);
		// July: the second rate, 0.5 % a month on 5,000
		assertEquals(25.0, loan.timeAt(0, 6), 1e-9);
		// Twelve instalments of 1,000 bring the balance to 0 by the end of the year.
		assertEquals(0.0, loan.lastLengthInColumn(0), 1e-9);
		// Interest sum: the first six months give 110 + 100 + 90 + 80 + 70 + 60 = 510, and the
		// rest give 25 + 20 + 15 + 10 + 5 + 0 = 75.
		assertEquals(510.0 + 75.0, loans.getReverbTotal(0), 1e-9);
		// Both totals equal 12,000, the amount of the payout and of the twelve instalments of
		// 1,000.
		assertEquals(12000.0, loans.getPanTotal(0), 1e-9);
		assertEquals(12000.0, loans.getLevelTotal(0), 1e-9);
	}
}
