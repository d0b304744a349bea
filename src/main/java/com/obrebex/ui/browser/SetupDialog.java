/*
 * A modal two-page setup wizard collects the data for a new project. The first page takes name,
 * language, title, info and notes, and the second page takes a mode, two index-plus-year pairs and
 * a count. On finish, validateInput checks the range, and saveSettings fills a fresh AppContext
 * through applyModeSettings, createEngines and loadResources before handing it to ProjectManager.
 * The constructor builds the layout, applies defaults and then shows the dialog from
 * loadPreferences, so it blocks until the dialog is hidden. Callers read getResult afterwards.
 * Window position and size are kept in user Preferences between runs.
 */
package com.obrebex.ui.browser;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.node.TreeDocument;
import com.obrebex.node.UndoableTreeDocument;
import com.obrebex.grid.table.EnvelopeTableModel;
import com.obrebex.grid.table.LevelTableModel;
import com.obrebex.grid.table.LevelTableModel2;
import com.obrebex.grid.table.TreeTableModel;
import com.obrebex.grid.table.VolumeTableModel;
import com.obrebex.mixer.table.MixerModel;
import com.obrebex.project.sequence.SequenceTableModel;
import com.obrebex.b.table.MatrixTableModel;
import com.obrebex.table.MixerTableModel;
import com.obrebex.b.stats.ParameterTableModel;
import com.obrebex.table2.StatsTableModel;
import com.obrebex.table.model.ExtendedTableModel;
import com.obrebex.table.model.ListTableModel;
import com.obrebex.table.model.SummaryTableModel;
import com.obrebex.sequencer.automation.ProgramNode;
import com.obrebex.table3.NodeTableModel;
import com.obrebex.engine.AppContext;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.fibu.anlagefinanz.dialog.AutomationModel;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.tools.IconCache;
import com.obrebex.swing.Fonts;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.numeric.YearField;
import com.obrebex.ui.text.BaseTextField;
import com.obrebex.ui.XmlDocument;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own listener: actionPerformed handles the back, next/finish and extra buttons by
 * their numeric action commands, and stateChanged handles the two mode radio buttons. The cancel
 * button and window close go through closeDialog instead.
 */
