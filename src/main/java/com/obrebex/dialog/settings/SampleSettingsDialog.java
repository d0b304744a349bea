/*
 * Runs a modal dialog that edits a TimingCorrection. The static entry points build the dialog,
 * block on show(), read back the result, warn about a limit delta and dispose of the dialog. The
 * constructor makes a fresh working copy, builds the tabs, and then loadControls pushes the given
 * settings into the widgets. itemStateChanged and onTextChanged keep control enablement and the
 * paired limit fields consistent. The OK command, or a switch to the last tab, runs validateInput
 * and then saveControls to write widget state back into the working copy, while a confirmed cancel
 * or window close hands back the original object instead.
 */
package com.obrebex.dialog.settings;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.mixer.table.Row;
import com.obrebex.mixer.table.TimingCorrection;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.numeric.DoubleField;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.text.TextChangeListener;
import com.obrebex.ui.view.tree.table.TreeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The controls that these handlers use but that are not declared here, such as mainCheckBox, the
 * radio buttons, selectors, spinners, slider and tabbedPane, are inherited from SettingsDialog.
 */
public class SampleSettingsDialog extends SettingsDialog implements ActionListener, ItemListener, TextChangeListener, ChangeListener {

	/**
	 * Working copy that saveControls writes into; revertChanges replaces it with originalSettings,
	 * so it can end up null after a cancelled edit().
	 */
	private TimingCorrection editedSettings;
	private BaseTextField nameField;
	private JComboBox modeCombo;
	private DoubleField valueKnob;
	private JButton okButton;
	private TreeTable sampleTable;
	/**
	 * Null when a new correction is being created, and loadControls uses that null to choose
	 * defaults instead of copying values.
	 */
	private TimingCorrection originalSettings;
	/**
	 * Set to String.class the first time createTablePanel runs and shared by every later dialog
	 * instance.
	 */
	static Class cellRendererClass;

	/**
	 * Because the dialog is modal, show() returns only after OK or a confirmed cancel hides it;
	 * with no original settings, a cancel returns null.
	 */
	static public TimingCorrection edit(AppContext owner) {
		SampleSettingsDialog timingCorrectionDialog = new SampleSettingsDialog(owner, null);
		timingCorrectionDialog.show();
		TimingCorrection editedSettings = timingCorrectionDialog.getEditedSettings();
		showLimitWarning(owner, editedSettings);
		timingCorrectionDialog.dispose();
		return editedSettings;
	}

	/**
	 * Same flow as edit, but preloaded from settings; a confirmed cancel returns that very object
	 * rather than a copy.
	 */
	static public TimingCorrection editSettings(AppContext owner,
			TimingCorrection settings) {
		SampleSettingsDialog timingCorrectionDialog = new SampleSettingsDialog(owner, settings);
		timingCorrectionDialog.show();
		TimingCorrection editedSettings = timingCorrectionDialog.getEditedSettings();
		showLimitWarning(owner, editedSettings);
		timingCorrectionDialog.dispose();
		return editedSettings;
	}

	/**
	 * Warns only when lastDelta is nonzero and useFlag is still false; the arguments are the
	 * target, the target minus the delta and the delta, for example target 10 and delta 2 give 10,
	 * 8 and 2, each passed through formatValue.
	 */
	static private void showLimitWarning(final AppContext owner, final TimingCorrection settings) {
		if (settings == null)
			return;

		if (settings.lastDelta != 0.0 && !settings.useFlag) {
			final ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
			Object[] args = {
					owner.data.midiConfig.formatValue(settings.targetValue),
					owner.data.midiConfig.formatValue(settings.targetValue-settings.lastDelta),
					owner.data.midiConfig.formatValue(settings.lastDelta)
			};
			JOptionPane.showMessageDialog(null, MessageFormat.format(
					bundle.getString(decryptString("")), args),
				bundle.getString(decryptString("")), JOptionPane.INFORMATION_MESSAGE);
			// Marking the object means later calls with the same settings skip the message, so the
			// warning appears once per object.
			settings.useFlag = true;
		}
	}

