/*
 * Swing menu whose items move the bounds of the app context's tempo calendar. Undo and redo are
 * shown only when useSundayFirst is set, and they step the current index back or forward. The
 * other two items shrink or grow monthsAfter. Each accepted choice changes the shared tempo data,
 * rebuilds the calendar, refreshes which items are enabled, dispatches an event object with code
 * 499 through engineState and reloads the host view.
 */
package com.obrebex.e.a.menu;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class UndoRedoMenu extends JMenu implements ActionListener
{

	private ResourceBundle bundle;
	private AppContext sequencer;

	private JMenuItem undoItem;
	private JMenuItem redoItem;

	private JMenuItem firstItem;
	private JMenuItem lastItem;
		
	public static int changeCount=0;
	
	public UndoRedoMenu(AppContext sequencer)
	{
		super("");
		int changes = changeCount;
		bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		
		setText(bundle.getString(decode("")));
		this.sequencer = sequencer;
		if (sequencer.data.tempo.useSundayFirst)
		{
			undoItem = new JMenuItem(decode(""));
			// Each action command is the case number used in actionPerformed: "1" steps the
			// current index back, "4" steps it forward, "2" lowers monthsAfter and "3" raises it.
			undoItem.setActionCommand("1");
			undoItem.addActionListener(this);
			add(undoItem);
			redoItem = new JMenuItem(decode(""));
			redoItem.setActionCommand("4");
			redoItem.addActionListener(this);
			add(redoItem);
		}
		firstItem = new JMenuItem(bundle.getString(decode("")));
		firstItem.setToolTipText(bundle.getString(decode("")));
		firstItem.setActionCommand("2");
		firstItem.addActionListener(this);
		add(firstItem);
		lastItem = new JMenuItem(bundle.getString(decode("")));
		lastItem.setToolTipText(bundle.getString(decode("")));
		lastItem.setActionCommand("3");
		lastItem.addActionListener(this);
		add(lastItem);
		// This runs once at construction, so the first enabled state matches the tempo data before
		// the menu is shown.
		updateItems();
		if(changes != 0) {
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
	}

private void updateItems()
 {
	 int changes = changeCount;
	 if (sequencer.data.tempo.useSundayFirst) {
		 // Undo is offered only while the sequencer clock is above zero.
		 if (sequencer.getClock() > 0) {
			 undoItem.setEnabled(true);
			 if(changes != 0) {
				 undoItem.setEnabled(false);
			 }
		 } else {
			 undoItem.setEnabled(false);
		 }
	 }
	 // At monthsAfter 0 the item whose command decrements monthsAfter is disabled, which keeps a
	 // confirmed click from taking it below zero.
	 if (sequencer.data.tempo.monthsAfter == 0) {
		firstItem.setEnabled(false);
		if (changes == 0) {
			return;
		}
	 }
	 firstItem.setEnabled(true);		
}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		int changes = changeCount;
		// The host is cleared before any branch runs, so even a declined confirmation leaves no
		// current selection.
		sequencer.getHost().clearCurrent();
		Object eh = null;
		switch (Integer.parseInt(e.getActionCommand()))
		{
		case 1:
			if (!SwingUtils.confirm(sequencer.getHost(),
							decode("")))
			{
				// A declined confirmation only reloads the view; the index or month change, the
				// calendar rebuild and the event dispatch are all skipped.
				sequencer.getHost().reloadView();
				return;
			}

			sequencer.data.tempo.setCurrentIndex(sequencer.data.tempo.getCurrentIndex() - 1);

			eh = new TrimStart();
			break;
		case 2:
			if (!SwingUtils.confirm(sequencer.getHost(), bundle
					.getString(decode("")))) {
				sequencer.getHost().reloadView();
				return;
			}

			sequencer.data.tempo.monthsAfter--;
			eh = new TrimEnd();
			break;
		case 3:
			// Growing the range asks for no confirmation, unlike the two shrinking commands.
			sequencer.data.tempo.monthsAfter++;
			eh = new ExpandEnd();
			break;
		case 4:
			sequencer.data.tempo.setCurrentIndex(sequencer.data.tempo.getCurrentIndex() + 1);
			eh = new ExpandStart();
			break;
		}

		// Every command that passes its confirmation reaches this rebuild. A numeric command
		// outside 1 to 4 would leave eh null and still rebuild, refresh and dispatch.
		sequencer.data.tempo.buildCalendar();
		updateItems();
		sequencer.engineState.dispatch(499, eh);
		sequencer.getHost().reloadView();
		if (AppContext.debugEnabled) {
			changes++;
			changeCount  = changes;
		}
	}

	/**
	 * XORs each character with one of five keys chosen by its position modulo 5. For example,
	 * index 7 uses 7 % 5 = 2 and so key 62. Running it twice gives back the input.
	 */
	private static String decode(String value) {
	    char[] charData = value.toCharArray();
	    int n = charData.length;
	    int i = 0;
	    // XOR each character with a key chosen by its position
	    if (i < n) do {
	        int key;
	        switch (i % 5) {
	            case 0: key = 116; break;
	            case 1: key = 45; break;
	            case 2: key = 62; break;
	            case 3: key = 34; break;
	            default: key = 86; break;
	        }
	        charData[i] = (char) (charData[i] ^ key);
	        i++;
	    } while (i < n);
	    return new String(charData);
	}

}
