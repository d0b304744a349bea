/*
 * Gives the start date a text that cannot be parsed, then checks that the date tab's input
 * verifier clears the field and that applyChanges stores the empty text in the project settings.
 */
package com.obrebex.ui.settings;

import static org.junit.Assert.assertEquals;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.UiTestContext;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DateTabTest {

	@Test
	public void textThatIsNoDateIsRefused() throws Exception {
		AppContext context = UiTestContext.create();
		context.data.songSettings.startDate = "no date";
		SwingUtilities.invokeAndWait(() -> {
			DateTab tab = new DateTab(context);
			assertEquals("no date", tab.startField.getText());
			// The verifier is called directly instead of through a focus change; its return value
			// is ignored, and only its effect on the field is checked.
			tab.startField.getInputVerifier().verify(tab.startField);
			assertEquals("", tab.startField.getText());
			tab.applyChanges();
		});
		assertEquals("", context.data.songSettings.startDate);
	}
}
