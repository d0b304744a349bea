package com.obrebex.b.stats;

import static org.junit.Assert.assertEquals;

import com.obrebex.calendar.PlanContext;
import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.AutomationModel;
import com.obrebex.fibu.anlagefinanz.dialog.ScheduledEvent;
import com.obrebex.fibu.anlagefinanz.dialog.TrackStats;
import com.obrebex.mixer.table.MixerModel;
import com.obrebex.sequencer.automation.ProgramNode;
import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.timing.NoteDivision;

import org.junit.Test;

/** The monthly liquidity plan of 2024: opening funds, a loan's payout and instalments, an entered inflow. */
public class LiquidityPlanTest {

	@Test
	public void monthsCarryTheirBalanceAndEntriesCount() throws Exception {
		AppContext context = PlanContext.create();
		context.data.effects.engineStore = new ProgramNode(context);
		context.data.effects.trackStore = new MixerModel(context);
		context.data.effects.midiStore = new AutomationModel(context);
		context.data.effects.pan = 500.0;
		TrackStats loan = new TrackStats(context);
		loan.getNoteStats().getEvents().add(new ScheduledEvent(PitchClass.of(0), 2024, 12000.0));
		loan.getTimeStats().setOffset(1000.0);
		loan.getTimeStats().setRate(NoteDivision.values()[0]);
		context.data.effects.midiStore.addItem(loan);

		ParameterTableModel plan = new ParameterTableModel(context);
		int closing = plan.getRowCount() - 1;
		int opening = closing - 1;
		assertEquals(PlanContext.shown(context, 500.0), plan.getValueAt(opening, 0));
		assertEquals(PlanContext.shown(context, 11500.0), plan.getValueAt(closing, 0));
		assertEquals(PlanContext.shown(context, 10500.0), plan.getValueAt(opening, 2));
		assertEquals(PlanContext.shown(context, 500.0), plan.getValueAt(closing, 11));

		// an inflow entered in March raises every later balance
		plan.setValueAt("200", 0, 2);
		assertEquals(PlanContext.shown(context, 700.0), plan.getValueAt(closing, 11));
		assertEquals(700.0, context.data.effects.offset, 1e-9);

		// a change anywhere in the project (an event without text) recomputes it the same
		context.engineState.dispatch(0, "");
		assertEquals(PlanContext.shown(context, 700.0), plan.getValueAt(closing, 11));
	}
}