public class SetupDialog
	extends JDialog
	implements ActionListener, ChangeListener
{
	/**
	 * Localized texts for every label, tooltip and message, loaded once in the constructor for the
	 * application's current locale.
	 */
	private ResourceBundle bundle;
	/**
	 * Outcome code: -1 until finish succeeds, set to 1 by the finish step, and reset to -1 by
	 * cancel or by any exception inside saveSettings.
	 */
	private int result = -1;

	/**
	 * Only meaningful after the constructor returns, because the modal show() at the end of
	 * loadPreferences blocks until hide() is called.
	 */
	public int getResult()
	{
		return result;
	}

	// pages
	private JPanel firstPage;
	private JPanel secondPage;
	/**
	 * Outer card panel holding the two wizard pages under the keys "1" and "2", which match the
	 * back/next action commands.
	 */
	private JPanel cards;
	private CardLayout cardLayout;

	// first page widgets
	private BaseTextField nameField;
	private JComboBox languageCombo;
	private BaseTextField titleField;
	private BaseTextField infoField;
	private JTextArea notesArea;

	// second page widgets
	private JPanel modeCards;
	/**
	 * Inner card layout switching between the internal and external option panels, driven by
	 * stateChanged.
	 */
	private CardLayout modeLayout;
	private JRadioButton internalModeButton;
	private JRadioButton externalModeButton;
	private JPanel internalPage;
	private JCheckBox autoConnectBox;
	private JComboBox internalFirstCombo;
	private YearField internalFirstField;
	private JComboBox internalSecondCombo;
	private YearField internalSecondField;
	/**
	 * The internal and external panels each have their own combos, year fields and spinner, so
	 * values typed in one mode are kept when switching. Only the selected mode's widgets are read
	 * on finish.
	 */
	private JSpinner internalCountSpinner;
	private JPanel externalPage;
	private JComboBox externalFirstCombo;
	private YearField externalFirstField;
	private JComboBox externalSecondCombo;
	private YearField externalSecondField;
	private JSpinner externalCountSpinner;

	// buttons
	private JButton extraButton;
	private JButton backButton;
	private JButton nextButton;
	private JButton cancelButton;

	/**
	 * Re-entry guard for saveSettings. It is set once and never cleared, so a dialog instance
	 * builds and saves a project at most once.
	 */
	private boolean saving = false;

	/**
	 * Order matters: buildLayout creates every widget, setDefaults fills them, and loadPreferences
	 * sizes, positions and finally shows the modal dialog, so construction only completes after
	 * the user finishes or cancels.
	 */
	public SetupDialog()
	{
		// A null owner frame and modal=true make the dialog block its caller while shown.
		super((JFrame)null,"",true);
		this.bundle = ResourceBundle.getBundle
			(
				decode(""),
				Application.getStrings().getLocale()
		);
		setTitle(bundle.getString(decode("")));

		// Disabling the default close lets windowClosing route through the same confirmation as
		// the cancel button, so the dialog only hides if the user confirms.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing( WindowEvent event )
				{
					closeDialog(SetupDialog.this);
				}
			});
		buildLayout();
		setDefaults();
		loadPreferences();
	}

	/**
	 * The pages go in the centre, a six-cell button row at the bottom and an image label on the
	 * left. Both pages are built before the license check at the end, which relies on
	 * externalModeButton already existing.
	 */
	private void buildLayout()
	{
		JPanel p = new JPanel(new BorderLayout(24,0));
		p.setBorder(BorderFactory.createEmptyBorder(24,24,24,24));

		cardLayout = new CardLayout();
		cards = new JPanel(cardLayout);
		cards.add(createFirstPage(),Integer.toString(1));
		cards.add(createSecondPage(),Integer.toString(2));
		p.add(cards,BorderLayout.CENTER);

		// Six equal cells in one row: the hidden extra button, two blank spacers, then back, next
		// and cancel, so the three visible buttons stay right-aligned.
		JPanel buttons = new JPanel(new GridLayout(1,6,6,6));
		buttons.setBorder(BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(1,0,0,0,Color.darkGray),
				BorderFactory.createEmptyBorder(12,0,0,0)
		));
		extraButton = new JButton(bundle.getString(decode("")));
		extraButton.setVisible(false);
		extraButton.setToolTipText(bundle.getString(decode("")));
		// The numeric action commands are parsed with Integer.parseInt in actionPerformed. Any
		// button wired to this listener must therefore carry a number, and 9 maps to the
		// message-box case.
		extraButton.setActionCommand(Integer.toString(9));
		extraButton.addActionListener(this);
		buttons.add(extraButton);
		buttons.add(new JLabel(""));
		buttons.add(new JLabel(""));
		backButton = new JButton(
				bundle.getString(decode("")),
				IconCache.getIcon(decode(""))
			);
		backButton.setToolTipText(bundle.getString(decode("")));
		backButton.setActionCommand(Integer.toString(1));
		backButton.addActionListener(this);
		// Back starts disabled because the wizard opens on page 1.
		backButton.setEnabled(false);
		buttons.add(backButton);
		nextButton = new JButton(
				bundle.getString(decode("")),
				IconCache.getIcon(decode(""))
			);
		nextButton.setToolTipText(bundle.getString(decode("")));
		nextButton.setActionCommand(Integer.toString(2));
		nextButton.addActionListener(this);
		buttons.add(nextButton);
		cancelButton = new JButton(
				bundle.getString(decode("")),
				IconCache.getIcon(decode(""))
			);
		cancelButton.setToolTipText(bundle.getString(decode("")));
		// Cancel has its own listener and no action command, so it never reaches the numeric
		// switch in actionPerformed.
		cancelButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent event )
				{
					closeDialog(SetupDialog.this);
				}
			});
		buttons.add(cancelButton);
		p.add(buttons,BorderLayout.SOUTH);

		JLabel imageLabel = new JLabel(IconCache.getIcon(decode("")));
		imageLabel.setBorder(BorderFactory.createMatteBorder(1,1,0,1,Color.darkGray));
		p.add(imageLabel,BorderLayout.WEST);
		setContentPane(p);

		// Enter triggers nextButton, which acts as next on page 1 and as finish on page 2,
		// depending on its current action command.
		getRootPane().setDefaultButton(nextButton);

		// When the license mode is not enabled, the internal button has already been disabled in
		// createSecondPage. Selecting external here also fires stateChanged, so the external
		// option panel is shown from the start.
		if (!LicenseManager.getMode().isEnabled())
		{
			externalModeButton.setSelected(true);
		}
	}

	private JPanel createFirstPage()
	{
		JPanel p = new JPanel(new BorderLayout(12,12));
		JLabel heading = new JLabel(bundle.getString(decode("")));
		heading.setFont(Fonts.headingFont);
		p.add(heading,BorderLayout.NORTH);
		// Both columns use an eight-row grid with the same gaps, so each label lines up with its
		// widget row by row. The blank third entry in each column keeps the title and info rows
		// aligned, and unused rows stay empty.
		JPanel labels = new JPanel(new GridLayout(8,1,6,6));
		labels.add(new JLabel(bundle.getString(decode(""))));
		labels.add(new JLabel(bundle.getString(decode(""))));
		labels.add(new JLabel(""));
		labels.add(new JLabel(bundle.getString(decode(""))));
		labels.add(new JLabel(bundle.getString(decode(""))));
		p.add(labels,BorderLayout.WEST);
		JPanel gizmos = new JPanel(new GridLayout(8,1,6,6));
		nameField = new BaseTextField();
		nameField.setToolTipText(bundle.getString(decode("")));
		gizmos.add(nameField);
		// The language index chosen here is used directly as an index into LocaleProfile.KEYS and
		// as the LocaleProfile constructor argument in saveSettings, so the order of NAMES must
		// match KEYS.
		languageCombo = new JComboBox(LocaleProfile.NAMES);
		languageCombo.setToolTipText(bundle.getString(decode("")));
		languageCombo.setEditable(false);
		gizmos.add(languageCombo);
		gizmos.add(new JLabel(""));
		titleField = new BaseTextField();
		titleField.setToolTipText(bundle.getString(decode("")));
		gizmos.add(titleField);
		infoField = new BaseTextField();
		infoField.setToolTipText(bundle.getString(decode("")));
		gizmos.add(infoField);
		p.add(gizmos,BorderLayout.CENTER);
		JPanel notes = new JPanel(new BorderLayout(6,6));
		notes.add(new JLabel(bundle.getString(decode(""))),BorderLayout.NORTH);
		notesArea = new JTextArea(5,10);
		notesArea.setMargin(new Insets(3,3,3,3));
		notesArea.setLineWrap(true);
		notesArea.setWrapStyleWord(true);
		notesArea.setToolTipText(bundle.getString(decode("")));
		notes.add(new JScrollPane(notesArea),BorderLayout.CENTER);
		p.add(notes,BorderLayout.SOUTH);

		firstPage = new JPanel();
		firstPage.setBorder(BorderFactory.createEmptyBorder(0,0,12,0));
		firstPage.setLayout(new BoxLayout(firstPage, BoxLayout.Y_AXIS));
		// Fixing the form's height keeps the vertical glue below it absorbing extra space, which
		// pins the footnote label to the bottom of the page.
		SwingUtils.fixHeight(p);
		firstPage.add(p);
		firstPage.add(Box.createVerticalGlue());
		JLabel note = new JLabel(bundle.getString(decode("")));
		note.setAlignmentX(p.getAlignmentX());
		firstPage.add(note);
		return firstPage;
	}

	private JPanel createSecondPage()
	{
		JPanel p = new JPanel(new BorderLayout(12,12));
		JLabel heading = new JLabel(bundle.getString(decode("")));
		heading.setFont(Fonts.headingFont);
		p.add(heading,BorderLayout.NORTH);
		JPanel temp = new JPanel(new BorderLayout(12,12));
		ButtonGroup modeGroup = new ButtonGroup();
		JPanel modes = new JPanel(new GridLayout(1,2,0,0));
		// Internal mode starts selected. The ButtonGroup keeps exactly one of the two mode buttons
		// selected.
		internalModeButton = new JRadioButton(bundle.getString(decode("")),true);
		if (!LicenseManager.getMode().isEnabled())
		{
			internalModeButton.setEnabled(false);
		}
		modeGroup.add(internalModeButton);
		internalModeButton.setToolTipText(bundle.getString(decode("")));
		// A ChangeListener also fires for rollover, press and arm changes, so stateChanged runs
		// often. It only re-shows the card matching the current selection, which is harmless to
		// repeat.
		internalModeButton.addChangeListener(this);
		modes.add(internalModeButton);
		externalModeButton = new JRadioButton(bundle.getString(decode("")),false);
		modeGroup.add(externalModeButton);
		externalModeButton.addChangeListener(this);
		externalModeButton.setToolTipText(bundle.getString(decode("")));
		modes.add(externalModeButton);
		SwingUtils.fixHeight(modes);
		temp.add(modes,BorderLayout.NORTH);
		modeLayout = new CardLayout();
		modeCards = new JPanel(modeLayout);
		internalPage = new JPanel();
		internalPage.setLayout(new BoxLayout(internalPage,BoxLayout.Y_AXIS));
		JLabel internalNote = new JLabel(bundle.getString(decode("")));
		internalPage.add(internalNote);
		internalPage.add(Box.createRigidArea(new Dimension(0,24)));
		// Grid layout: column 0 holds labels, column 1 a combo or spinner, and column 2 a year
		// field. Labels get weight 1.0 and the inputs 0.25, so extra width goes mostly to the
		// label column.
		JPanel internalControls = new JPanel(new GridBagLayout());
		autoConnectBox = new JCheckBox(bundle.getString(decode("")));
		autoConnectBox.setToolTipText(bundle.getString(decode("")));
		internalControls.add
			(
				autoConnectBox,
				new GridBagConstraints
					(
						0, 0,
						1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		internalControls.add
			(
				new JLabel(bundle.getString(decode(""))),
				new GridBagConstraints
					(
						0, 1,
						1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		internalFirstCombo = new JComboBox(Application.getStrings().getStrings(decode("")));
		internalFirstCombo.setToolTipText(bundle.getString(decode("")));
		internalControls.add
			(
				internalFirstCombo,
				new GridBagConstraints
					(
						1, 1,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		internalFirstField = new YearField(getToolkit());
		internalFirstField.setToolTipText(bundle.getString(decode("")));
		internalControls.add
			(
				internalFirstField,
				new GridBagConstraints
					(
						2, 1,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		internalControls.add
			(
				new JLabel(bundle.getString(decode(""))),
				new GridBagConstraints
					(
						0, 2,
						1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		internalSecondCombo = new JComboBox(Application.getStrings().getStrings(decode("")));
		internalSecondCombo.setToolTipText(bundle.getString(decode("")));
		internalControls.add
			(
				internalSecondCombo,
				new GridBagConstraints
					(
						1, 2,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		internalSecondField = new YearField(getToolkit());
		internalSecondField.setToolTipText(bundle.getString(decode("")));
		internalControls.add
			(
				internalSecondField,
				new GridBagConstraints
					(
						2, 2,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		internalControls.add
			(
				new JLabel(bundle.getString(decode(""))),
				new GridBagConstraints
					(
						0, 3,
						1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		// Spinner range 1 to 5 in steps of 1, starting at 2. The value is read back as an int in
		// applyModeSettings.
		internalCountSpinner = new JSpinner(new SpinnerNumberModel(2,1,5,1));
		internalCountSpinner.setToolTipText(bundle.getString(decode("")));
		internalControls.add
			(
				internalCountSpinner,
				new GridBagConstraints
					(
						1, 3,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		internalControls.setAlignmentX(0.0f);
		// Limiting the control grid to its preferred size stops BoxLayout from stretching it,
		// leaving the trailing glue to take the spare height.
		SwingUtils.limitToPreferredSize(internalControls);
		internalPage.add(internalControls);
		internalPage.add(Box.createVerticalGlue());
		modeCards.add(internalPage,decode(""));

		externalPage = new JPanel();
		externalPage.setLayout(new BoxLayout(externalPage,BoxLayout.Y_AXIS));
		String externalNoteText = bundle.getString(decode(""));
		JLabel externalNote = new JLabel(externalNoteText);
		externalNote.setAlignmentX(0.0f);
		externalPage.add(externalNote,decode(""));
		externalPage.add(Box.createRigidArea(new Dimension(0,24)));
		JPanel externalControls = new JPanel(new GridBagLayout());
		externalControls.add
			(
				new JLabel(bundle.getString(decode(""))),
				new GridBagConstraints
					(
						0, 0,
						1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		externalFirstCombo = new JComboBox(Application.getStrings().getStrings(decode("")));
		externalFirstCombo.setToolTipText(bundle.getString(decode("")));
		externalControls.add
			(
				externalFirstCombo,
				new GridBagConstraints
					(
						1, 0,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		externalFirstField = new YearField(getToolkit());
		externalFirstField.setToolTipText(bundle.getString(decode("")));
		externalControls.add
			(
				externalFirstField,
				new GridBagConstraints
					(
						2, 0,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		externalControls.add
			(
				new JLabel(bundle.getString(decode(""))),
				new GridBagConstraints
					(
						0, 1,
						1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		externalSecondCombo = new JComboBox(Application.getStrings().getStrings(decode("")));
		externalSecondCombo.setToolTipText(bundle.getString(decode("")));
		externalControls.add
			(
				externalSecondCombo,
				new GridBagConstraints
					(
						1, 1,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		externalSecondField = new YearField(getToolkit());
		externalSecondField.setToolTipText(bundle.getString(decode("")));
		externalControls.add
			(
				externalSecondField,
				new GridBagConstraints
					(
						2, 1,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		externalControls.add
			(
				new JLabel(bundle.getString(decode(""))),
				new GridBagConstraints
					(
						0, 2,
						1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		externalCountSpinner = new JSpinner(new SpinnerNumberModel(2,1,5,1));
		externalCountSpinner.setToolTipText(bundle.getString(decode("")));
		externalControls.add
			(
				externalCountSpinner,
				new GridBagConstraints
					(
						1, 2,
						1, 1,
						.25, 1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 12, 12),
						0, 0
					)
		);
		externalControls.setAlignmentX(0.0f);
		SwingUtils.limitToPreferredSize(externalControls);
		externalPage.add(externalControls);
		externalPage.add(Box.createVerticalGlue());
		modeCards.add(externalPage,decode(""));
		temp.add(modeCards,BorderLayout.CENTER);
		p.add(temp,BorderLayout.CENTER);

		secondPage = new JPanel();
		secondPage.setBorder(BorderFactory.createEmptyBorder(0,0,12,0));
		secondPage.setLayout(new BoxLayout(secondPage,BoxLayout.Y_AXIS));
		secondPage.add(p);
		secondPage.add(Box.createVerticalGlue());
		JLabel note = new JLabel(bundle.getString(decode("")));
		note.setAlignmentX(p.getAlignmentX());
		secondPage.add(note);
		return secondPage;
	}

	/**
	 * Initial values: the language matching the application's current string index, and both year
	 * fields set to the current calendar year. Each first combo starts at index 0 and each second
	 * combo at index 11, so the default range is one year from the first entry to the twelfth.
	 */
	private void setDefaults()
	{
		languageCombo.setSelectedIndex(Application.getStrings().getIndex());
		String year = Integer.toString(new GregorianCalendar().get(Calendar.YEAR));
		internalFirstCombo.setSelectedIndex(0);
		internalFirstField.setText(year);
		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside the
		// list, so the string list used for these combos must have at least 12 entries.
		internalSecondCombo.setSelectedIndex(11);
		internalSecondField.setText(year);
		externalFirstCombo.setSelectedIndex(0);
		externalFirstField.setText(year);
		externalSecondCombo.setSelectedIndex(11);
		externalSecondField.setText(year);
		nameField.requestFocus();
	}

	/**
	 * Drives the wizard. Command 1 goes back to page 1, command 2 goes to page 2, and command 3
	 * finishes. The next button's own command is rewritten between 2 and 3, so a single button
	 * serves as both next and finish.
	 */
	public void actionPerformed( ActionEvent event )
	{
		switch (Integer.parseInt(event.getActionCommand()))
		{
			// Going back restores the next button's text, icon, tooltip and command 2, so the
			// following press advances again instead of finishing.
			case 1:
				backButton.setEnabled(false);
				nextButton.setText(bundle.getString(decode("")));
				nextButton.setIcon(IconCache.getIcon(decode("")));
				nextButton.setToolTipText(bundle.getString(decode("")));
				nextButton.setActionCommand(Integer.toString(2));
				cardLayout.show(cards,Integer.toString(1));
				break;

			case 2:
				backButton.setEnabled(true);
				nextButton.setText(bundle.getString(decode("")));
				nextButton.setIcon(IconCache.getIcon(decode("")));
				nextButton.setToolTipText(bundle.getString(decode("")));
				// From page 2 the same button now carries command 3, so the next press runs
				// validation and finish instead of advancing.
				nextButton.setActionCommand(Integer.toString(3));
				cardLayout.show(cards,Integer.toString(2));
				break;

			case 9:
				JOptionPane.showMessageDialog(this,decode(""));
				break;

			// result is set to 1 before saving, so a failure inside saveSettings can still set it
			// back to -1. The dialog hides in both cases, and the window preferences are stored
			// either way.
			case 3:
				if (validateInput())
				{
					result = 1;
					saveSettings();
					savePreferences();
					hide();
				}
		}
	}

	public void stateChanged( ChangeEvent event )
	{
		// Only the two mode buttons are registered for change events, so this source check only
		// skips events from anything else wired here later.
		if (event.getSource() == internalModeButton || event.getSource() == externalModeButton)
		{
			if (internalModeButton.isSelected())
			{
				modeLayout.show(modeCards,decode(""));
			}
			else
			{
				modeLayout.show(modeCards,decode(""));
			}
		}
	}

	/**
	 * Fills blanks before validating. An empty title gets a default text. An empty name is then
	 * built by MessageFormat with the title as argument {0}, so the title default must be applied
	 * first. The range check reads whichever mode's widgets are active. On failure it switches the
	 * wizard card and shows the message, returning false so finish does not proceed.
	 */
	private boolean validateInput()
	{
		if (titleField.getText().trim().equals(""))
		{
			titleField.setText(bundle.getString(decode("")));
		}
		if (nameField.getText().trim().equals(""))
		{
			Object[] msgArgs = new Object[] { titleField.getText() };
			MessageFormat format = new MessageFormat(bundle.getString(decode("")));
			nameField.setText(format.format(msgArgs));
		}
		int firstIndex;
		int secondIndex;
		int firstYear;
		int secondYear;
		// The same radio button decides which widget set is read both here and in
		// applyModeSettings, so the values validated are the values saved.
		if (internalModeButton.isSelected())
		{
			firstIndex = internalFirstCombo.getSelectedIndex();
			secondIndex = internalSecondCombo.getSelectedIndex();
			firstYear = internalFirstField.getYear();
			secondYear = internalSecondField.getYear();
		}
		else
		{
			firstIndex = externalFirstCombo.getSelectedIndex();
			secondIndex = externalSecondCombo.getSelectedIndex();
			firstYear = externalFirstField.getYear();
			secondYear = externalSecondField.getYear();
		}
		String error = checkDate(firstIndex,firstYear,secondIndex,secondYear);
		if (error.equals(""))
		{
			return true;
		}
		else
		{
			// Shows the wizard card where the user can correct the input before the message
			// appears.
			cardLayout.show(cards,decode(""));
			JOptionPane.showMessageDialog
				(
					SetupDialog.this,
					error,
					bundle.getString(decode("")),
					JOptionPane.INFORMATION_MESSAGE
			);
			return false;
		}
	}

	/**
	 * Returns an empty string when the range is acceptable, otherwise a localized error. The end
	 * year must equal the start year or the year after it, and within a single year the end index
	 * may not precede the start index. For example, index 5 in 2023 to index 2 in 2024 passes,
	 * index 5 to index 2 both in 2023 fails, and 2023 to 2025 fails.
	 */
	private String checkDate
		(
			int firstIndex,
			int firstYear,
			int secondIndex,
			int secondYear
		)
	{
		// Checked first: an end year before the start year, for example start 2024 and end 2023.
		if (secondYear < firstYear)
		{
			return bundle.getString(decode(""));
		}
		else if (secondYear > firstYear + 1)
		{
			// A span of more than one year, for example start 2023 and end 2025.
			return bundle.getString(decode(""));
		}
		else
		{
			// At this point the end year equals the start year or the year after it. Only the
			// same-year case needs the index order check, because in the following year any index
			// is accepted.
			if (firstYear == secondYear)
			{
				if (secondIndex < firstIndex)
				{
					return bundle.getString(decode(""));
				}
				else
				{
					return "";
				}
			}
			else
			{
				return "";
			}
		}
	}

	/**
	 * Builds the whole project in a fixed order: the locale and text data, then applyModeSettings,
	 * createEngines, loadResources, and finally ProjectManager.createProject. Later steps read
	 * what earlier ones store in the context. Any exception aborts the remaining steps, is
	 * printed, and leaves result at -1.
	 */
	private void saveSettings()
	{
		if (saving)
		{
			return;
		}
		saving = true;
		try
		{
			String projectName = nameField.getText().trim();
			String projectDescription = notesArea.getText().trim();

			AppContext context = new AppContext();
			// -- storage -----------------------------------------------------
			context.locale = new LocaleProfile(languageCombo.getSelectedIndex());
			// The combo index selects both the LocaleProfile and the language key stored on the
			// sequencer, and loadResources later uses that key to name the project file.
			context.data.sequencer.setLanguageKey(LocaleProfile.KEYS[languageCombo.getSelectedIndex()]);
			context.data.sequencer.title = titleField.getText().trim();
			// The same title is stored under every locale key, so each language starts with an
			// identical entry.
			for (int i = 0; i < LocaleProfile.KEYS.length; i++)
			{
				context.data.trackGroup.primary.put(LocaleProfile.KEYS[i],context.data.sequencer.title);
			}
			// The info field goes into the sequencer description, while the notes area text
			// becomes the project description passed to createProject.
			context.data.sequencer.description = infoField.getText();

			applyModeSettings(context);

			// -- engines -----------------------------------------------------
			createEngines(context);

			// -- resources ---------------------------------------------------
			loadResources(context);

			// -- save project ------------------------------------------------
			ProjectManager.getInstance().createProject
				(
					projectName,
					projectDescription,
					context
			);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			// Marks the run as failed for getResult. The caller still sees the dialog close,
			// because hide() follows in actionPerformed.
			result = -1;
		}
	}

	/**
	 * Copies the active mode's values into context.data.tempo, then calls buildCalendar last so it
	 * works from the complete set of fields.
	 */
	private void applyModeSettings( AppContext context )
	{
		// The flag is true exactly when internal mode is selected.
		context.data.tempo.useSundayFirst = internalModeButton.isSelected();
		if (internalModeButton.isSelected())
		{
			// Only internal mode honours the checkbox (1 when checked, 0 otherwise). External mode
			// in the else branch always uses 0.
			context.data.tempo.setCurrentIndex(autoConnectBox.isSelected() ? 1 : 0);
			context.data.tempo.firstWeekday = internalFirstCombo.getSelectedIndex();
			context.data.tempo.daysInMonth = internalSecondCombo.getSelectedIndex();
			context.data.tempo.currentYear = internalFirstField.getYear();
			context.data.tempo.endYear = internalSecondField.getYear();
			// The spinner model holds a Number, read here as an int in the range 1 to 5.
			context.data.tempo.monthsAfter = ((SpinnerNumberModel)internalCountSpinner.getModel()).getNumber().intValue();
		}
		else
		{
			context.data.tempo.setCurrentIndex(0);
			context.data.tempo.firstWeekday = externalFirstCombo.getSelectedIndex();
			context.data.tempo.daysInMonth = externalSecondCombo.getSelectedIndex();
			context.data.tempo.currentYear = externalFirstField.getYear();
			context.data.tempo.endYear = externalSecondField.getYear();
			context.data.tempo.monthsAfter = ((SpinnerNumberModel)externalCountSpinner.getModel()).getNumber().intValue();
		}
		context.data.tempo.buildCalendar();
	}

	/**
	 * The format settings come from the locale set in saveSettings and are created first. The two
	 * tree documents are loaded from classpath resources, and any failure there is printed and
	 * swallowed, so the table models below are still created. Right/left store pairs differ only
	 * by the boolean constructor flag (false, then true).
	 */
	private void createEngines( AppContext context )
	{
		// -- locale engine -----------------------------------------------
		context.data.midiConfig = context.locale.createFormatSettings(context);

		// -- documents ---------------------------------------------------
		try
		{
			// The class reference is cached in cachedClass on first use and reused by
			// loadResources.
			java.lang.ClassLoader clzLoader = (cachedClass == null ? (cachedClass = SetupDialog.class) : cachedClass).getClassLoader();
			context.data.effects.sequenceStore = new TreeDocument
				(
					context,
					clzLoader.getResourceAsStream(decode(""))
			);
			context.data.effects.songStore = new UndoableTreeDocument
				(
					context,
					clzLoader.getResourceAsStream(decode(""))
			);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}

		// -- models ------------------------------------------------------
		context.data.effects.engineStore = new ProgramNode(context);
		context.data.effects.rightTrackStore = new ExtendedTableModel(context,false);
		context.data.effects.leftTrackStore = new ExtendedTableModel(context,true);
		context.data.effects.rightEffectStore = new ListTableModel(context,false);
		context.data.effects.leftEffectStore = new ListTableModel(context,true);
		context.data.effects.rightMixerStore = new SummaryTableModel(context,false);
		context.data.effects.leftMixerStore = new SummaryTableModel(context,true);
		context.data.effects.effectStore = new SequenceTableModel(context);
		// The sequence model is given one initial entry as soon as it is created.
		context.data.effects.effectStore.addEntry();
		context.data.effects.mainSettings = new TreeTableModel(context,1);
		context.data.effects.drumStore = new LevelTableModel(context);
		context.data.effects.mixerStore = new VolumeTableModel(context);
		context.data.effects.trackStore = new MixerModel(context);
		context.data.effects.sampleStore = new TreeTableModel(context,2);
		context.data.effects.midiStore = new AutomationModel(context);
		context.data.effects.samplerStore = new LevelTableModel2(context);
		context.data.effects.samplerSettings = new EnvelopeTableModel(context);
		context.data.effects.rightSettings = new NodeTableModel(context,false);
		context.data.effects.leftSettings = new NodeTableModel(context,true);
		context.data.effects.keyStore = new MixerTableModel(context);
		context.data.effects.padStore = new ParameterTableModel(context);
		context.data.effects.bankStore = new MatrixTableModel(context);
		context.data.effects.layerStore = new StatsTableModel(context);
	}

	/**
	 * Loads the project XML from a classpath resource named by the license mode, then names it
	 * after the language key set in saveSettings. If the resource is missing, getResource returns
	 * null and the NullPointerException from openStream is not caught here. It reaches the catch
	 * in saveSettings, which sets result to -1.
	 */
	private void loadResources( AppContext context )
	{
		try
		{
			java.net.URL url = (cachedClass == null ? (cachedClass = SetupDialog.class) : cachedClass).getClassLoader()
				.getResource(LicenseManager.getMode().getName());
			context.data.projectFile = new XmlDocument(context,url.openStream());
			context.data.projectFile.setName(context.data.sequencer.getLanguageKey());
		}
		catch (IOException e)
		{
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Asks for confirmation with two localized options. The first option returns 0, which equals
	 * OK_OPTION, and only that answer cancels: result becomes -1, the window geometry is saved and
	 * the dialog is hidden. The second option or closing the question box returns a different
	 * value and leaves the wizard open.
	 */
	private void confirmCancel()
	{
		String[] options = new String[] { bundle.getString(decode("")),bundle.getString(decode("")) };
		int answer = JOptionPane.showOptionDialog
			(
				null,
				bundle.getString(decode("")),
				bundle.getString(decode("")),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[0]
			);
		if (answer == JOptionPane.OK_OPTION)
		{
			result = -1;
			savePreferences();
			hide();
		}
	}

	/**
	 * Saves the current location as doubles and the size as ints under a user preference node
	 * below the application's preference path. loadPreferences reads the same node back.
	 */
	private void savePreferences()
	{
		Preferences prefs = Preferences.userRoot().node
			(
				Application.getPrefsPath() + decode("")
		);
		prefs.putDouble(decode(""),getLocation().getX());
		prefs.putDouble(decode(""),getLocation().getY());
		prefs.putInt(decode(""),getSize().width);
		prefs.putInt(decode(""),getSize().height);
	}

	/**
	 * Restores the size with 800x550 as the default. Without a stored position, the window is
	 * centred using the default size rather than the restored one. For example, on a 1920x1080
	 * screen, x = (1920-800)/2 = 560 and y = (1080-550)/2 = 265.
	 */
	private void loadPreferences()
	{
		Preferences prefs = Preferences.userRoot().node
			(
				Application.getPrefsPath() + decode("")
		);
		Dimension screenSize = getToolkit().getScreenSize();
		int width = prefs.getInt(decode(""),800);
		int height = prefs.getInt(decode(""),550);
		setSize(width,height);
		int x = (int)(prefs.getDouble(decode(""),(screenSize.width - 800) / 2));
		int y = (int)(prefs.getDouble(decode(""),(screenSize.height - 550) / 2));
		setLocation(x,y);
		// The dialog is modal, so show() blocks here. The constructor, which calls this last, only
		// returns after hide().
		show();
	}

	/**
	 * The shared close path for the window close box and the cancel button, both of which go
	 * through the confirmation.
	 */
	static void closeDialog( SetupDialog dialog )
	{
		dialog.confirmCancel();
	}

	/**
	 * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the original as its cause,
	 * so callers need not handle a checked exception.
	 */
	static Class loadClass( String name )
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	// xors every character with a repeating five-value key
	private static java.lang.String decode( java.lang.String input )
	{
		// Works on a copy of the characters, so the argument string is left unchanged. An empty
		// input skips the loop and is returned as a new empty string.
		char[] data = input.toCharArray();
		int i = 0;
		if (i < data.length) do
		{
			// The key value depends only on the position modulo 5. The same input always yields
			// the same output, and applying decode twice returns the original text.
			data[i] ^= (char)((i % 5 == 0) ? 0x6e : ((i % 5 == 1) ? 0x71 : ((i % 5 == 2) ? 0xa : ((i % 5 == 3) ? 0x33 : 0x4))));
			i++;
		}
		while (i < data.length);
		return new java.lang.String(data);
	}

	/**
	 * Lazily assigned to SetupDialog.class by createEngines or loadResources on first use. Its
	 * class loader locates the bundled resources.
	 */
	static Class cachedClass;
}