	private SampleSettingsDialog(AppContext owner,
			TimingCorrection settings) {
		// The true flag makes the dialog modal, which is what lets the static methods read the
		// result right after show(); the empty title is replaced on the next line.
		super(owner.getHost(), "", true);
		boolean isSwapped = swapped;
		this.setTitle(bundle.getString(decryptString("")));
		this.owner = owner;
		originalSettings = settings;
		// Only the step arrays and useFlag are copied directly; every other field reaches the
		// working copy through the controls, via loadControls and later saveControls.
		editedSettings = new TimingCorrection(owner);

		if (settings != null) {
			// The loop is bounded by the working copy's array length, so the original arrays must
			// be at least that long.
			for (int i = 0; i < editedSettings.stepValues.length; i++) {
				editedSettings.stepValues[i] = originalSettings.stepValues[i];
				editedSettings.stepFlags[i] = originalSettings.stepFlags[i];
				if (isSwapped)
					return;
				if (isSwapped)
					break;
			}
			editedSettings.useFlag = originalSettings.useFlag;
		}

		// Widgets must exist before loadControls sets them, and pack must run before centring so
		// that getSize returns the real size.
		buildLayout();
		loadControls();
		pack();
		// Centres the dialog on screen; for example, a 1920-pixel-wide screen and a 600-pixel
		// dialog give x = (1920 - 600) / 2 = 660.
		this.setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,
				 (getToolkit().getScreenSize().height - getSize().height) / 2);
		// Closing the window does nothing by itself, so the close is routed through revertChanges,
		// and if the user declines the confirmation the dialog stays open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				revertChanges();
			}
		});
	}

	/**
	 * The table tab is added after every tab from initTabs, so it is the last tab, which
	 * stateChanged detects; the change listener is attached only after all tabs exist, so the
	 * selection change caused by adding the first tab does not run saveControls on controls that
	 * have not been loaded yet.
	 */
	private void buildLayout() {
		JPanel mainPanel = new JPanel(new BorderLayout(17, 17));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		setContentPane(mainPanel);
		tabbedPane = new JTabbedPane();
		initTabs();
		tabbedPane.addTab(bundle.getString(decryptString("")), createTablePanel());
		tabbedPane.addChangeListener(this);
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * The five-column grid is padded with blank labels so that Cancel and OK sit in the rightmost
	 * cells; OK is made the default button, so Enter triggers it.
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new GridLayout(1, 5, 5, 5));
		for (int i = 0; i < 3; i++) {
			panel.add(new JLabel(""));
			if (swapped)
				break;
		}
		JButton cancelButton = new JButton(bundle.getString(decryptString("")), IconCache.getIcon(decryptString("")));
		// actionPerformed tells the two buttons apart only by these action commands.
		cancelButton.setActionCommand(decryptString(""));
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
		okButton = new JButton(bundle.getString(decryptString("")), IconCache.getIcon(decryptString("")));
		okButton.setActionCommand(decryptString(""));
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		panel.add(okButton);
		return panel;
	}

	private JPanel createTablePanel() {
		JPanel panel = new JPanel(new BorderLayout(24, 24));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// The table shows the working copy's tree model, which stateChanged rebuilds from the
		// current controls whenever this tab is opened.
		sampleTable = new TreeTable(editedSettings.getTreeModel());
		sampleTable.setRowHeight(SwingUtils.getRowHeight());
		if (cellRendererClass == null)
			cellRendererClass = String.class;
		// Right-aligns every cell in any column whose class is cellRendererClass.
		sampleTable.setDefaultRenderer(cellRendererClass,
				new DefaultTableCellRenderer() {
					public Component getTableCellRendererComponent(JTable table,
																   Object value,
																   boolean isSelected,
																   boolean hasFocus,
																   int row,
																   int column) {
						Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						if (c instanceof JLabel) {
							((JLabel)c).setHorizontalAlignment(JLabel.RIGHT);
						}
						return c;
					}
				}
				);
		panel.add(new JScrollPane(sampleTable), BorderLayout.CENTER);
		// Two blank labels fill the left half so that the expand and collapse buttons sit on the
		// right.
		JPanel tableButtonPanel = new JPanel(new GridLayout(1, 4, 12, 12));
		tableButtonPanel.add(new JLabel(""));
		tableButtonPanel.add(new JLabel(""));
		JButton expandButton = new JButton(bundle.getString(decryptString("")));
		expandButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sampleTable.expandAll();
			}
		});
		expandButton.setToolTipText(bundle.getString(decryptString("")));
		tableButtonPanel.add(expandButton);
		JButton shrinkButton = new JButton(bundle.getString(decryptString("")));
		shrinkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sampleTable.collapseAll();
			}
		});
		shrinkButton.setToolTipText(bundle.getString(decryptString("")));
		tableButtonPanel.add(shrinkButton);
		panel.add(tableButtonPanel, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * The general panel becomes the first tab; buildTableTab receives the working copy's own step
	 * arrays, not copies of them.
	 */
	private void initTabs() {
		tabbedPane.addTab(bundle.getString(decryptString("")), createGeneralPanel());
		buildFirstTab();
		buildSecondTab();
		buildTableTab(editedSettings.stepValues, editedSettings.stepFlags);
	}

	/**
	 * The left column holds explanatory labels and the centre column holds the name field, the
	 * mode combo filled from Row.LABELS and the value field; the vertical glue below takes up any
	 * extra height.
	 */
	private JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel();
		generalPanel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
		generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.Y_AXIS));
		JPanel topPanel = new JPanel(new BorderLayout(12, 12));
		JPanel infoPanel = new JPanel(new GridLayout(5, 1, 12, 12));
		JLabel helpLabel = new JLabel(bundle.getString(decryptString("")));
		helpLabel.setFont(Fonts.regularFont);
		infoPanel.add(helpLabel);
		infoPanel.add(new JLabel());
		// The first long tempo title is substituted as the {0} placeholder of the mode help text.
		String[] timeValues = {owner.data.tempo.longTitles[0]};
		JLabel modeHelpLabel = new JLabel(MessageFormat.format(bundle.getString(decryptString("")), timeValues));
		modeHelpLabel.setFont(Fonts.regularFont);
		infoPanel.add(modeHelpLabel);
		topPanel.add(infoPanel, BorderLayout.WEST);
		JPanel formPanel = new JPanel(new GridLayout(5, 1, 12, 12));
		JPanel p4 = new JPanel(new GridLayout(1, 3, 12, 12));
		nameField = new BaseTextField();
		nameField.setToolTipText(bundle.getString(decryptString("")));
		p4.add(nameField);
		JLabel modeLabel = new JLabel(bundle.getString(decryptString("")));
		modeLabel.setFont(Fonts.regularFont);
		modeLabel.setHorizontalAlignment(JLabel.RIGHT);
		p4.add(modeLabel);
		modeCombo = new JComboBox(Row.LABELS);
		modeCombo.setToolTipText(bundle.getString(decryptString("")));
		p4.add(modeCombo);
		formPanel.add(p4);
		formPanel.add(new JLabel());
		valueKnob = new DoubleField(owner);
		valueKnob.setToolTipText(bundle.getString(decryptString("")));
		valueKnob.addListener(this);
		formPanel.add(valueKnob);
		topPanel.add(formPanel, BorderLayout.CENTER);
		SwingUtils.fixHeight(topPanel);
		topPanel.setAlignmentX(LEFT_ALIGNMENT);
		generalPanel.add(topPanel);
		generalPanel.add(Box.createVerticalGlue());
		return generalPanel;
	}

	/**
	 * Each check box is set to the opposite value and then to the wanted one, so an ItemEvent
	 * always fires and itemStateChanged applies the dependent enablement even when the final value
	 * equals the check box's initial state.
	 */
	private void loadControls() {
		boolean isSwapped = swapped;

		if (originalSettings == null) {
			mainCheckBox.setSelected(true);
			mainCheckBox.setSelected(false);
			firstRadioButton.setSelected(true);
			// For new settings the list starts on its third entry.
			firstCombo.setSelectedIndex(2);
			secondCheckBox.setSelected(true);
			secondCheckBox.setSelected(false);
			fourthRadioButton.setSelected(true);
			fifthRadioButton.setSelected(true);
			topRadioButton.setSelected(true);
			tableCheckBox.setSelected(true);
			tableCheckBox.setSelected(false);
		}
		else {
			// general tab
			nameField.setText(originalSettings.title);
			// The combo index is taken as stored, so barIndex must lie within Row.LABELS.
			modeCombo.setSelectedIndex(originalSettings.barIndex);
			valueKnob.setValue(originalSettings.totalValue);

			mainCheckBox.setSelected(!originalSettings.useFirstRule);
			mainCheckBox.setSelected(originalSettings.useFirstRule);
			firstRadioButton.setSelected(originalSettings.useRateMode);
			firstSelector.setValue(originalSettings.fixedAmount);
			firstSlider.setValue(originalSettings.rate);
			firstCombo.setSelectedIndex(originalSettings.selectedList);

			secondCheckBox.setSelected(!originalSettings.enabled);
			secondCheckBox.setSelected(originalSettings.enabled);
			fourthRadioButton.setSelected(originalSettings.applyToTarget);

			// Only the control group matching applyToTarget is loaded; the other group keeps its
			// built-in values.
			if (originalSettings.applyToTarget) {
				thirdCombo.setSelectedIndex(originalSettings.targetStep);
				secondSpinner.setYear(originalSettings.targetBar);
				fifthRadioButton.setSelected(originalSettings.useTargetValue);

				if (!originalSettings.useTargetValue) {
					secondSelector.setValue(originalSettings.targetValue);
					if (isSwapped) {
						secondCombo.setSelectedIndex(originalSettings.targetStep);
						firstSpinner.setYear(originalSettings.targetBar);
					}
				}
			}
			else {
				secondCombo.setSelectedIndex(originalSettings.targetStep);
				firstSpinner.setYear(originalSettings.targetBar);
			}

			// Either the fixed limit and its count or the percentage slider is loaded, according
			// to useFixedLimit.
			topRadioButton.setSelected(originalSettings.useFixedLimit);
			if (originalSettings.useFixedLimit) {
				linkSelector.setValue(originalSettings.fixedLimit);
				valueField.setText(Integer.toString(originalSettings.limitType));
				if (isSwapped)
					slider.setValue(originalSettings.limitPercent);
			}
			else {
				slider.setValue(originalSettings.limitPercent);
			}

			tableCheckBox.setSelected(!originalSettings.useStepValues);
			tableCheckBox.setSelected(originalSettings.useStepValues);
		}
	}

	/**
	 * Asks for confirmation; on yes the working copy is dropped in favour of the original,
	 * including anything already saved by a tab switch, and hide lets show() return in the caller;
	 * on no nothing changes.
	 */
	private void revertChanges() {
		String text = bundle.getString(decryptString(""));
		String text2 = bundle.getString(decryptString(""));
		if (SwingUtils.confirm(this, text, text2)) {
			editedSettings = originalSettings;
			hide();
		}
	}

	/**
	 * The first command is the cancel path and the second is the OK path; validateInput's result
	 * is ignored because it always returns true.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		String command = actionEvent.getActionCommand();
		if (command.equals(decryptString(""))) {
			revertChanges();
			return;
		}
		if (command.equals(decryptString(""))) {
			validateInput();
			saveControls();
			hide();
		}
	}

	/**
	 * Each click in a radio group fires a DESELECTED and a SELECTED event, and the handlers read
	 * the current isSelected state, so handling only the selection event is enough.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() instanceof JRadioButton &&
			event.getStateChange() == ItemEvent.DESELECTED)
			return;

		// The first rule's check box gates its controls, and the selector or the slider is enabled
		// according to which radio button is chosen.
		if (event.getSource() == mainCheckBox) {
			boolean useFirstRule = mainCheckBox.isSelected();
			firstRadioButton.setEnabled(useFirstRule);
			firstSelector.setEnabled(useFirstRule && firstRadioButton.isSelected());
			secondRadioButton.setEnabled(useFirstRule);
			firstSlider.setEnabled(useFirstRule && secondRadioButton.isSelected());
			firstCombo.setEnabled(useFirstRule);
			return;
		}
		if (event.getSource() == firstRadioButton ||
			event.getSource() == secondRadioButton) {
			boolean useFirstRule = mainCheckBox.isSelected();
			firstSelector.setEnabled(useFirstRule && firstRadioButton.isSelected());
			firstSlider.setEnabled(useFirstRule && secondRadioButton.isSelected());
			return;
		}
		// The second rule enables either the third-radio controls or the fourth-radio controls,
		// and secondSelector needs both the fourth and sixth radio buttons as well as the check
		// box.
		if (event.getSource() == secondCheckBox) {
			boolean useSecondRule = secondCheckBox.isSelected();
			thirdRadioButton.setEnabled(useSecondRule);
			secondCombo.setEnabled(useSecondRule && thirdRadioButton.isSelected());
			firstSpinner.setEnabled(useSecondRule && thirdRadioButton.isSelected());
			fourthRadioButton.setEnabled(useSecondRule);
			thirdCombo.setEnabled(useSecondRule && fourthRadioButton.isSelected());
			secondSpinner.setEnabled(useSecondRule && fourthRadioButton.isSelected());
			fifthRadioButton.setEnabled(useSecondRule && fourthRadioButton.isSelected());
			sixthRadioButton.setEnabled(useSecondRule && fourthRadioButton.isSelected());
			secondSelector.setEnabled(useSecondRule && fourthRadioButton.isSelected() && sixthRadioButton.isSelected());
		}
		if (event.getSource() == thirdRadioButton ||
			event.getSource() == fourthRadioButton) {
			boolean useSecondRule = secondCheckBox.isSelected();
			secondCombo.setEnabled(useSecondRule && thirdRadioButton.isSelected());
			firstSpinner.setEnabled(useSecondRule && thirdRadioButton.isSelected());
			thirdCombo.setEnabled(useSecondRule && fourthRadioButton.isSelected());
			secondSpinner.setEnabled(useSecondRule && fourthRadioButton.isSelected());
			fifthRadioButton.setEnabled(useSecondRule && fourthRadioButton.isSelected());
			sixthRadioButton.setEnabled(useSecondRule && fourthRadioButton.isSelected());
			secondSelector.setEnabled(useSecondRule && fourthRadioButton.isSelected() && sixthRadioButton.isSelected());
		}
		if (event.getSource() == fifthRadioButton ||
			event.getSource() == sixthRadioButton) {
			boolean useSecondRule = secondCheckBox.isSelected();
			secondSelector.setEnabled(useSecondRule && fourthRadioButton.isSelected() && sixthRadioButton.isSelected());
		}
		// The fixed limit, shown as a value and a count, and the percentage slider are mutually
		// exclusive and are not gated by any check box.
		if (event.getSource() == topRadioButton ||
			event.getSource() == bottomRadioButton) {
			linkSelector.setEnabled(topRadioButton.isSelected());
			valueField.setEnabled(topRadioButton.isSelected());
			slider.setEnabled(bottomRadioButton.isSelected());
		}
	}

	/**
	 * Keeps linkSelector and valueField paired through the general total: the count is ceil(total
	 * / link), so total 10 and link 3 give ceil(3.33) = 4, and the reverse gives link = total /
	 * count, so 10 / 4 = 2.5.
	 */
	public void onTextChanged(BaseTextField textField) {
		if (textField == linkSelector) {
			double total = valueKnob.getValue();
			double link = linkSelector.getValue();
			// A zero link or total leaves the count untouched rather than dividing by zero.
			if (link == 0.0 || total == 0.0)
				return;
			int times = (int)Math.ceil(total / link);
			valueField.setText(Integer.toString(times));
		}
		if (textField == valueField) {
			double total = valueKnob.getValue();
			if (valueField.getText().trim().equals(""))
				return;
			// Text that is not an integer makes Integer.parseInt throw NumberFormatException here.
			int numChanges = Integer.parseInt(valueField.getText().trim());
			if (numChanges == 0)
				return;
			linkSelector.setValue(total / numChanges);
		}
	}

	/**
	 * Acts only when the last tab, the table, becomes selected: it stores the controls into the
	 * working copy and rebuilds its tree so that the table reflects them; leaving the tab does
	 * nothing.
	 */
	public void stateChanged(ChangeEvent event) {
		if (tabbedPane.getSelectedIndex() == tabbedPane.getComponentCount() - 1) { // table panel
			validateInput();
			saveControls();
			editedSettings.reset();
			editedSettings.buildTree();
			sampleTable.expandAll();
		}
	}

	/**
	 * Fills a blank name with a default from the bundle, and a blank count with "0" when the fixed
	 * limit is chosen, so that saveControls can parse it; it always returns true.
	 */
	private boolean validateInput() {
		if (nameField.getText().trim().equals(""))
			nameField.setText(bundle.getString(decryptString("")));

		if (topRadioButton.isSelected() && valueField.getText().trim().equals(""))
			valueField.setText("0");

		return true;
	}

	/**
	 * Only the fields of the branches chosen in the controls are written; fields of unchosen
	 * branches keep their previous values in the working copy, and reset runs last.
	 */
	private void saveControls() {
		boolean isSwapped = swapped;

		// general tab
		editedSettings.title = nameField.getText();
		editedSettings.barIndex = modeCombo.getSelectedIndex();
		editedSettings.totalValue = valueKnob.getValue();

		editedSettings.useFirstRule = mainCheckBox.isSelected();
		if (editedSettings.useFirstRule) {
			editedSettings.useRateMode = firstRadioButton.isSelected();
			if (editedSettings.useRateMode) {
				editedSettings.fixedAmount = firstSelector.getValue();
				if (isSwapped)
					editedSettings.rate = firstSlider.getValue();
			}
			else {
				editedSettings.rate = firstSlider.getValue();
			}
			editedSettings.selectedList = firstCombo.getSelectedIndex();
		}

		editedSettings.enabled = secondCheckBox.isSelected();
		if (editedSettings.enabled) {
			editedSettings.applyToTarget = fourthRadioButton.isSelected();
			if (editedSettings.applyToTarget) {
				editedSettings.targetStep = thirdCombo.getSelectedIndex();
				editedSettings.targetBar = secondSpinner.getYear();
				editedSettings.useTargetValue = fifthRadioButton.isSelected();
				if (!editedSettings.useTargetValue) {
					editedSettings.targetValue = secondSelector.getValue();
					if (isSwapped) {
						editedSettings.targetStep = secondCombo.getSelectedIndex();
						editedSettings.targetBar = firstSpinner.getYear();
					}
				}
			}
			else {
				editedSettings.targetStep = secondCombo.getSelectedIndex();
				editedSettings.targetBar = firstSpinner.getYear();
			}
		}

		editedSettings.useFixedLimit = topRadioButton.isSelected();
		if (editedSettings.useFixedLimit) {
			editedSettings.fixedLimit = linkSelector.getValue();
			// The text is not trimmed here, so it relies on validateInput having run first and the
			// field holding a plain integer.
			editedSettings.limitType = Integer.parseInt(valueField.getText());
			if (isSwapped)
				editedSettings.limitPercent = slider.getValue();
		}
		else {
			editedSettings.limitPercent = slider.getValue();
		}

		editedSettings.useStepValues = tableCheckBox.isSelected();

		editedSettings.reset();
	}

	/**
	 * After a confirmed cancel this returns originalSettings, which is null for a new correction.
	 */
	public TimingCorrection getEditedSettings() {
		return editedSettings;
	}

   static Class classForName(String str) {
      try
      {
         return Class.forName(str);
      }
      catch (ClassNotFoundException ex)
      {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
      }

   }

	/**
	 * XORs each character with one of five fixed values chosen by its index modulo 5, so applying
	 * it twice returns the input; the length flag alternates between an end-of-input check and one
	 * character transform, and single-character input starts directly on the transform.
	 */
	private static String decryptString(String input) {
		char[] inputArray = input.toCharArray();
		char output;
		int i = 0;
		int length;
		if (inputArray.length == 1)
			length = 0;
		else
			length = 1;

		while (true) {
			if (length != 0) {
				if (i >= inputArray.length)
					return new String(inputArray);
				length = 0;
			}
			else {
				output = inputArray[i];
				char c;
				// The key depends only on the character's position, so the pattern repeats every
				// five characters.
				switch (i % 5) {
					case 0:
						c = 3;
						break;
					case 1:
						c = 31;
						break;
					case 2:
						c = 9;
						break;
					case 3:
						c = 43;
						break;
					default:
						c = 122;
				}
				inputArray[i] = (char)(output ^ c);
				i++;
				if (inputArray.length != 0)
					length = 1;
			}
		}
	}
}
