/*
 * Builds a vertical settings panel around the mixer store of the shared application context. It
 * shows a wrapped, read-only message from a locale-specific resource bundle, a single-selection
 * table that uses the store as its model, and a check box bound to the store's percent mode. Every
 * edit goes straight into the store, so applyChanges has nothing left to commit.
 */
package com.obrebex.ui.panels;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.grid.table.IndexCellRenderer;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NoticePanel extends JPanel {

	private final AppContext owner;
	private ResourceBundle bundle;
	private JCheckBox checkBox;
	/**
	 * Shared by every instance. The first constructor sets it to String.class, and both the
	 * renderer and the editor are registered for that class.
	 */
	static Class<?> cellType;
	/**
	 * Public static counter that InfoTablePanel's constructor reads. Nothing in this class writes
	 * to it.
	 */
	public static int launchCount;
	
	public NoticePanel(final AppContext owner) {
		this.owner = owner;
		bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// The bundle text is shown as it is, without MessageFormat, so any braces in it appear
		// literally.
		String text = bundle.getString(decode(""));
		JTextArea label = new JTextArea(text);
		label.setFont(Fonts.regularFont);
		label.setOpaque(false);
		label.setEditable(false);
		label.setWrapStyleWord(true);
		label.setLineWrap(true);
		label.setBorder(BorderFactory.createEmptyBorder());
		label.setAlignmentX(0);
		SwingUtils.fixHeight(label);
		
		label.setAlignmentX(0);
		panel.add(label);
		
		panel.add(Box.createRigidArea(new Dimension(0, 6)));
		
		JTable table = SwingUtils.createTable(false);
		table.setModel(owner.data.effects.mixerStore);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Only the first evaluation finds null. The editor on the next line is keyed to the same
		// class as this renderer.
		table.setDefaultRenderer(cellType == null ? (cellType = String.class) : cellType, new IndexCellRenderer());
		table.setDefaultEditor(cellType == null ? (cellType = String.class) : cellType, SwingUtils.createCellEditor());
		table.setRowHeight(SwingUtils.getRowHeight());
		
		JScrollPane scrollPane = new JScrollPane(table);
		SwingUtils.fitScrollPane(table, scrollPane, true);
		scrollPane.setAlignmentX(0);
		panel.add(scrollPane);
		
		panel.add(Box.createRigidArea(new Dimension(0, 6)));
		
		// The box starts from the store's percent mode, and the listener copies every change back.
		this.checkBox = new JCheckBox(bundle.getString(decode("")), owner.data.effects.mixerStore.isPercentMode());
		checkBox.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// ChangeListener also fires on rollover and press, so setPercentMode can be called
				// repeatedly with an unchanged value.
				owner.data.effects.mixerStore.setPercentMode(checkBox.isSelected());
			}
		});
		checkBox.setFont(Fonts.regularFont);
		SwingUtils.fixHeight(checkBox);
		checkBox.setAlignmentX(0);
		panel.add(checkBox);
		
		panel.add(Box.createVerticalGlue());
		SwingUtils.fixHeight(panel);
		panel.setAlignmentX(0);
		this.add(panel);
		// Glue below the content panel absorbs extra height, which keeps the controls at the top.
		this.add(Box.createVerticalGlue());
	}

	/**
	 * Always reports success, because the table and the check box have already written each change
	 * into the store.
	 */
	public boolean applyChanges() {
		return true;
	}

	/**
	 * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
	 * original exception as its cause.
	 */
	static Class<?> classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Restores an XOR-masked string literal.
	private static String decode(String s) {
		// Each char is XORed with one of five keys chosen by its index modulo 5. Applying the
		// routine twice returns the input unchanged.
		char[] chars = s.toCharArray();
		int i = 0;
		// The guard skips the do-while body for a zero-length array, so an empty input returns an
		// empty string.
		if (i < chars.length) do {
			int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 56;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 69;
					break;
				default:
					key = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}

}
