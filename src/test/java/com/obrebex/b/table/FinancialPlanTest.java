/*
 * Builds a plan context with an investment of 12,000 in the track store and a loan paying out
 * 10,000 in the automation model. It then reads values from the MatrixTableModel for the whole
 * plan and from one period's sub-model, and renders every cell of that period's grid. All stores
 * are set on context.data.effects before the plan model is built. Expected cells are compared as
 * strings produced by PlanContext.shown, so they match the project's number format.
 */
package com.obrebex.b.table;

import static org.junit.Assert.assertEquals;

import com.obrebex.b.stats.ParameterTableModel;
import com.obrebex.calendar.PlanContext;
import com.obrebex.engine.AppContext;
import com.obrebex.fibu.anlagefinanz.dialog.AutomationModel;
import com.obrebex.fibu.anlagefinanz.dialog.ScheduledEvent;
import com.obrebex.fibu.anlagefinanz.dialog.TrackStats;
import com.obrebex.grid.table.EnvelopeTableModel;
import com.obrebex.mixer.table.MixerModel;
import com.obrebex.mixer.table.SequenceTree;
import com.obrebex.project.sequence.SequenceTableModel;
import com.obrebex.sequencer.automation.ProgramNode;
import com.obrebex.sequencer.table.PitchClass;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

/** The financial plan of 2024: an investment financed by a loan, shown per period in its grid. */
public class FinancialPlanTest {

	@Test
	public void investingAndFinancingBlocksSumTheirSources() throws Exception {
		AppContext context = PlanContext.create();
		// Every store the plan reads is filled before MatrixTableModel is constructed.
		context.data.effects.engineStore = new ProgramNode(context);
		context.data.effects.trackStore = new MixerModel(context);
		context.data.effects.midiStore = new AutomationModel(context);
		context.data.effects.effectStore = new SequenceTableModel(context);
		context.data.effects.samplerSettings = new EnvelopeTableModel(context);
		SequenceTree investment = new SequenceTree(context);
		investment.sequenceName = "Vehicle";
		investment.beatIndex = 2;
		investment.barNumber = 2024;
		investment.noteLevel = 12000.0;
		context.data.effects.trackStore.addItem(investment);
		TrackStats loan = new TrackStats(context);
		loan.getNoteStats().getEvents().add(new ScheduledEvent(PitchClass.of(2), 2024, 10000.0));
		context.data.effects.midiStore.addItem(loan);
		context.data.effects.padStore = new ParameterTableModel(context);

		MatrixTableModel plan = new MatrixTableModel(context);
		// investing: the purchase goes out; financing: the payout comes in
		assertEquals(PlanContext.shown(context, 12000.0), plan.getValueAt(10, 1));
		assertEquals(PlanContext.shown(context, -12000.0), plan.getValueAt(12, 2));
		assertEquals(PlanContext.shown(context, 10000.0), plan.getValueAt(15, 0));
		assertEquals(PlanContext.shown(context, 10000.0), plan.getValueAt(19, 2));

		// one period's grid shows the same rows, each drawn in its row's style
		TableModel grid = plan.createSubModel(0);
		assertEquals(PlanContext.shown(context, -12000.0), grid.getValueAt(10, 3));
		JTable table = new JTable(grid);
		// No rendering result is checked, so this loop passes as long as no renderer call throws
		// for any cell.
		GridCellRenderer renderer = new GridCellRenderer(plan, 3);
		for (int row = 0; row < grid.getRowCount(); row++) {
			for (int column = 0; column < grid.getColumnCount(); column++) {
				renderer.getTableCellRendererComponent(table, grid.getValueAt(row, column), false, false, row, column);
			}
		}
	}
}
