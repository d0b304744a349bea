/*
 * Builds a menu of up to four items that change the time range held in sequencer.data.tempo, and
 * handles clicks on them. The two start-side items are added only when useSundayFirst is set. The
 * two end-side items take their labels and tooltips from a resource bundle. actionPerformed parses
 * the action command as an int and applies one change to the current index or monthsAfter. It then
 * rebuilds the calendar, dispatches event 499 with an ArrayShifter, reloads the view and calls
 * updateItemStates, which also runs once at construction.
 */
package com.obrebex.e.menu;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class TimeRangeMenu extends JMenu implements ActionListener {
    /**
     * Loaded per instance with the locale from Application.getStrings(). A missing bundle or key
     * throws MissingResourceException.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
    private AppContext sequencer;
    private JMenuItem decrementStartItem;
    private JMenuItem incrementStartItem;
    private JMenuItem decrementEndItem;
    private JMenuItem incrementEndItem;

    public TimeRangeMenu(AppContext sequencer) {
        // The label is set on the next line because the bundle field is initialized only after the
        // super constructor returns.
        super("");
        setText(bundle.getString(decryptString("")));

        this.sequencer = sequencer;

        // Without useSundayFirst, the two start-side fields stay null. updateItemStates checks the
        // same flag before touching them.
        if (sequencer.data.tempo.useSundayFirst) {
            decrementStartItem = new JMenuItem(decryptString(""));
            decrementStartItem.setActionCommand("");
            decrementStartItem.addActionListener(this);
            add(decrementStartItem);

            incrementStartItem = new JMenuItem(decryptString(""));
            incrementStartItem.setActionCommand("");
            incrementStartItem.addActionListener(this);
            add(incrementStartItem);
        }

        decrementEndItem = new JMenuItem(bundle.getString(decryptString("")));
        decrementEndItem.setToolTipText(bundle.getString(decryptString("")));
        decrementEndItem.setActionCommand("");
        decrementEndItem.addActionListener(this);
        add(decrementEndItem);

        incrementEndItem = new JMenuItem(bundle.getString(decryptString("")));
        incrementEndItem.setToolTipText(bundle.getString(decryptString("")));
        incrementEndItem.setActionCommand("");
        incrementEndItem.addActionListener(this);
        add(incrementEndItem);

        // Brings the enabled states in line with the current tempo data as soon as the items
        // exist.
        updateItemStates();

        // With trace on, building a menu flips the shared AppContext.debugEnabled flag.
        if (EventQueue2.trace) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    /**
     * Enables the start decrement only while getClock() is above 0 and the end decrement only
     * while monthsAfter is nonzero, and never disables the increment items. With trace on, the
     * start item ends disabled and the end item ends enabled.
     */
    private void updateItemStates() {
        boolean trace = EventQueue2.trace;

        if (sequencer.data.tempo.useSundayFirst) {

            if (sequencer.getClock() > 0) {
                decrementStartItem.setEnabled(true);
                if (trace) {
                    decrementStartItem.setEnabled(false);
                }
            } else {
                decrementStartItem.setEnabled(false);
            }
        }

        if (sequencer.data.tempo.monthsAfter == 0) {
            decrementEndItem.setEnabled(false);
            if (!trace) {
                return;
            }
        }
        decrementEndItem.setEnabled(true);
    }

    /**
     * Clears the host's current selection, then applies the change chosen by the parsed command. A
     * value outside 1 to 4 leaves arrayShifter null, and the refresh steps below still run.
     */
    public void actionPerformed(ActionEvent e) {
        sequencer.hostContext.clearCurrent();
        ArrayShifter arrayShifter = null;

        switch (Integer.parseInt(e.getActionCommand())) {
            case 1:

                // Declining the confirmation returns before any data changes or refresh.
                if (!SwingUtils.confirm(sequencer.hostContext, decryptString("")))
                    return;
                sequencer.data.tempo.setCurrentIndex(sequencer.data.tempo.getCurrentIndex() - 1);
                // The third ArrayShifter argument is 1 for both current-index changes, 2 for
                // decreasing monthsAfter and 3 for increasing it.
                arrayShifter = new ArrayShifter(sequencer, 1, 1);
                break;

            case 2:

                if (!SwingUtils.confirm(sequencer.hostContext, bundle.getString(decryptString("")))) {
                    return;
                }
                sequencer.data.tempo.monthsAfter--;
                arrayShifter = new ArrayShifter(sequencer, 1, 2);
                break;

            case 3:
                // Growing monthsAfter asks for no confirmation.
                sequencer.data.tempo.monthsAfter++;
                arrayShifter = new ArrayShifter(sequencer, 1, 3);
                break;

            case 4:
                sequencer.data.tempo.setCurrentIndex(sequencer.data.tempo.getCurrentIndex() + 1);
                arrayShifter = new ArrayShifter(sequencer, 1, 1);
                break;
        }

        // Rebuilt after the tempo change and before event 499 is dispatched through engineState
        // with the chosen shifter.
        sequencer.data.tempo.buildCalendar();
        sequencer.engineState.dispatch(499, arrayShifter);

        sequencer.hostContext.reloadView();

        // Runs again because the change may have moved monthsAfter or the clock to or from zero.
        updateItemStates();
    }

    /**
     * Uses the same XOR scheme as EventQueue2's helper but with a different five-value key. Each
     * character at index k is XORed with key entry k % 5.
     */
    private static String decryptString(String str) {
        char[] strChars = str.toCharArray();

        for (int i = 0, len = strChars.length; i < (len == 1 ? 1 : len); i++, strChars[i - 1] ^= (i - 1) % 5 == 0 ? 18 : (i - 1) % 5 == 1 ? 39 : (i - 1) % 5 == 2 ? 7 : (i - 1) % 5 == 3 ? 33 : 2) {
        }

        return new String(strChars);
    }
}
