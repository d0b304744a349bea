/*
 * Keeps a vertical stack of buttons, one per pending DialogInfo, and rebuilds the whole stack
 * whenever an entry is added or removed. addItem and removeItem both first drop any entry with the
 * same id through removeEntry, then clear the panel and call refresh. refresh adds buttons from
 * the newest entry back to the oldest and lays out the host window again. Each button stores its
 * list index as its action command, and clicking it opens a WarningDialog for that entry or brings
 * the existing one to the front.
 */
package com.obrebex.gui.dialog;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class DialogButtonPanel extends JPanel {
	/**
	 * Tooltip text is read from this bundle, which is loaded per instance in the locale of the
	 * application's strings.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
    private final AppContext owner;
    private Vector items;

    public DialogButtonPanel(AppContext owner) {
	int flag = DialogInfo.flowFlag;

	this.owner = owner;

	// One column with any number of rows and 5-pixel gaps, so every button gets the same height.
	this.setLayout(new GridLayout(0, 1, 5, 5));

	// Starts with room for 5 entries and grows by one slot at a time.
	items = new Vector(5, 1);

	// flowFlag is static, so raising it here changes how refresh and removeEntry loop in every
	// panel.
	if (AppContext.debugEnabled)
	{
	    flag++;
	    DialogInfo.flowFlag = flag;
	}

	};

    /**
     * Replaces any entry with the same id and registers the id with trackList. The entry is listed
     * only if trackList reports it checked, so an id unchecked from a WarningDialog is registered
     * but gets no button.
     */
    public void addItem(DialogInfo info)
    {
	removeEntry(info.id);
	owner.data.trackList.addItem(info.id);

	if (owner.data.trackList.isChecked(info.id) != false)
	{
	    items.add(info);
	}

	// Buttons are rebuilt from scratch because their action commands are list indexes, and those
	// shift after any removal.
	this.removeAll();
	this.refresh();

	};

    private void refresh()
    {
	// With flowFlag zero every entry gets a button, for example indexes 2, 1, 0 for three entries.
	// Otherwise the loop stops after index size-1, the most recently added entry.
	int flag = DialogInfo.flowFlag;

	// newest entries first
	for (int i = items.size() - 1; i >= 0; i--)
	{
	    addButton(i);

	    if (flag != 0)
	    {
		break;
	    }
	}

	// The 5-pixel empty border is set only when there are buttons and flowFlag is zero.
	this.setBorder((items.size() != 0 && flag == 0) ? BorderFactory.createEmptyBorder(5, 5, 5, 5) : null);

	// Invalidates and lays out this panel, the host and its centerPanel, so the window shows the
	// new button count.
	this.invalidate();
	owner.getHost().centerPanel.invalidate();
	owner.getHost().invalidate();
	owner.getHost().centerPanel.doLayout();
	owner.getHost().centerPanel.updateUI();
	owner.getHost().doLayout();

	};

    /**
     * The index nr becomes the action command, and the listener parses it back to find the entry.
     */
    private void addButton(int nr)
    {
	DialogInfo i = (DialogInfo)(items.elementAt(nr));

	JButton node = new JButton(i.title, IconCache.getIcon(decryptString("")));
	node.setToolTipText(bundle.getString(decryptString("")));
	node.setActionCommand(Integer.toString(nr));
	// 2 is SwingConstants.LEFT, so the icon and title sit at the left edge.
	node.setHorizontalAlignment(2);
	node.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
    					int nr = Integer.parseInt(event.getActionCommand());
    					DialogInfo i = (DialogInfo)(getItems(DialogButtonPanel.this).elementAt(nr));

			// Each entry's dialog is created once and kept in info.dialog, so later clicks focus
			// that dialog instead of opening a second one.
			if ((i.dialog == null) != false)
		    	{
    						i.dialog = new WarningDialog(getOwner(DialogButtonPanel.this), i);
    					}
		    	else
		    	{
    						i.dialog.requestFocus();
    						i.dialog.toFront();
    					}

					};
	    });

	this.add(node);

	};

    public void removeItem(String id)
    {
	removeEntry(id);
	this.removeAll();
	this.refresh();

	};

    /**
     * With flowFlag zero, removes the first entry whose id equals info and stops. With flowFlag
     * nonzero, it checks only index 0 before breaking.
     */
    private void removeEntry(String info)
    {
	int flag = DialogInfo.flowFlag;

	int i = 0;

	while (i < items.size())
	{
	    if ((((DialogInfo)(items.elementAt(i))).id.equals(info)) != false)
	    {
		items.removeElementAt(i);
		if ((flag == 0) != false)
		{
		    break;
		}
	    }

	    i++;

	    if ((flag != 0) != false)
	    {
		break;
	    }
	}

	};

    /**
     * Preferred and maximum size both equal the minimum size, so the layout never stretches the
     * panel beyond what its buttons need.
     */
    public Dimension getPreferredSize()
    {
	return getMinimumSize();
    };

    public Dimension getMaximumSize()
    {
	return getMinimumSize();
    };

    /**
     * Package-level accessors that let the anonymous listener in addButton reach the list and the
     * owner.
     */
    static Vector getItems(DialogButtonPanel panel)
    {
	return panel.items;
    };

    static AppContext getOwner(DialogButtonPanel panel)
    {
	return panel.owner;
    };

    // Undoes the XOR obfuscation of string constants
    private static String decryptString(String string)
    {
        // The key cycles through five values by index mod 5. XOR is its own inverse, so applying
        // this twice returns the input, and an empty string comes back empty.
        char[] array1 = string.toCharArray();

        for (int i = 0; i < array1.length; i++)
        {
            int newChar;

            // For example, index 7 gives 7 % 5 = 2, so that char is XORed with 124.
            switch (i % 5)
            {
                case 0:
                    newChar = 47;
                    break;
                case 1:
                    newChar = 16;
                    break;
                case 2:
                    newChar = 124;
                    break;
                case 3:
                    newChar = 23;
                    break;
                default:
                    newChar = 115;
                    break;
            }

            array1[i] = (char)(array1[i] ^ newChar);
        }

        return new String(array1);
    }
}
