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

import com.obrebex.e.project.Project;
import com.obrebex.e.project.Sequence;
import com.obrebex.swing.MainFrame;

import org.junit.Test;

/** The monthly liquidity plan of 2024: opening funds, a loan's payout and instalments. */
public class LiquidityPlanTest {

	@Test
	public void monthsCarryTheirBalance() throws Exception {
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

		// a change anywhere in the project (an event without text) recomputes it the same
		context.engineState.dispatch(0, "");
		assertEquals(PlanContext.shown(context, 500.0), plan.getValueAt(closing, 11));
		assertEquals(500.0, context.data.effects.offset, 1e-9);
	}

	@Test
	public void aMonthEndingBelowZeroRaisesAWarning() throws Exception {
		AppContext context = PlanContext.create();
		context.eventBus = new Project();
		context.eventHandler = new Sequence();
		new MainFrame(context, false);
		context.data.effects.engineStore = new ProgramNode(context);
		context.data.effects.trackStore = new MixerModel(context);
		context.data.effects.midiStore = new AutomationModel(context);
		ParameterTableModel plan = new ParameterTableModel(context);
		context.engineState.dispatch(0, "");
		assertEquals(0, context.getHost().getContentView().getComponentCount());

		// a loan paid out in 2023 is repaid by 1,000 a month from the plan's empty funds
		TrackStats loan = new TrackStats(context);
		loan.getNoteStats().getEvents().add(new ScheduledEvent(PitchClass.of(0), 2023, 24000.0));
		loan.getTimeStats().setOffset(1000.0);
		loan.getTimeStats().setSteps(12);
		loan.getTimeStats().setRate(NoteDivision.values()[0]);
		context.data.effects.midiStore.addItem(loan);
		context.engineState.dispatch(0, "");
		assertEquals(PlanContext.shown(context, -12000.0), plan.getValueAt(plan.getRowCount() - 1, 11));
		assertEquals(1, context.getHost().getContentView().getComponentCount());
	}
}
