/*
 * Stacks, top to bottom, a read-only word-wrapped help text from the resource bundle, a 12-pixel
 * gap and a single-selection table over con.data.effects.samplerSettings, with vertical glue
 * taking any spare height. The table uses IndexCellRenderer and the SwingUtils cell editor for one
 * column class loaded by name, and its columns cannot be reordered.
 */
package com.obrebex.gui.finplan.fremdkapital;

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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

public class TextTableSimplePanel extends JPanel {

	private ResourceBundle bundle;
	private AppContext context;


	public TextTableSimplePanel(AppContext con) {
		bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());

		context = con;

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		JTextArea help = new JTextArea(bundle.getString(decrypt("")));
		help.setFont(Fonts.regularFont);
		// Transparent, non-editable and borderless, the text area reads as plain wrapped text on
		// the panel background.
		help.setOpaque(false);
		help.setEditable(false);
		help.setWrapStyleWord(true);
		help.setLineWrap(true);
		help.setBorder(BorderFactory.createEmptyBorder());
		// Alignment 0 here and LEFT_ALIGNMENT on the scroll pane put both on the same left edge in
		// the BoxLayout.
		help.setAlignmentX(0);
		SwingUtils.fixHeight(help);

		help.setAlignmentX(0);
		add(help);
		add(Box.createRigidArea(new Dimension(0, 12)));


		JTable table = SwingUtils.createTable(false);
		table.setModel(con.data.effects.samplerSettings);
		table.getTableHeader().setReorderingAllowed(false);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The column class is loaded by name once through loadClass and cached in the static
		// field; the editor call on the next line reuses it, so renderer and editor share one
		// column class.
		table.setDefaultRenderer(rendererClass == null ? (rendererClass = loadClass(decrypt(""))) : rendererClass,  new IndexCellRenderer());
		table.setDefaultEditor(rendererClass == null ? (rendererClass = loadClass(decrypt(""))) : rendererClass, SwingUtils.createCellEditor());
		table.setRowHeight(SwingUtils.getRowHeight());

		JScrollPane sp = new JScrollPane(table);
		SwingUtils.fitScrollPane(table, sp, true);
		sp.setAlignmentX(LEFT_ALIGNMENT);
		add(sp);

		add(Box.createVerticalGlue());
	}

	public void refresh() {
	
	}

	static Class rendererClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps only its
	 * message, so the lookup can sit inside a conditional expression.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}

	// reverses the XOR scrambling of the stored strings
	private static String decrypt(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			int key;
			// The key is picked by index modulo 5 and XOR makes the routine its own inverse; its
			// keys differ from those of the other classes, so strings must be scrambled for this
			// class.
			switch(i % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 61;
				break;
			case 2:
				key = 40;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 99;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while(i < chars.length);
		return new String(chars);
	}

}
