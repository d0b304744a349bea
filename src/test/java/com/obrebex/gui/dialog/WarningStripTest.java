/*
 * Builds a main frame on a UI test context and adds two warnings to its strip. The newest warning
 * becomes button 0. Clicking the older warning's button opens its dialog. Ticking "don't show
 * again" and pressing the dialog's last button removes that warning from the strip. Adding both
 * warnings again still leaves only the second one.
 */
package com.obrebex.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrebex.e.project.Project;
import com.obrebex.e.project.Sequence;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.MainFrame;
import com.obrebex.ui.UiTestContext;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;

import org.junit.Test;

/**
 * The editor's warning strip: a warning the models raise shows as a button, newest first;
 * its dialog's "don't show again" keeps that warning away for the project.
 */
public class WarningStripTest {

	/**
	 * Searches depth-first and keeps the last JButton in component order; a button found inside a
	 * later nested container replaces one found earlier.
	 */
	private static JButton lastButton(Container c) {
		JButton found = null;
		for (Component child : c.getComponents()) {
			if (child instanceof JButton) {
				found = (JButton) child;
			} else if (child instanceof Container && lastButton((Container) child) != null) {
				found = lastButton((Container) child);
			}
		}
		return found;
	}

	@Test
	public void aWarningSwitchedOffStaysAway() throws Exception {
		AppContext context = UiTestContext.create();
		// The project and sequence are set on the context before the frame is built from it.
		context.eventBus = new Project();
		context.eventHandler = new Sequence();
		new MainFrame(context, false);
		DialogButtonPanel strip = context.getHost().getContentView();

		strip.addItem(new DialogInfo("first", "one", ""));
		strip.addItem(new DialogInfo("second", "two", ""));
		// "two" was added last but sits at index 0, so new buttons go in front.
		assertEquals("two", ((JButton) strip.getComponent(0)).getText());

		((JButton) strip.getComponent(1)).doClick();
		// Button 1 belongs to "one", and this test reads that item as element 0 of the strip's
		// item list.
		DialogInfo shown = (DialogInfo) DialogButtonPanel.getItems(strip).elementAt(0);
		assertTrue(shown.dialog.isVisible());
		shown.dialog.dontShowAgain.setSelected(true);
		lastButton(shown.dialog.getContentPane()).doClick();
		assertEquals(1, strip.getComponentCount());

		strip.addItem(new DialogInfo("first", "one", ""));
		strip.addItem(new DialogInfo("second", "two", ""));
		// The count stays at 1: the suppressed first warning is not shown again, and the second
		// does not add another button.
		assertEquals(1, strip.getComponentCount());
		assertEquals("two", ((JButton) strip.getComponent(0)).getText());
	}
}
