/*
 * Toolbar that shows a label and a combo box of four mode names from a resource bundle, and keeps
 * the engine store's selected index in step with the combo box. The combo box starts at the
 * store's current index. When the user picks another entry, the store is updated and the host view
 * is reset.
 */
package com.obrebex.table.model;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class ModeToolBar extends JToolBar implements ItemListener {

	/**
	 * Declared before modeNames because instance fields are initialized in text order; modeNames
	 * reads this bundle and would find it null if the order were swapped.
	 */
	ResourceBundle strings = ResourceBundle.getBundle(xorString(""), Application.getStrings().getLocale());
	private AppContext owner;
	private JComboBox modeBox;
	/**
	 * A name's position in this array is the index written to the store, so reordering the names
	 * changes which index each label selects.
	 */
	private String[] modeNames = {
			strings.getString(xorString("")), strings.getString(xorString("")),
			strings.getString(xorString("")), strings.getString(xorString(""))
	};

	public ModeToolBar(AppContext app) {
		super();
		int revision = BaseTableModel.revision;
		setRollover(true);
		setFloatable(false);
		owner = app;
		addSeparator();
		
		add(new JLabel(strings.getString(xorString(""))));
		add(Box.createRigidArea(new Dimension(6, 0)));
		modeBox = new JComboBox(modeNames);
		// The selection is set before the listener is attached, so this initial selection neither
		// writes back to the store nor resets the view.
		modeBox.setSelectedIndex(owner.data.effects.engineStore.getSelectedIndex());
		modeBox.addItemListener(this);
		add(modeBox);
		if (revision != 0)
			AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Picking a new entry fires a DESELECTED and a SELECTED event, and both see the new index;
		// the first updates the store, the second returns here, so the view resets only once.
		if (modeBox.getSelectedIndex() == owner.data.effects.engineStore.getSelectedIndex())
			return;
		
		owner.data.effects.engineStore.setSelectedIndex(modeBox.getSelectedIndex());
		owner.getHost().resetView();
	}
	
	// Decodes an obfuscated string literal by XOR with a five-character key
	private static String xorString(String string) {
		char[] array = string.toCharArray();
		int j = 0;
		if (j < array.length) do {
			char c = array[j];
			char c2 = '0';
			switch (j % 5) {
			case 0:
				c2 = '\u0012';
				break;
			case 1:
				c2 = 'r';
				break;
			case 2:
				c2 = 'a';
				break;
			case 3:
				c2 = '$';
				break;
			case 4:
				c2 = 'e';
				break;
			}
			array[j] = (char)(c ^ c2);
			j++;
		} while (j < array.length);
		return new String(array);
	}

}
