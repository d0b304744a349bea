/*
 * Uses a fresh entry store, adds two entries through the panel's add button, gives the first entry
 * a weight of 250 and empties both text fields. applyChanges must then store 0 for swing and
 * volume and 250 for pan, so the second, untouched entry adds nothing. Only after that does the
 * remove button drop one row, so the stored totals count both entries.
 */
package com.obrebex.ui.tabs2;

import static org.junit.Assert.assertEquals;

import com.obrebex.engine.AppContext;
import com.obrebex.project.sequence.SequenceTableModel;
import com.obrebex.ui.UiTestContext;
import com.obrebex.ui.entry.EntryEditorPanel;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class InfoPanelTest {

	@Test
	public void applySumsTheAmountsAndTheEntries() throws Exception {
		AppContext context = UiTestContext.create();
		context.data.effects.effectStore = new SequenceTableModel(context);
		int[] rows = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				InfoPanel panel = new InfoPanel(context);
				EntryEditorPanel entries = (EntryEditorPanel) UiTestContext.field(panel, "extraPanel");
				((JButton) UiTestContext.field(entries, "addButton")).doClick();
				((JButton) UiTestContext.field(entries, "addButton")).doClick();
				// Two clicks of the add button must give two rows in the store.
				rows[0] = context.data.effects.effectStore.getRowCount();
				context.data.effects.effectStore.getEntry(0).weight = 250.0;
				((JTextField) UiTestContext.field(panel, "firstField")).setText("");
				((JTextField) UiTestContext.field(panel, "secondField")).setText("");
				panel.applyChanges();
				((JButton) UiTestContext.field(entries, "removeButton")).doClick();
				rows[1] = context.data.effects.effectStore.getRowCount();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(2, rows[0]);
		assertEquals(1, rows[1]);
		assertEquals(0.0, context.data.effects.swing, 0.0);
		assertEquals(0.0, context.data.effects.volume, 0.0);
		assertEquals(250.0, context.data.effects.pan, 0.0);
	}
}
