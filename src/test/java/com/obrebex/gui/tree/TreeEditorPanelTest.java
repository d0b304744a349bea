/*
 * Adds one child to the primary account tree, selects the first table row and calls the private
 * editNode through reflection. A timer presses the default button of each visible dialog. A
 * ShiftTarget registered in the engine state records every value passed to setValue, and exactly
 * one must arrive.
 */
package com.obrebex.gui.tree;

import static org.junit.Assert.assertEquals;

import com.obrebex.calendar.PlanContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.node.ParamNode;
import com.obrebex.ui.UiTestContext;

import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.Test;

/** The account tree editor: a node's settings confirmed in its dialog reach the project's models. */
public class TreeEditorPanelTest {

	@Test
	public void confirmedNodeSettingsReachTheModels() throws Exception {
		AppContext context = PlanContext.create();
		ParamNode accounts = context.data.effects.sequenceStore.getPrimary();
		accounts.addChild(new ParamNode(context, new StringConfig(), 0));
		TreeEditorPanel panel = new TreeEditorPanel(context, accounts);
		final Vector received = new Vector();
		// Listener stub: setValue stores its value, and the other methods return fixed answers
		// that this test does not check.
		context.engineState.add(new ShiftTarget() {
			public int getCount() {
				return 1000;
			}

			public int[] getValues() {
				return null;
			}

			public void setValue(int units, Object value) {
				received.add(value);
			}
		});
		((JTable) UiTestContext.field(panel, "treeTable")).setRowSelectionInterval(0, 0);

		// Repeats every 300 ms until stopped, so a dialog opened inside editNode is confirmed
		// while the invoke call waits.
		Timer ok = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					((JDialog) w).getRootPane().getDefaultButton().doClick();
				}
			}
		});
		ok.start();
		Method editNode = TreeEditorPanel.class.getDeclaredMethod("editNode");
		editNode.setAccessible(true);
		editNode.invoke(panel);
		ok.stop();
		// One confirmation produces exactly one setValue.
		assertEquals(1, received.size());
	}
}
