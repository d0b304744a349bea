/*
 * Checks that the help panes share one zoom level. Raising it on one pane also raises it on a pane
 * that already exists and on one made later, and lowering it far enough stops at 1.
 */
package com.obrebex.ui.view;

import static org.junit.Assert.assertEquals;

import com.obrebex.ui.UiTestContext;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class HelpPaneTest {

	@Test
	public void zoomGoesToEveryPaneAndIsKept() throws Exception {
		// The context is not used; the call is made for its setup of the program's language.
		UiTestContext.create();
		int[] zoom = new int[3];
		SwingUtilities.invokeAndWait(() -> {
			try {
				HelpPane first = new HelpPane();
				HelpPane second = new HelpPane();
				int start = (Integer) UiTestContext.field(first, "zoom");
				first.increaseZoom();
				zoom[0] = (Integer) UiTestContext.field(second, "zoom") - start;
				HelpPane third = new HelpPane();
				zoom[1] = (Integer) UiTestContext.field(third, "zoom") - start;
				// Lowering start + 5 times goes below 1 by at least five steps; if start is 3,
				// eight decreases still leave 1, read here from the first pane.
				for (int i = 0; i < start + 5; i++)
					third.decreaseZoom();
				zoom[2] = (Integer) UiTestContext.field(first, "zoom");
				first.dispose();
				second.dispose();
				third.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(1, zoom[0]);
		assertEquals(1, zoom[1]);
		assertEquals(1, zoom[2]);
	}
}
