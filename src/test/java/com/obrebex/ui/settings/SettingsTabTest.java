package com.obrebex.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.ui.UiTestContext;
import com.obrebex.ui.text.BaseTextField;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

public class SettingsTabTest {

	@Test
	public void newScaleShowsInThePreviewAndBecomesTheProjectFormat() throws Exception {
		AppContext context = UiTestContext.create();
		ParameterVerifier before = context.data.midiConfig;
		Object[] preview = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				SettingsTab tab = new SettingsTab(context);
				((BaseTextField) UiTestContext.field(tab, "amountField")).setText("");
				((JComboBox) UiTestContext.field(tab, "filterCombo")).setSelectedIndex(1);
				preview[0] = ((TableModel) UiTestContext.field(tab, "tableModel")).getValueAt(0, 2);
				tab.applyChanges();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertNotSame(before, context.data.midiConfig);
		assertEquals(1000, context.data.midiConfig.getScale());
		assertEquals("41", context.data.midiConfig.formatValue(41038.8964));
		assertEquals(context.data.midiConfig.formatValue(41038.8964), preview[0]);
	}

	@Test
	public void emptyDecimalCharacterIsRefusedWithTheFormatsOwn() throws Exception {
		AppContext context = UiTestContext.create();
		char decimal = context.data.midiConfig.getDecimalChar();
		SwingUtilities.invokeAndWait(() -> {
			try {
				SettingsTab tab = new SettingsTab(context);
				BaseTextField field = (BaseTextField) UiTestContext.field(tab, "valueField");
				field.setText(" ");
				tab.applyChanges();
				assertEquals("" + decimal, field.getText());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(decimal, context.data.midiConfig.getDecimalChar());
	}
}
