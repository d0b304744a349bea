/*
 * Drives the whole editor through one shared setup. It starts the application while a daemon
 * thread answers the licence prompts, then creates a project on the event thread and keeps the
 * showing editor window and its context in static fields that every test reads. The tests cover
 * undo and redo in the navigation tree, a period menu item reaching a registered ShiftTarget, two
 * item dialogs built through reflection, and the error report that an exception on the event
 * thread opens. All tests share one frame and context, so a change one test makes to the project,
 * such as an added period or a registered target, stays for the tests that run after it.
 */
package com.obrebex.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrebex.Application;
import com.obrebex.activation2.ActivationWizard;
import com.obrebex.dialog.settings.SettingsDialog2;
import com.obrebex.dialog.settings.SoundEditDialog;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.e.a.menu.UndoRedoMenu;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.mixer.table.LoanSchedule;
import com.obrebex.mixer.table.SequenceTree;
import com.obrebex.nav.BrowserNode;
import com.obrebex.nav.BrowserTree;
import com.obrebex.tools.errors.ExceptionReportDialog;
import com.obrebex.ui.UiTestContext;
import com.obrebex.ui.XmlDocument;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFrameTest {

    /**
     * As a class rule the folder is created before openNewProject runs and deleted only after the
     * last test, so the projects path stays valid for the whole class.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    /**
     * The last showing MainFrame found after the project opens; set once in openNewProject and
     * read by every test.
     */
    private static MainFrame frame;
    /**
     * The context the frame reports through MainFrame.getProgram; tests read and change the
     * project through it.
     */
    private static AppContext ctx;

    /**
     * Starts the program as a trial user, then hands ProjectManager a new project's context with
     * its document, number format and period, as the new-project wizard does, and waits for its editor.
     */
    @BeforeClass
    public static void openNewProject() throws Exception {
        // A fresh library folder means createProject writes only into the temporary folder.
        ProjectManager.getInstance().setProjectsPath(temp.newFolder("library"));
        // A one-element array lets the anonymous thread see the flag, which this method sets once
        // Application.start returns.
        final boolean[] started = new boolean[1];
        // Polls for licence prompts once a second for as long as Application.start runs, answering
        // them from outside the call that shows them; it ends when the flag is set or the thread
        // is interrupted.
        Thread trial = new Thread() {
            public void run() {
                while (!started[0]) {
                    continueAsTrial();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // As a daemon the poller cannot keep the JVM alive if the flag is never set.
        trial.setDaemon(true);
        trial.start();
        Application.start(null);
        started[0] = true;
        // The context and project are built on the event thread, and invokeAndWait returns only
        // after createProject has run, so the window search below sees the editor.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AppContext c = new AppContext();
                c.locale = new LocaleProfile(0);
                // The document object is not kept; only its constructor's effect on c is wanted.
                new XmlDocument(c, new ByteArrayInputStream("<document/>".getBytes()));
                c.data.midiConfig = c.locale.createFormatSettings(c);
                c.data.tempo.buildCalendar();
                ProjectManager.getInstance().createProject("Plan", "", c);
            }
        });
        // Scans every window and keeps the last showing MainFrame; if none shows, the assertion
        // fails the whole class.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof MainFrame && windows[i].isShowing()) {
                frame = (MainFrame) windows[i];
            }
        }
        assertNotNull("no editor window opened", frame);
        ctx = MainFrame.getProgram(frame);
    }

    /** Closes the licence wizard and confirms going on without a key, as a trial user does. */
    private static void continueAsTrial() {
        // Works in two passes: a showing option pane is answered first and the method returns at
        // once, so the wizard is closed only on a call when no question is open.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Hidden windows are skipped; find searches each showing window's components
            // depth-first for a JOptionPane.
            final JOptionPane question = windows[i].isShowing() ? (JOptionPane) find(windows[i], JOptionPane.class) : null;
            if (question != null) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        // Picks the first custom option, or 0 when the pane has only standard
                        // buttons; setting the value closes a dialog built by the pane, and it is
                        // set on the event thread.
                        question.setValue(question.getOptions() != null ? question.getOptions()[0] : Integer.valueOf(0));
                    }
                });
                return;
            }
        }
        for (int i = 0; i < windows.length; i++) {
            final Window w = windows[i];
            // The wizard is recognised by its content pane; a WINDOW_CLOSING event runs the
            // frame's own close handling, as the close box would.
            if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getContentPane() instanceof ActivationWizard) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                    }
                });
            }
        }
    }

    /** The navigation tree shows the first page; the status bar's next and previous move along the pages. */
    @Test
    public void newProjectOpensWithItsNavigationTree() throws Exception {
        // The tree is found depth-first, and its selection when the editor opens is taken as the
        // starting page.
        BrowserTree tree = (BrowserTree) find(frame.getContentPane(), BrowserTree.class);
        assertTrue(tree.getRowCount() > 0);
        BrowserNode first = (BrowserNode) tree.getLastSelectedPathComponent();
        assertNotNull(first);
        // The test expects redo to select the node before first, and undo to bring the selection
        // back to first.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.redo();
            }
        });
        assertTrue(tree.getLastSelectedPathComponent() == first.getPrevSibling());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.undo();
            }
        });
        assertTrue(tree.getLastSelectedPathComponent() == first);
    }

    /** The period menu's "add a year at the end" grows the period and hands every model its resizer. */
    @Test
    public void addingAYearReachesARegisteredModel() throws Exception {
        // A Vector, so that values recorded by setValue can be read safely here after the click.
        final Vector received = new Vector();
        // The target's count and values are fixed; only the objects setValue receives are checked.
        ctx.engineState.add(new ShiftTarget() {
            public int getCount() {
                return 1000;
            }

            public int[] getValues() {
                return new int[] { 499 };
            }

            public void setValue(int units, Object value) {
                received.add(value);
            }
        });
        // If totalMonths is 24 before the click, the period must hold 25 afterwards and the
        // resizer must turn a 24-element array into one of 25.
        int periods = ctx.data.tempo.totalMonths;
        // Searched by action command among UndoRedoMenu menus only; a null result would make the
        // click below throw NullPointerException.
        final JMenuItem addYear = findPeriodItem(frame.getJMenuBar(), "3");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                addYear.doClick();
            }
        });
        assertEquals(periods + 1, ctx.data.tempo.totalMonths);
        assertEquals(1, received.size());
        ArrayResizer resizer = (ArrayResizer) received.elementAt(0);
        assertEquals(periods + 1, resizer.resizeDouble(new double[periods]).length);
    }

    /** The loan dialog opened on a loan without an end date shows the other duration chosen. */
    @Test
    public void loanWithoutEndDateShowsTheOtherDurationChosen() throws Exception {
        LoanSchedule loan = new LoanSchedule(ctx);
        // The dialog is expected to show noneRadio selected when useEndDate is false.
        loan.useEndDate = false;
        JDialog dialog = openItemDialog(SettingsDialog2.class, LoanSchedule.class, loan);
        assertTrue(((JRadioButton) UiTestContext.field(dialog, "noneRadio")).isSelected());
        dialog.dispose();
    }

    /** The investment dialog switches off a marker that lies before the purchase, in an earlier year but a later month. */
    @Test
    public void investmentMarkerBeforeThePurchaseIsSwitchedOff() throws Exception {
        // The marker's bar is one before the purchase bar while its beat is later, so the marker
        // lies before the purchase only if the bar is compared before the beat.
        SequenceTree investment = new SequenceTree(ctx);
        investment.beatIndex = 2;
        investment.barNumber = 2024;
        investment.hasMarker = true;
        investment.markerBeat = 5;
        investment.markerBar = 2023;
        SoundEditDialog dialog = (SoundEditDialog) openItemDialog(SoundEditDialog.class, SequenceTree.class, investment);
        JTabbedPane tabs = (JTabbedPane) find(dialog.getContentPane(), JTabbedPane.class);
        // Selects every tab from the last down to index 0, so whatever the pane's change handling
        // does for each page has run before getResult is read.
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
            tabs.setSelectedIndex(i);
        }
        assertFalse(dialog.getResult().hasMarker);
        dialog.dispose();
    }

    /** An item dialog as the register's add and edit buttons build it, before it is shown. */
    private static JDialog openItemDialog(Class type, Class item, Object value) throws Exception {
        // Needs a constructor taking exactly (AppContext, item type), private ones included;
        // getDeclaredConstructor throws NoSuchMethodException when there is none, and newInstance
        // wraps a constructor's exception in InvocationTargetException.
        Constructor constructor = type.getDeclaredConstructor(AppContext.class, item);
        constructor.setAccessible(true);
        return (JDialog) constructor.newInstance(ctx, value);
    }

    /** The editor pushes the safe event queue: an exception on the event thread opens the report with its message. */
    @Test
    public void exceptionOnTheEventThreadOpensTheErrorReport() throws Exception {
        // The exception is thrown inside a task run by the event queue, not on the test thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                throw new IllegalStateException("broken page");
            }
        });
        ExceptionReportDialog report = null;
        // Polls up to 100 times, 100 ms apart, so the report has about ten seconds to show.
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof ExceptionReportDialog && windows[j].isShowing()) {
                    report = (ExceptionReportDialog) windows[j];
                }
            }
        }
        assertNotNull(report);
        // Only a JLabel whose text contains the exception's message counts.
        assertTrue(hasLabelContaining(report.getContentPane(), "broken page"));
        final ExceptionReportDialog shown = report;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                shown.dispose();
            }
        });
        // Disposing the report must leave the editor window showing.
        assertTrue(frame.isShowing());
    }

    /**
     * Searches only UndoRedoMenu menus and returns the first item whose action command equals
     * command, or null when none matches.
     */
    private static JMenuItem findPeriodItem(JMenuBar bar, String command) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (bar.getMenu(i) instanceof UndoRedoMenu) {
                UndoRedoMenu menu = (UndoRedoMenu) bar.getMenu(i);
                for (int j = 0; j < menu.getItemCount(); j++) {
                    if (command.equals(menu.getItem(j).getActionCommand())) {
                        return menu.getItem(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * A depth-first, pre-order search: a child is tested before its own children, a matching
     * container is returned without being searched, and c itself is never tested; null when
     * nothing matches.
     */
    private static Component find(Container c, Class type) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True as soon as any JLabel at any depth below c has text containing text.
     */
    private static boolean hasLabelContaining(Container c, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JLabel && ((JLabel) children[i]).getText().indexOf(text) != -1) {
                return true;
            }
            if (children[i] instanceof Container && hasLabelContaining((Container) children[i], text)) {
                return true;
            }
        }
        return false;
    }
}
