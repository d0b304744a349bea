/*
 * Drives LicenseManager's licence flows from worker threads while the test thread finds and
 * answers the Swing windows they open. Each flow runs in a FutureTask on its own thread because
 * the wizard and its message dialogs block the caller. waitFor polls Window.getWindows for a
 * showing window of the wanted kind. leaveWizard closes the wizard and confirms, and closeMessage
 * presses the first button of the next option-pane dialog. A task's get is called only after all
 * its dialogs are answered, and the locale is initialised once through reflection before any test.
 */
package com.obrebex.activation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrebex.Application;
import com.obrebex.activation2.ActivationWizard;
import com.obrebex.license.TrialMode;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check as a new user meets it: no key is stored, the activation
 * wizard shows, leaving it gives trial mode; Help ▸ Activate shows it again.
 */
public class LicenseManagerTest {

	@BeforeClass
	public static void startLocale() throws Exception {
		// initLocale is private and static, so it is invoked reflectively with a null target; the
		// strings the wizard shows must be loaded first.
		Method initLocale = Application.class.getDeclaredMethod("initLocale");
		initLocale.setAccessible(true);
		initLocale.invoke(null);
	}

	@Test
	public void startWithoutKeyShowsWizardThenRunsInTrialMode() throws Exception {
		FutureTask<Object> start = run(() -> {
			LicenseManager.checkLicense();
			return null;
		});
		// At start-up the wizard sits in a JFrame, while the later activate call shows it in a
		// JDialog.
		leaveWizard(JFrame.class);
		closeMessage(); // the trial notice
		// get waits for checkLicense to return and rethrows any exception it raised on the worker
		// thread.
		start.get();
		assertTrue(LicenseManager.getMode() instanceof TrialMode);
		assertFalse(LicenseManager.hasKey());
		// trial: the editor saves, loads, exports and prints, the library's gated commands are refused
		assertTrue(LicenseManager.getMode().canSave() && LicenseManager.getMode().canLoad()
				&& LicenseManager.getMode().canExport() && LicenseManager.getMode().canPrint());
		assertFalse(LicenseManager.getMode().isEnabled());
		assertFalse(LicenseManager.getMode().isAllowed());
		assertFalse(LicenseManager.getMode().isKeyAccepted());
	}

	@Test
	public void activateOpensTheWizardAgainAndReportsNotActivated() throws Exception {
		FutureTask<Boolean> activate = run(LicenseManager::isActivated);
		leaveWizard(JDialog.class);
		closeMessage();
		assertFalse(activate.get());
	}

	@Test
	public void aKeyTheValidatorRefusesIsNotStored() {
		// The refused key must leave no stored key behind.
		LicenseManager.storeKey("A000-0000-0000-0000");
		assertFalse(LicenseManager.hasKey());
		assertFalse(LicenseManager.isValidKeyPair("A000-0000-0000-0000", "B000-0000-0000-0000"));
	}

	private static <T> FutureTask<T> run(Callable<T> job) {
		FutureTask<T> task = new FutureTask<>(job);
		new Thread(task).start();
		return task;
	}

	/** Closes the wizard's window and answers yes to its question whether to go on without activation. */
	private static void leaveWizard(Class<? extends Window> kind) throws Exception {
		Window wizard = waitFor(kind, false);
		// invokeLater is used rather than invokeAndWait because handling the close shows a modal
		// question, which would block the test thread that must find and answer it.
		SwingUtilities.invokeLater(() -> wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)));
		pressFirstButton(waitFor(JDialog.class, true));
	}

	private static void closeMessage() throws Exception {
		pressFirstButton(waitFor(JDialog.class, true));
	}

	private static void pressFirstButton(Window dialog) throws Exception {
		// A JOptionPane dialog holds the pane as its content pane's first component, as
		// isOptionPane also checks.
		JOptionPane pane = (JOptionPane) ((JDialog) dialog).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> find(pane).doClick());
	}

	/**
	 * Depth-first search that returns the first JButton in component order, recursing into nested
	 * containers, or null when none is found.
	 */
	private static JButton find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JButton)
				return (JButton) child;
			if (child instanceof java.awt.Container && find((java.awt.Container) child) != null)
				return find((java.awt.Container) child);
		}
		return null;
	}

	/** The showing window of that kind: a JOptionPane's dialog, or else the wizard's window. */
	private static Window waitFor(Class<? extends Window> kind, boolean optionPane) throws Exception {
		// 200 tries with a 50 ms pause gives a window roughly ten seconds to appear.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// The cast is needed because the kinds passed here, JFrame and JDialog, are
				// RootPaneContainers whose content pane is checked for the wizard.
				if (w.isShowing() && kind.isInstance(w) && (optionPane ? isOptionPane(w)
						: ((RootPaneContainer) w).getContentPane() instanceof ActivationWizard))
					return w;
			}
			Thread.sleep(50);
		}
		// assertNotNull on null always fails with this message; the return after it only satisfies
		// the compiler.
		assertNotNull("no " + kind.getSimpleName() + " showed", null);
		return null;
	}

	private static boolean isOptionPane(Window w) {
		return w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
				&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane;
	}
}
