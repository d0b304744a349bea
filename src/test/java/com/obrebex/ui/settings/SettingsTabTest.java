/*
 * Types new decimal and grouping separators into the settings tab, reads the preview cell and
 * applies the changes. applyChanges must install a new format object rather than change the old
 * one. The preview must format a number exactly as the new format does.
 */
package com.obrebex.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.ParameterVerifier;
import com.obrebex.ui.UiTestContext;
import com.obrebex.ui.text.BaseTextField;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

public class SettingsTabTest {

	@Test
	public void newSeparatorsShowInThePreviewAndBecomeTheProjectFormat() throws Exception {
		AppContext context = UiTestContext.create();
		ParameterVerifier before = context.data.midiConfig;
		Object[] preview = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				SettingsTab tab = new SettingsTab(context);
				BaseTextField decimal = (BaseTextField) UiTestContext.field(tab, "valueField");
				BaseTextField grouping = (BaseTextField) UiTestContext.field(tab, "amountField");
				// selectAll before replaceSelection replaces the field's whole text, not just part
				// of it.
				decimal.selectAll();
				decimal.replaceSelection(",");
				grouping.selectAll();
				grouping.replaceSelection(".");
				// The action event commits the grouping field, so the preview at row 0, column 3
				// shows the new separators.
				grouping.postActionEvent();
				preview[0] = ((TableModel) UiTestContext.field(tab, "tableModel")).getValueAt(0, 3);
				tab.applyChanges();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertNotSame(before, context.data.midiConfig);
		assertEquals(',', context.data.midiConfig.getDecimalChar());
		assertEquals('.', context.data.midiConfig.getGroupChar());
		assertEquals(context.data.midiConfig.formatValue(6.5264254135486E7), preview[0]);
		// With '.' as the grouping character 65264254.135486 comes out as 65.264.254, showing no
		// fraction digits once the padding is trimmed.
		assertEquals("65.264.254", preview[0].toString().trim());
	}
}
