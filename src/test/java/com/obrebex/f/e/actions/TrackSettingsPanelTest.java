/*
 * Sets controls of a TrackSettingsPanel, looked up by field name through UiTestContext.field, and
 * calls save. It then reads the results from the ProgramNode's Envelope and from the context's
 * autoSave flag. The calendar is built and engineStore is set before the panel is constructed. The
 * 20 percent entered reads back as the factor 1.2, that is 1 + 20 / 100.
 */
package com.obrebex.f.e.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrebex.calendar.CalendarModel;
import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.ProgramNode;
import com.obrebex.settings.envelope.Envelope;
import com.obrebex.ui.UiTestContext;
import com.obrebex.ui.numeric.FormattedField;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.junit.Test;

/**
 * The general settings tab of the plan settings page: payment days, the rounding choice, the
 * growth table switch and the scenario factors reach the plan's settings that the items read.
 */
public class TrackSettingsPanelTest {

	@Test
	public void savedSettingsReachThePlan() throws Exception {
		AppContext context = UiTestContext.create();
		CalendarModel calendar = context.data.tempo;
		calendar.currentYear = 2024;
		calendar.endYear = 2024;
		calendar.monthsAfter = 2;
		calendar.buildCalendar();
		context.data.effects.engineStore = new ProgramNode(context);
		TrackSettingsPanel panel = new TrackSettingsPanel(context);

		((JSpinner) UiTestContext.field(panel, "firstAngleSpinner")).setValue(45);
		((JSpinner) UiTestContext.field(panel, "secondAngleSpinner")).setValue(30);
		((JRadioButton) UiTestContext.field(panel, "secondRadio")).setSelected(true);
		((JCheckBox) UiTestContext.field(panel, "dynamicCheckBox")).setSelected(false);
		((FormattedField) UiTestContext.field(panel, "firstPercentSpinner")).setValue(20);
		((JCheckBox) UiTestContext.field(panel, "enabledCheckBox")).setSelected(false);
		// The controls reach the settings only through save; the assertions depend on this call.
		panel.save();

		// This is the same ProgramNode set as engineStore before the panel was made, so the
		// panel's save must have written into it.
		Envelope settings = context.data.effects.engineStore.getEnvelopeNode();
		assertEquals(45, settings.getRateC());
		assertEquals(30, settings.getRateB());
		assertFalse(context.data.effects.autoSave);
		assertTrue(settings.isEnabled());
		assertTrue(settings.isLooping());
		assertEquals(1.2, settings.getAttackTime(), 1e-9);
		assertEquals(0.7, settings.getReleaseTime(), 1e-9);
	}
}
