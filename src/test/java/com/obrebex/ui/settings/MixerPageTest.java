/*
 * Drives MixerPage's add and delete actions on the event thread while a repeating Swing Timer
 * answers the modal dialogs they open. The timer fires on the event thread, and it can run while a
 * modal dialog is open because showing it keeps dispatching events. Each test builds its own
 * context, so the sample bank starts empty.
 */
package com.obrebex.ui.settings;

import static org.junit.Assert.assertEquals;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.UiTestContext;
import com.obrebex.ui.dialog.TableEntry;
import com.obrebex.ui.dialog.WizardDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

public class MixerPageTest {

	@Test
	public void wizardOkAddsAnEntry() throws Exception {
		AppContext context = UiTestContext.create();
		// Every 200 ms, clicks the private OK button of any showing WizardDialog.
		Timer ok = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof WizardDialog && w.isShowing()) {
					try {
						((JButton) UiTestContext.field(w, "okButton")).doClick();
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				}
			}
		});
		ok.start();
		SwingUtilities.invokeAndWait(() -> {
			try {
				MixerPage page = new MixerPage(context);
				// The event's source tells the page which button was pressed.
				page.actionPerformed(new ActionEvent(page.addButton, 0, ""));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The timer is stopped so it cannot click dialogs opened later.
		ok.stop();
		assertEquals(1, context.data.sampleBank.size());
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		AppContext context = UiTestContext.create();
		context.data.sampleBank.add(new TableEntry(context));
		int[] asked = new int[1];
		// Counts each reply; the count stays at 1 only if the question closes on the first reply,
		// before the timer fires again.
		Timer reply = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					asked[0]++;
					pane.setValue(pane.getOptions()[0]);
				}
			}
		});
		reply.start();
		SwingUtilities.invokeAndWait(() -> {
			MixerPage page = new MixerPage(context);
			// A row must be selected for the delete to have an entry to remove.
			page.table.setRowSelectionInterval(0, 0);
			page.actionPerformed(new ActionEvent(page.deleteButton, 0, ""));
		});
		reply.stop();
		assertEquals(1, asked[0]);
		assertEquals(0, context.data.sampleBank.size());
	}
}
