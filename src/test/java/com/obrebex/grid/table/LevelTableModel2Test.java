/*
 * Builds a plan context holding one item whose amount for period 1 is 2000. It enters 25 in column
 * 3 of row 1, refreshes the model, and expects column 2 to show 500, which is 25 % of 2000, in the
 * plan's display format.
 */
package com.obrebex.grid.table;

import static org.junit.Assert.assertEquals;

import com.obrebex.calendar.PlanContext;
import com.obrebex.engine.AppContext;
import com.obrebex.levels.VoiceState;
import com.obrebex.sequencer.automation.ModulationGroup;
import com.obrebex.sequencer.automation.ProgramNode;

import org.junit.Test;

/** The level table of the plan's later years: an amount entered as a percent of the year's total. */
public class LevelTableModel2Test {

	@Test
	public void aPercentEnteredStaysThroughARefresh() throws Exception {
		AppContext context = PlanContext.create();
		ProgramNode program = new ProgramNode(context);
		// The program is stored in the context's data before the table model is built from that
		// same context.
		context.data.effects.engineStore = program;
		ModulationGroup item = new ModulationGroup(context, program.getGroupNode().hasVelocityFlag(), program.getGroupNode().hasRangeFlag());
		program.getGroupNode().addLeaf(item);
		((VoiceState) item.first()).setOutRate(1, 2000.0);
		LevelTableModel2 levels = new LevelTableModel2(context);

		levels.setValueAt("25", 1, 3);
		levels.refresh();
		// PlanContext.shown formats 500.0 the way the table shows figures, so this compares
		// displayed text rather than raw doubles.
		assertEquals(PlanContext.shown(context, 500.0), levels.getValueAt(1, 2));
	}
}
