package com.obrebex.sequencer.automation;

import static org.junit.Assert.assertEquals;

import com.obrebex.Application;
import com.obrebex.calendar.CalendarModel;
import com.obrebex.engine.AppContext;
import com.obrebex.levels.VoiceState;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.table.model.ExtendedTableModel;
import com.obrebex.ui.XmlDocument;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The plan's items on a new project of three years, the first one of twelve
 * months: figures entered per month add up to the year, the tree sums its
 * items, growth rates carry the year into the later ones and the plan table
 * shows the comparison columns.
 */
public class PlanItemTest {

	private AppContext context;
	private ProgramNode program;

	@Before
	public void newPlan() throws Exception {
		Method initLocale = Application.class.getDeclaredMethod("initLocale");
		initLocale.setAccessible(true);
		initLocale.invoke(null);
		context = new AppContext();
		context.locale = new LocaleProfile(0);
		context.data.midiConfig = context.locale.createFormatSettings(context);
		new XmlDocument(context, new ByteArrayInputStream("<r/>".getBytes()));
		CalendarModel calendar = context.data.tempo;
		calendar.currentYear = 2024;
		calendar.endYear = 2024;
		calendar.firstWeekday = 0;
		calendar.daysInMonth = 11;
		calendar.monthsAfter = 2;
		calendar.setCurrentIndex(0);
		calendar.buildCalendar();
		program = new ProgramNode(context);
		context.data.effects.engineStore = program;
	}

	private ModulationGroup addItem(GroupNode group, boolean detail) {
		ModulationGroup item = new ModulationGroup(context, group.hasVelocityFlag(), group.hasRangeFlag());
		group.addLeaf(item);
		item.setEnabled(detail);
		return item;
	}

	@Test
	public void monthsAddUpToTheYearAndTheTreeSumsItsItems() {
		ModulationGroup first = addItem(program.getSoundNode(), false);
		ModulationGroup second = addItem(program.getProgramNode(), true);
		VoiceState amounts = (VoiceState) first.first();
		VoiceState products = (VoiceState) second.first();
		for (int month = 0; month < 12; month++) {
			amounts.setStepOut(month, 100.0);
			products.setStepValue(month, month < 6 ? 2.0 : 4.0);
			products.setStepLevel(month, 10.0);
		}
		assertEquals(1200.0, amounts.getOutValue(0), 1e-9);
		assertEquals(360.0, products.getOutValue(0), 1e-9);
		// the year's unit value is the average weighted by the quantities
		assertEquals(3.0, products.getValue(0), 1e-9);
		assertEquals(120.0, products.getLevel(0), 1e-9);
		assertEquals(1560.0, program.getCurrentPage().leftValue(0), 1e-9);
	}

	@Test
	public void growthRatesCarryTheYearIntoTheLaterOnes() {
		ModulationGroup item = addItem(program.getSoundNode(), false);
		VoiceState plan = (VoiceState) item.first();
		plan.setOutValueSet(2, true);
		plan.setOutValue(2, 5.0);
		for (int month = 0; month < 12; month++) {
			plan.setStepOut(month, 100.0);
			plan.setStepOutSet(month, true);
		}
		program.getEnvelopeNode().setValues(new double[] { 10.0, 20.0, 0.0 });
		program.getEnvelopeNode().setEnabled(true);
		item.onChange();
		assertEquals(1320.0, plan.getOutValue(1), 1e-9);
		// an amount entered by hand stays
		assertEquals(5.0, plan.getOutValue(2), 1e-9);
	}

	@Test
	public void theScenariosFollowThePlanOfAnItemInDetail() {
		ModulationGroup item = addItem(program.getSoundNode(), true);
		VoiceState plan = (VoiceState) item.first();
		plan.setValue(1, 4.0);
		plan.setValueSet(1, true);
		plan.setLevel(1, 50.0);
		plan.setLevelSet(1, true);
		program.getEnvelopeNode().setEnabled(false);
		item.onChange();
		assertEquals(200.0, plan.getOutValue(1), 1e-9);
		assertEquals(200.0, ((VoiceState) item.second()).getOutValue(1), 1e-9);
		assertEquals(200.0, ((VoiceState) item.third()).getOutValue(1), 1e-9);
	}

	@Test
	public void anEditInThePlanTableReachesTheTotals() {
		ModulationGroup item = addItem(program.getSoundNode(), false);
		VoiceState plan = (VoiceState) item.first();
		plan.setStepOut(0, 100.0);
		plan.setStepOutSet(0, true);
		program.setSelectedIndex(0);
		// the current year's months, their total and the switch "the same in every month"
		ExtendedTableModel table = new ExtendedTableModel(context, true);
		assertEquals(14, table.getColumnCount());
		// the group's heading, the item, the group's total
		assertEquals(true, table.isCellEditable(1, 0));
		table.setValueAt(Boolean.TRUE, 1, 0);
		assertEquals(100.0, plan.getStepOut(11), 1e-9);
		assertEquals(1200.0, program.getCurrentPage().leftValue(0), 1e-9);
		program.setSelectedIndex(3);
		assertEquals(27, table.getColumnCount());
		// a later year of an item with amounts is open for entry, the current one is summed from its months
		ExtendedTableModel years = new ExtendedTableModel(context, false);
		assertEquals(true, years.isCellEditable(1, 2));
		assertEquals(false, years.isCellEditable(1, 0));
	}
}
