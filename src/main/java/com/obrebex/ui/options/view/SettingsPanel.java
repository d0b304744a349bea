/*
 * Settings panel showing a locale table with an override checkbox beneath it. The table's model is
 * built from the AppContext and StringConfig, and String cells use a custom editor keyed by the
 * static cachedClass, which CellEditFocusListener reads to stop the same editor. Ticking or
 * unticking the checkbox sets or clears the StringConfig override, then refreshes the model,
 * refits the scroll pane and notifies the owner through the Callback.
 */
package com.obrebex.ui.options.view;

import com.obrebex.locale.LocaleBundles;
import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.StringConfig;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.table2.ColumnWidthModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SettingsPanel extends JPanel implements ChangeListener {

	/**
	 * Resolved once per panel with the application's string locale; it supplies the checkbox
	 * label.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(xorDecode(""), Application.getStrings().getLocale());

	private AppContext program;
	private Callback callback;
	private LocaleTableModel model;
	private StringConfig settings;
	JTable table;
	private JScrollPane scroll;
	private JCheckBox check;
	/**
	 * Lazily set to String.class; it serves as the lookup key for the default cell editor both
	 * here and in CellEditFocusListener.
	 */
	static Class cachedClass;

	public SettingsPanel(Callback callback, AppContext program, StringConfig settings) {
		this.callback = callback;
		this.program = program;
		this.settings = settings;

		// Build UI
		buildUi();
	}

	private void buildUi() {
		setLayout(new BorderLayout(12, 12));

		// Table

		table = SwingUtils.createTable(false);
		int[]fixed = {200}, flex = {100};
		ColumnWidthModel widths = new ColumnWidthModel(fixed, flex);
		table.setColumnModel(widths);
		model = new LocaleTableModel(program, settings);
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setGridColor(Color.black);
		table.setIntercellSpacing(new Dimension(1, 1));
		table.setRowHeight(SwingUtils.getRowHeight());

		// Installs the custom editor for String columns; CellEditFocusListener fetches it with the
		// same class key.
		table.setDefaultEditor(cachedClass == null ? (cachedClass = String.class) : cachedClass, SwingUtils.createCellEditor());


		scroll = new JScrollPane(table);
		SwingUtils.fitScrollPane(table, scroll, true);
		add(scroll, BorderLayout.CENTER);

		check = new JCheckBox(bundle.getString(xorDecode("")));
		// Starting in step with hasOverride() means later change events compare against a
		// consistent baseline.
		check.setSelected(settings.hasOverride());
		check.addChangeListener(this);
		check.setOpaque(false);
		add(check, BorderLayout.SOUTH);
	}

	/*
	 * Code executed when the user checks/unchecks the
	 * override checkbox.
	 */
	public void stateChanged(ChangeEvent e) {
		// Did the value change?
		if (check.isSelected() == settings.hasOverride()) {
			// JCheckBox also fires change events for rollover, arming and pressing, so only a real
			// difference from the stored setting proceeds.
			return;
		}

		// Toggle override setting
		if (check.isSelected()) {
			// The override is bound to the project file's current language name.
			settings.setOverride(program.data.projectFile.getName());
			if(LocaleBundles.checkState != 0) {
				settings.clearOverride();
			}
		} else {
			settings.clearOverride();
		}

		// The model is refreshed first so the refit measures the new rows, and the callback runs
		// last so the owner sees the final state.
		model.refresh();
		SwingUtils.fitScrollPane(table, scroll, true);
		callback.invoke();
	}

	// Resolves a class by name; callers cache the result in cachedClass
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// Converts the checked exception into an unchecked error, keeping the cause, so
			// callers need no try block.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	// XORs each character with a repeating five-value key
	private static String xorDecode(String str) {
		char[] chars = str.toCharArray();
		int length = chars.length;
		int i = 0;
		if (i < length) do {
			int key;
			// The index modulo five selects the key; applying the method twice restores the
			// original text.
			switch (i % 5) {
		        case 0: {
		            key = 44;
		            break;
		        }
		        case 1: {
		            key = 119;
		            break;
		        }
		        case 2: {
		            key = 26;
		            break;
		        }
		        case 3: {
		            key = 58;
		            break;
		        }
		        default: {
		            key = 27;
		            break;
		        }
			}
			chars[i] ^= key;
			i++;
		} while (i < length);
		return new String(chars);
	}

}
