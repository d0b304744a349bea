/*
 * Preferences form with three stacked titled sections: transposition spinners plus a radio pair,
 * an editable projections table with a disable checkbox, and two fade fields with a disable
 * checkbox. Each create method reads its start values from context.memory.preferences (mostly
 * getGeneralSettings()), and the matching save method writes the widget values back. save() runs
 * all three save methods, and nothing is stored before it is called. The save methods read fields
 * that only the create methods assign, and the constructor runs those create methods.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tuning.CenteredCellRenderer;
import com.obrebex.ui.tuning.ProjectionTableModel;
import com.obrebex.ui.numeric.FormattedField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableColumn;

public class PreferencesPanel extends JPanel
{
	/**
	 * Source of every initial value and target of every saved one.
	 */
	private AppContext context;
	private JSpinner transpositionFirstUpDown;
	private JSpinner transpositionSecondUpDown;
	private JRadioButton barRBOff;
	private JRadioButton idleRBOff;
	private ProjectionTableModel projectionTableModel;
	private JCheckBox projectionCBDisable;
	private FormattedField firstFadeValue;
	private FormattedField secondFadeValue;
	/**
	 * Selected means fading is off, and then both fade fields are disabled.
	 */
	private JCheckBox fadeRBOff;

	/**
	 * The 24-pixel rigid areas separate the sections, and the trailing glue absorbs extra height
	 * so the sections stay packed at the top.
	 */
	public PreferencesPanel(AppContext context)
	{
		this.context = context;

		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createMainPanel());
		add(Box.createRigidArea(new Dimension(0, 24)));
		add(createTablePanel());
		add(Box.createRigidArea(new Dimension(0, 24)));
		add(createSliderPanel());
		add(Box.createRigidArea(new Dimension(0, 24)));
		add(Box.createVerticalGlue());
	}

	private JPanel createMainPanel()
	{
		JPanel general;
		JPanel transPanel;
		JPanel formatPanel;

		general = new JPanel(new GridLayout(2, 1, 6, 6));
		general.setBorder(
			SwingUtils.createPlainTitledBorder(
				bundle.getString(decodeString(""))));

		transPanel = new JPanel(new GridLayout(0, 2, 6, 6));
		transPanel.add(new JLabel(bundle.getString(decodeString(""))));
		
		// Range 0 to 360, step 1; SpinnerNumberModel throws IllegalArgumentException if the stored
		// transposition lies outside that range.
		transpositionFirstUpDown =
			new JSpinner(
				new SpinnerNumberModel(
					context.memory.preferences.options.getGeneralSettings().getFirstTransposition(), 0, 360, 1));
		transPanel.add(transpositionFirstUpDown);
		transPanel.add(new JLabel(bundle.getString(decodeString(""))));
		
		transpositionSecondUpDown =
			new JSpinner(
				new SpinnerNumberModel(
					context.memory.preferences.options.getGeneralSettings().getSecondTransposition(), 0, 360, 1));
		transPanel.add(transpositionSecondUpDown);

		SwingUtils.limitToPreferredSize(transPanel);
		general.add(transPanel);

		formatPanel = new JPanel(new GridLayout(0, 1, 6, 6));
		
		// The ButtonGroup makes the two radios exclusive; only idleRBOff's state is saved.
		ButtonGroup buttons = new ButtonGroup();
		idleRBOff = new JRadioButton(bundle.getString(decodeString("")));
		buttons.add(idleRBOff);
		formatPanel.add(idleRBOff);
		barRBOff = new JRadioButton(bundle.getString(decodeString("")));
		buttons.add(barRBOff);

		SwingUtils.limitToPreferredSize(formatPanel);
		
		general.add(formatPanel);
		
		// formatPanel is already inside general, so adding here still places barRBOff below
		// idleRBOff.
		formatPanel.add(barRBOff);
		
		// With enabled true and AbstractTablePanel2.loopBreak true, barRBOff is selected after
		// idleRBOff and the group clears idleRBOff, so a save then writes enabled = false.
		if(context.memory.preferences.enabled)
		{
			idleRBOff.setSelected(true);
			if(AbstractTablePanel2.loopBreak)
				barRBOff.setSelected(true);
		}

		else
		{
			barRBOff.setSelected(true);
		}

		SwingUtils.fixHeight(general);
		general.setAlignmentX(Component.LEFT_ALIGNMENT);

		return general;
	}

	private void saveGeneralSettings()
	{
		// The models were built from ints, so their values are Integer and the casts hold.
		context.memory.preferences.options.getGeneralSettings().setFirstTransposition(((Integer) transpositionFirstUpDown.getValue()).intValue());
		context.memory.preferences.options.getGeneralSettings().setSecondTransposition(((Integer) transpositionSecondUpDown.getValue()).intValue());
		context.memory.preferences.enabled = idleRBOff.isSelected();
	}

	private JPanel createTablePanel()
	{
		JPanel view;

		view = new JPanel(new BorderLayout(12, 12));
		view.setBorder(
			SwingUtils.createPlainTitledBorder(
				bundle.getString(decodeString(""))));

		// The model wraps the stored projections; getValues() later reads them back for saving.
		projectionTableModel =
			new ProjectionTableModel(
				context, context.memory.preferences.options.getGeneralSettings().getProjections());

		JTable table = SwingUtils.createTable(false);
		table.setModel(projectionTableModel);
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(SwingUtils.getRowHeight());

		// On first use the renderer class is loaded by name; if the class is missing, classForName
		// throws NoClassDefFoundError.
		Class rc = (rendererClass == null) ? (rendererClass = classForName(decodeString("")))
		                                   : rendererClass;
		table.setDefaultRenderer(rc, new CenteredCellRenderer());

		// Column 1 gets the SwingUtils editor, so the model needs at least two columns.
		TableColumn column = table.getColumnModel().getColumn(1);
		column.setCellEditor(SwingUtils.getTableCellEditor());

		JScrollPane scrollPane = new JScrollPane(table);
		SwingUtils.fitScrollPane(table, scrollPane, true);
		view.add(scrollPane, decodeString(""));

		projectionCBDisable =
			new JCheckBox(bundle.getString(decodeString("")));
		// The instance initializer copies the local table into a field so the listener can reach
		// it. Selecting the box disables the table, unless loopBreak is true, which re-enables it;
		// clearing the box enables it.
		projectionCBDisable.addItemListener(new ItemListener()
			{
				private final JTable capturedTable;

				{
					capturedTable = table;
				}

				public void itemStateChanged(ItemEvent event)
				{
					if(projectionCBDisable.isSelected())
					{
						capturedTable.setEnabled(false);

						if(!AbstractTablePanel2.loopBreak)
							return;
					}

					capturedTable.setEnabled(true);
				}
			});
				
		// Set after the listener is registered, so a true value fires the listener and disables
		// the table at start. A false value fires nothing, and the table keeps its default enabled
		// state.
		projectionCBDisable.setSelected(!context.memory.preferences.options.getGeneralSettings().isProjectionEnabled());
		
		view.add(projectionCBDisable, decodeString(""));
		SwingUtils.limitToPreferredSize(view);
		view.setAlignmentX(Component.LEFT_ALIGNMENT);

		return view;
	}

	private void saveTableSettings()
	{
		// Writes the inverse of the checkbox, and stores the table values even while the table is
		// disabled.
		context.memory.preferences.options.getGeneralSettings().setProjectionEnabled(!projectionCBDisable.isSelected());
		context.memory.preferences.options.getGeneralSettings().setProjections(projectionTableModel.getValues());
	}

	private JPanel createSliderPanel()
	{
		JPanel sliderInputPanel;
		JPanel wholePanel;

		wholePanel = new JPanel(new BorderLayout(12, 12));
		wholePanel.setBorder(SwingUtils.createPlainTitledBorder(bundle.getString(decodeString(""))));
		
		sliderInputPanel = new JPanel(new BorderLayout(6, 6));

		JPanel jp = new JPanel(new GridLayout(0, 2, 6, 6));
		jp.add(new JLabel(bundle.getString(decodeString(""))));
		firstFadeValue =
			new FormattedField();

		// Fades are stored as factors and shown as percentages above 1.0: a factor of 1.25 shows
		// as 25.0.
		firstFadeValue.setValue((context.memory.preferences.options.getGeneralSettings().getFirstFade() - 1.0) * 100.0);
		jp.add(firstFadeValue);

		jp.add(new JLabel(bundle.getString(decodeString(""))));
		secondFadeValue =
			new FormattedField();

		secondFadeValue.setValue((context.memory.preferences.options.getGeneralSettings().getSecondFade() - 1.0) * 100.0);
		jp.add(secondFadeValue);
		SwingUtils.fixHeight(jp);
		sliderInputPanel.add(jp, decodeString(""));
		
		fadeRBOff = new JCheckBox(bundle.getString(decodeString("")));
		fadeRBOff.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent event)
				{
					firstFadeValue.setEnabled(!fadeRBOff.isSelected());
					secondFadeValue.setEnabled(!fadeRBOff.isSelected());
				}
			});
		
		// Registered before this call, so an initially selected box fires the listener and
		// disables both fields.
		fadeRBOff.setSelected(!context.memory.preferences.options.getGeneralSettings().isFadeEnabled());
		
		sliderInputPanel.add(fadeRBOff, decodeString(""));
		
		wholePanel.add(sliderInputPanel, decodeString(""));
		SwingUtils.limitToPreferredSize(wholePanel);
		wholePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		return wholePanel;
	}

	/**
	 * Reverses the display conversion, so 25.0 becomes 25/100 + 1 = 1.25; the fields are saved
	 * even while disabled.
	 */
	private void saveSliderSettings()
	{
		context.memory.preferences.options.getGeneralSettings().setFadeEnabled(!fadeRBOff.isSelected());
		context.memory.preferences.options.getGeneralSettings().setFirstFade(firstFadeValue.getValue() / 100.0 + 1.0);
		context.memory.preferences.options.getGeneralSettings().setSecondFade(secondFadeValue.getValue() / 100.0 + 1.0);
	}

	public void save()
	{
		saveGeneralSettings();
		saveTableSettings();
		saveSliderSettings();
	}

	/**
	 * Passes on the ClassNotFoundException's message but not the exception itself as cause.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}

		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Separate from AbstractTablePanel's field of the same name; set the first time
	 * createTablePanel runs.
	 */
	static Class rendererClass;
	/**
	 * Field initializers run before the constructor body, so bundle is ready when the create
	 * methods call getString.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale()); // Language

	/**
	 * Same repeating five-value XOR scheme as in AbstractTablePanel, with a different key.
	 */
	private static String decodeString(String encodedString)
	{
		char[] chars = encodedString.toCharArray();
		int len = chars.length;
		int i = 0;

		if (i < len) do
		{
			chars[i] ^= ((i % 5 == 0) ? 2 :
			            ((i % 5 == 1) ? 20 :
			            ((i % 5 == 2) ? 77 :
			            ((i % 5 == 3) ? 10 : 34))));
			i++;
		}
		while(i < len);

		return new String(chars);
	}
}
