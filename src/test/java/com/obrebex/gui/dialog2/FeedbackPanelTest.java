/*
 * Checks the feedback panel's send action by watching whether a dialog appears while
 * actionPerformed runs. A repeating Swing timer disposes any visible JDialog and counts that as a
 * refusal. After a valid send, applyChanges copies the e-mail into the settings' author and the
 * message into its notes. Finally the private confirmClear question is closed through its close
 * box, and the message must stay.
 */
package com.obrebex.gui.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrebex.e.project.Project;
import com.obrebex.e.project.Sequence;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.UiTestContext;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.swing.MainFrame;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.Timer;

import org.junit.Test;

/**
 * The feedback tab of the output page: an empty e-mail or message is refused with the
 * editor's error message; a filled form is sent and the fields are kept in the project.
 */
public class FeedbackPanelTest {

	/**
	 * Written by the timer's callback and read by send after actionPerformed returns; send resets
	 * it first.
	 */
	private boolean refused;

	/**
	 * The timer fires every 300 ms until stopped and disposes every visible JDialog, so any dialog
	 * shown during actionPerformed is closed and makes the result false. With no dialog the result
	 * is true.
	 */
	private boolean send(FeedbackPanel panel) {
		refused = false;
		Timer closer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					refused = true;
					w.dispose();
				}
			}
		});
		closer.start();
		panel.actionPerformed(null);
		// Stopped right away so it can't close a dialog from a later step.
		closer.stop();
		return !refused;
	}

	@Test
	public void emptyFieldsAreRefusedAndTheFormIsKept() throws Exception {
		AppContext context = UiTestContext.create();
		context.eventBus = new Project();
		context.eventHandler = new Sequence();
		new MainFrame(context, false);
		ProgramTabs tabs = new ProgramTabs(context);
		FeedbackPanel panel = ProgramTabs.getFeedbackPanel(tabs);
		panel.init();
		BaseTextField email = (BaseTextField) UiTestContext.field(panel, "emailField");
		JTextArea message = (JTextArea) UiTestContext.field(panel, "messageArea");

		message.setText("text");
		// A message with an empty e-mail is refused.
		assertFalse(send(panel));
		email.setText("a@b");
		message.setText(" ");
		// A message of one space is refused like an empty one.
		assertFalse(send(panel));
		message.setText("text");
		assertTrue(send(panel));

		tabs.applyChanges();
		assertEquals("a@b", context.data.getSettings().getAuthor());
		assertEquals("text", context.data.getSettings().getNotes());

		// the clear question closed with the window's close box clears nothing
		Timer closer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				}
			}
		});
		closer.start();
		// confirmClear is private, so it is called through reflection.
		Method confirmClear = FeedbackPanel.class.getDeclaredMethod("confirmClear");
		confirmClear.setAccessible(true);
		confirmClear.invoke(panel);
		closer.stop();
		assertEquals("text", message.getText());
	}
}
