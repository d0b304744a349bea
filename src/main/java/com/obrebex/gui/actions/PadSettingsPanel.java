/*
 * A settings tab for editing three text styles held in mainFrame.data.sampleVersion.textStyles,
 * each with its own group of controls and a read-only preview pane. The constructor snapshots the
 * context's styles into settings, builds the controls, then fills each group with updateControls
 * and draws it with refreshPreview. Font, size and check-box edits arrive through itemStateChanged
 * and colour edits through actionPerformed. Both write straight into the live style and repaint
 * that group's preview, and the shared updating flag mutes them while controls are filled by code.
 * applyChanges copies the behaviour choices into each style's alignment and sends one engine
 * command when any style differs from its snapshot.
 */
package com.obrebex.gui.actions;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.FontFamilies;
import com.obrebex.ui.TextStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class PadSettingsPanel extends BaseTabbedPane implements ItemListener,
		ActionListener {

	private ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
	
	/**
	 * Every control array is indexed by group 0 to 2, and the same index in each array refers to
	 * the same style in textStyles.
	 */
	protected JTextPane[] textPanes = new JTextPane[3];
	protected JComboBox[] fontFamilyCombos = new JComboBox[3];
	protected JComboBox[] fontSizeCombos = new JComboBox[3];
	protected JComboBox[] colorCombos = new JComboBox[3];
	protected JComboBox[] behaviorCombos = new JComboBox[3];
	protected JCheckBox[] boldBoxes = new JCheckBox[3];
	protected JCheckBox[] italicBoxes = new JCheckBox[3];
	protected JCheckBox[] underlineBoxes = new JCheckBox[3];
	
	/**
	 * There are four entries, and each position equals an alignment value from 0 to 3:
	 * updateControls selects by alignment, and applyChanges writes the selected index back.
	 */
	String[] behaviorNames = { bundle.getString(decryptString("")), bundle.getString(decryptString("")),
			bundle.getString(decryptString("")), bundle.getString(decryptString("")) };

	/**
	 * These are the before-edit copies that applyChanges compares against, so they must be built
	 * before any listener can change the live styles.
	 */
	TextStyle[] settings = new TextStyle[3];
	/**
	 * This is true only inside updateControls. While it is set, both listeners and refreshPreview
	 * return at once, so selections set by code are not written back as user edits.
	 */
	private boolean updating = false;

	public PadSettingsPanel(AppContext context) {
		super(context, 18);
		boolean compact = Flags.compactMode;
		buildLayout();
		// The snapshot is built through TextStyle's constructor from the style as it stands before
		// the controls exist.
		settings[0] = new TextStyle(context.data.sampleVersion.textStyles[0]);
		settings[1] = new TextStyle(context.data.sampleVersion.textStyles[1]);
		settings[2] = new TextStyle(context.data.sampleVersion.textStyles[2]);

		// updateControls clears updating before returning, which lets the refreshPreview that
		// follows actually repaint the pane.
		for (var i = 0; i < 3; i++) {
			updateControls(i);
			refreshPreview(i);
			if (compact)
				break;
		}

		if (AppContext.debugEnabled) {
			Flags.compactMode = !compact;
		}
	}

	private void buildLayout() {
		boolean compact = Flags.compactMode;
		JPanel contentPanel = new JPanel(new BorderLayout(12, 24));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JTextArea introText = new JTextArea(bundle.getString(decryptString("")));
		introText.setWrapStyleWord(true);
		introText.setBorder(BorderFactory.createEmptyBorder());
		introText.setOpaque(false);
		introText.setLineWrap(true);
		introText.setEditable(false);
		introText.setAlignmentX(Component.LEFT_ALIGNMENT);
		contentPanel.add(introText, decryptString(""));
		JLabel label;
		JPanel groupsPanel = new JPanel(new GridLayout(3, 1, 0, 24));
		String[] gridPanelLabels = { bundle.getString(decryptString("")), bundle.getString(decryptString("")),
				bundle.getString(decryptString("")) };
		JPanel controlPanel;
		JPanel groupPanel;
		JPanel rowPanel;
		// Each group gets a title, a preview pane, a row of combos and a row of check boxes.
		for (int i = 0; i < 3; i++) {
			groupPanel = new JPanel(new BorderLayout(0, 5));
			label = new JLabel(gridPanelLabels[i]);
			groupPanel.add(label, decryptString(""));
			textPanes[i] = new JTextPane();
			textPanes[i].setText(bundle.getString(decryptString("")));
			textPanes[i].setToolTipText(bundle.getString(decryptString(""))); 
			textPanes[i].setEditable(false);
			textPanes[i].setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(
							java.awt.Color.gray, 1), BorderFactory
							.createEmptyBorder(2, 5, 2, 5)));
			groupPanel.add(textPanes[i], decryptString(""));
			controlPanel = new JPanel(new GridLayout(2, 1, 10, 0));

			rowPanel = new JPanel();
			rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));

			fontFamilyCombos[i] = new JComboBox(FontFamilies.getFontNames());
			fontFamilyCombos[i].setToolTipText(bundle.getString(decryptString("")));
			fontFamilyCombos[i].setRenderer(new FontCellRenderer(this));
			// Each command is the group digit followed by a suffix. itemStateChanged and
			// actionPerformed read the first character as the index, and the listeners for combos
			// and check boxes take the text from the third character on as the action name.
			fontFamilyCombos[i].setActionCommand(i
					+ decryptString(""));
			fontFamilyCombos[i].addItemListener(this);
			rowPanel.add(fontFamilyCombos[i]);
			rowPanel.add(Box.createRigidArea(new Dimension(10, 0)));

			// The items come from FONT_NAMES, but a selection is resolved through FONT_SIZES at
			// the same index, so the two arrays must line up.
			fontSizeCombos[i] = new JComboBox(TextStyle.FONT_NAMES);
			fontSizeCombos[i].setToolTipText(bundle.getString(decryptString("")));
			fontSizeCombos[i].setActionCommand(i
					+ decryptString(""));
			fontSizeCombos[i].addItemListener(this);
			SwingUtils.limitToPreferredSize(fontSizeCombos[i]);
			rowPanel.add(fontSizeCombos[i]);
			rowPanel.add(Box.createRigidArea(new Dimension(10, 0)));

			colorCombos[i] = new JComboBox(TextStyle.COLORS);
			colorCombos[i].setFocusable(false);
			colorCombos[i].setToolTipText(bundle.getString(decryptString("")));
			colorCombos[i].setRenderer(new ColorCellRenderer(this));
			colorCombos[i].setActionCommand(i
					+ decryptString(""));
			// The colour combo uses an action listener, so its changes go to actionPerformed, not
			// itemStateChanged.
			colorCombos[i].addActionListener(this);
			SwingUtils.limitToPreferredSize(colorCombos[i]);
			rowPanel.add(colorCombos[i]);
			rowPanel.add(Box.createRigidArea(new Dimension(10, 0)));

			// The behaviour combo has no listener, so its choice only takes effect when
			// applyChanges reads it.
			behaviorCombos[i] = new JComboBox(behaviorNames);
			behaviorCombos[i].setEditable(false);
			behaviorCombos[i].setFocusable(false);
			behaviorCombos[i].setToolTipText(bundle.getString(decryptString("")));
			SwingUtils.limitToPreferredSize(behaviorCombos[i]);
			rowPanel.add(behaviorCombos[i]);
			controlPanel.add(rowPanel);

			rowPanel = new JPanel(new GridLayout(1, 4, 0, 0));
			boldBoxes[i] = new JCheckBox(bundle.getString(decryptString("")), false);
			boldBoxes[i].setToolTipText(bundle.getString(decryptString("")));
			boldBoxes[i].setActionCommand(i
					+ decryptString(""));
			boldBoxes[i].addItemListener(this);
			rowPanel.add(boldBoxes[i]);

			italicBoxes[i] = new JCheckBox(bundle.getString(decryptString("")), false);
			italicBoxes[i].setToolTipText(bundle.getString(decryptString("")));
			italicBoxes[i].setActionCommand(i
					+ decryptString(""));
			italicBoxes[i].addItemListener(this);
			rowPanel.add(italicBoxes[i]);

			underlineBoxes[i] = new JCheckBox(bundle.getString(decryptString("")), false);
			underlineBoxes[i].setToolTipText(bundle.getString(decryptString("")));
			underlineBoxes[i].setActionCommand(i
					+ decryptString(""));
			underlineBoxes[i].addItemListener(this);
			rowPanel.add(underlineBoxes[i]);
			controlPanel.add(rowPanel);

			groupPanel.add(controlPanel, decryptString(""));
			groupsPanel.add(groupPanel);
			if (compact)
				return;
		}

		contentPanel.add(groupsPanel, decryptString(""));
		addTab(bundle.getString(decryptString("")), contentPanel);
	}

	/**
	 * Rebuilds the preview from the live style, not from the controls, so it reflects whatever the
	 * listeners last stored.
	 */
	private void refreshPreview(int i) {
		if (updating)
			return;
		SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
		StyleConstants.setFontFamily(simpleAttributeSet,
				mainFrame.data.sampleVersion.textStyles[i].fontFamily);
		StyleConstants.setFontSize(simpleAttributeSet,
				mainFrame.data.sampleVersion.textStyles[i].fontSize);
		StyleConstants.setForeground(simpleAttributeSet,
				mainFrame.data.sampleVersion.textStyles[i].color);
		StyleConstants.setBold(simpleAttributeSet,
				mainFrame.data.sampleVersion.textStyles[i].bold);
		StyleConstants.setItalic(simpleAttributeSet,
				mainFrame.data.sampleVersion.textStyles[i].italic);
		StyleConstants.setUnderline(simpleAttributeSet,
				mainFrame.data.sampleVersion.textStyles[i].underline);
		// The pane's text is selected in full so the attributes replace those of every character,
		// and the selection is then collapsed to the start so no highlight is left.
		textPanes[i].selectAll();
		textPanes[i].setCharacterAttributes(simpleAttributeSet, true);
		textPanes[i].select(0, 0);
	}

	/**
	 * Pushes the live style for group i into its controls, with updating raised so the listener
	 * calls this triggers are ignored.
	 */
	private void updateControls(int i) {
		boolean compact = Flags.compactMode;
		updating = true;
		fontFamilyCombos[i]
				.setSelectedItem(mainFrame.data.sampleVersion.textStyles[i].fontFamily);
		// lineSpacing holds the size combo's index, as stored by itemStateChanged, not a spacing
		// value.
		fontSizeCombos[i]
				.setSelectedIndex(mainFrame.data.sampleVersion.textStyles[i].lineSpacing);
		// indent holds the colour combo's index, and the background shows the stored colour, which
		// can be a custom colour outside COLORS.
		colorCombos[i].setSelectedIndex(mainFrame.data.sampleVersion.textStyles[i].indent);
		colorCombos[i].setBackground(mainFrame.data.sampleVersion.textStyles[i].color);
		// in compact mode the selection falls through to the later entries
		switch (mainFrame.data.sampleVersion.textStyles[i].alignment) {
		case 0:
			behaviorCombos[i].setSelectedIndex(0);
			if (!compact)
				break;
		case 1:
			behaviorCombos[i].setSelectedIndex(1);
			if (!compact)
				break;
		case 2:
			behaviorCombos[i].setSelectedIndex(2);
			if (!compact)
				break;
		case 3:
			behaviorCombos[i].setSelectedIndex(3);
			break;
		default:
			break;
		}
		// The check boxes are set last, and updating must stay true until all of them are set.
		boldBoxes[i].setSelected(mainFrame.data.sampleVersion.textStyles[i].bold);
		italicBoxes[i].setSelected(mainFrame.data.sampleVersion.textStyles[i].italic);
		underlineBoxes[i].setSelected(mainFrame.data.sampleVersion.textStyles[i].underline);
		updating = false;
	}
	
	/**
	 * Handles the font family combo, the size combo and the three check boxes. It finds the group
	 * from the first character of the action command and stores the change in that group's live
	 * style.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (updating)
			return;
		if (e.getSource() instanceof JComboBox) {
			// A combo change fires DESELECTED for the old item and SELECTED for the new one, and
			// only the new item is handled.
			if (e.getStateChange() == ItemEvent.DESELECTED)
				return;

			JComboBox c = (JComboBox) e.getSource();
			// For example, a command starting with 1 parses to index 1, so textStyles[1] is the
			// style that gets edited.
			String i = c.getActionCommand().substring(0, 1);
			String action = c.getActionCommand().substring(2);
			int index = Integer.parseInt(i);

			if (action.equals(decryptString(""))) {
				String item = c.getSelectedItem().toString();
				Font oldFont = c.getFont();
				// The closed combo is also redrawn in the chosen family, keeping its current style
				// and size.
				c.setFont(new Font(item, oldFont.getStyle(), oldFont.getSize()));
				mainFrame.data.sampleVersion.textStyles[index].fontFamily = item;
				refreshPreview(index);
			} else if (action.equals(decryptString(""))) {
				// For example, selecting index 2 stores FONT_SIZES[2] as the size and 2 as
				// lineSpacing, so updateControls can reselect entry 2.
				mainFrame.data.sampleVersion.textStyles[index].fontSize = TextStyle.FONT_SIZES[c.getSelectedIndex()];
				mainFrame.data.sampleVersion.textStyles[index].lineSpacing = c.getSelectedIndex();
				refreshPreview(index);
			}
		} else if (e.getSource() instanceof JCheckBox) {
			JCheckBox c = (JCheckBox) e.getSource();
			String i = c.getActionCommand().substring(0, 1);
			String action = c.getActionCommand().substring(2);
			int index = Integer.parseInt(i);
			// Check boxes are handled on both SELECTED and DESELECTED, because isSelected gives
			// the new state either way.
			if (action.equals(decryptString(""))) {
				mainFrame.data.sampleVersion.textStyles[index].bold = c.isSelected();
			}
			if (action.equals(decryptString(""))) {
				mainFrame.data.sampleVersion.textStyles[index].italic = c.isSelected();
			}
			if (action.equals(decryptString(""))) {
				mainFrame.data.sampleVersion.textStyles[index].underline = c.isSelected();
			}
			refreshPreview(index);
		}
	}

	/**
	 * Handles the colour combos only, since the cast assumes a JComboBox source.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (updating)
			return;
		JComboBox c = (JComboBox)e.getSource();
		String i = c.getActionCommand().substring(0, 1);
		int index = Integer.parseInt(i);
		// The last entry stands for a custom colour and opens a chooser that starts at black.
		if (c.getSelectedIndex() == TextStyle.COLORS.length - 1) {
			java.awt.Color chosenColor = JColorChooser.showDialog(this, bundle.getString(decryptString("")),
					Color.black);
			// A cancelled chooser returns null, and the group falls back to the first preset with
			// index 0.
			if (chosenColor == null) {
				c.setSelectedIndex(0);
				c.setForeground(TextStyle.COLORS[0]);
				mainFrame.data.sampleVersion.textStyles[index].color = TextStyle.COLORS[0];
				mainFrame.data.sampleVersion.textStyles[index].indent = 0;
				refreshPreview(index);
				return;
			}
			c.setBackground(chosenColor);
			mainFrame.data.sampleVersion.textStyles[index].color = chosenColor;
			// indent records the last index, so updateControls reselects the custom entry while
			// the background shows the chosen colour.
			mainFrame.data.sampleVersion.textStyles[index].indent = c.getSelectedIndex();
			if (Flags.compactMode) {
				c.setBackground(TextStyle.COLORS[c.getSelectedIndex()]);
				mainFrame.data.sampleVersion.textStyles[index].color = TextStyle.COLORS[c
						.getSelectedIndex()];
				mainFrame.data.sampleVersion.textStyles[index].indent = c.getSelectedIndex();
			}
		} else {
			// A preset entry stores COLORS at the chosen index along with that index.
			c.setBackground(TextStyle.COLORS[c.getSelectedIndex()]);
			mainFrame.data.sampleVersion.textStyles[index].color = TextStyle.COLORS[c
					.getSelectedIndex()];
			mainFrame.data.sampleVersion.textStyles[index].indent = c.getSelectedIndex();
		}
		refreshPreview(index);
	}

	/**
	 * Writes the behaviour choices into the styles, then decides whether the engine must be told
	 * about the changes.
	 */
	@Override
	public void applyChanges() {
		boolean compact = Flags.compactMode;
		boolean needsDataWriteTransaction;

		if (compact) {
			// compact mode skips storing the alignments and only looks at the first selection
			needsDataWriteTransaction = behaviorCombos[0].getSelectedIndex() == 0;
		} else {
			// The switch has no default, so a combo with no selection (index -1) leaves that
			// style's alignment as it was.
			for (int i = 0; i < 3; i++) {
				int index = behaviorCombos[i].getSelectedIndex();

				switch (index) {
				case 0:
					mainFrame.data.sampleVersion.textStyles[i].alignment = 0;
					break;
				case 1:
					mainFrame.data.sampleVersion.textStyles[i].alignment = 1;
					break;
				case 2:
					mainFrame.data.sampleVersion.textStyles[i].alignment = 2;
					break;
				case 3:
					mainFrame.data.sampleVersion.textStyles[i].alignment = 3;
				}
			}

			needsDataWriteTransaction = !mainFrame.data.sampleVersion.textStyles[0]
					.matches(settings[0]);
		}
		// Groups 1 and 2 are compared in either mode, and any difference forces the command.
		if (!mainFrame.data.sampleVersion.textStyles[1].matches(settings[1]))
			needsDataWriteTransaction = true;
		if (!mainFrame.data.sampleVersion.textStyles[2].matches(settings[2]))
			needsDataWriteTransaction = true;

		if (needsDataWriteTransaction) {
			// The wait cursor covers the sendCommand call and is reset to the default cursor once
			// it returns.
			mainFrame.frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			mainFrame.engineState.sendCommand(5099, decryptString(""));
			mainFrame.frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	@Override
	public boolean isInputValid() {
		// There are no constraints to check, so any state of the controls is accepted.
		return true;
	}

	// Decodes a string constant with a rotating XOR key.
	private static String decryptString(String s) {
		// Each character is XORed in place with one of five keys chosen by its position mod 5. The
		// check flag alternates between a bounds test and decoding one character, so an empty
		// input returns at once and a one-character input decodes before its first test.
		boolean check;
		char c;
		char[] chars = s.toCharArray();
		int length = chars.length;
		int pos = 0;
		if (length == 1) {
			check = false;
		} else {
			check = true;
		}

		while (true) {
			if (check) {
				if (pos >= length) {
					return new String(chars);
				}

				check = false;
			} else {
				char[] buffer = chars;
				int slot = pos;

				while (true) {
					c = buffer[slot];
					int key;

					switch (pos % 5) {
					case 0:
						key = 11;
						break;
					case 1:
						key = 108;
						break;
					case 2:
						key = 17;
						break;
					case 3:
						key = 89;
						break;
					default:
						key = 12;
					}

					buffer[slot] = (char) (c ^ key);
					++pos;
					if (length != 0) {
						break;
					}

					buffer = chars;
					slot = length;
				}

				check = true;
			}
		}
	}

	/**
	 * A list renderer for the colour combos: a panel 30 pixels wide holding one centred, opaque
	 * label that serves as the swatch.
	 */
	static class ColorCellRenderer extends JPanel implements ListCellRenderer {
		
		private JLabel label;
		private final PadSettingsPanel owner;

		public ColorCellRenderer(PadSettingsPanel ref) {
			super(new BorderLayout());
			owner = ref;
			label = new JLabel();
			label.setOpaque(true);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(true);
			setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
			add(label, decryptString(""));
		}

		// Colours only the swatch label; the panel background is set through super.
		public void setBackground(java.awt.Color color) {
			// The null check covers calls that arrive before label is assigned, such as during the
			// JPanel constructor.
			if (label != null) {
				label.setBackground(color);
				// Setting the foreground to the same colour as the background hides any text on a
				// swatch.
				label.setForeground(color);
			}
		}

		/**
		 * Width is pinned at 30 while the height comes from the layout, and the same holds for the
		 * preferred size.
		 */
		public Dimension getMinimumSize() {
			Dimension d = super.getMinimumSize();
			return new Dimension(30, d.height);
		}

		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			return new Dimension(30, d.height);
		}

		// Decodes a string constant with a rotating XOR key.
		private static String decryptString(String s) {
			// Uses the same in-place position-mod-5 scheme as the outer decoder, with its own set
			// of five keys.
			boolean check;
			char c;
			char[] chars = s.toCharArray();
			int length = chars.length;
			int pos = 0;
			if (length == 1) {
				check = false;
			} else {
				check = true;
			}

			while (true) {
				if (check) {
					if (pos >= length) {
						return new String(chars);
					}

					check = false;
				} else {
					char[] buffer = chars;
					int slot = pos;

					while (true) {
						c = buffer[slot];
						int key;

						switch (pos % 5) {
						case 0:
							key = 86;
							break;
						case 1:
							key = 29;
							break;
						case 2:
							key = 75;
							break;
						case 3:
							key = 20;
							break;
						default:
							key = 41;
						}

						buffer[slot] = (char) (c ^ key);
						++pos;
						if (length != 0) {
							break;
						}

						buffer = chars;
						slot = length;
					}

					check = true;
				}
			}
		}

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			boolean compact = Flags.compactMode;
			// The selection background is applied only to a selected cell without focus, and every
			// other cell gets the list background.
			if (!cellHasFocus && isSelected) {
				super.setBackground(list.getSelectionBackground());
				if (compact) {
					super.setBackground(list.getBackground());
				}
			} else {
				super.setBackground(list.getBackground());
			}

			// Index -1 is the closed combo's own display, which shows the first preset's swatch.
			if (index == -1) {
				label.setForeground(TextStyle.COLORS[0]);
				label.setBackground(TextStyle.COLORS[0]);
			}

			if (index != -1 || compact) {
				// The custom entry is drawn black on white so its text stays readable.
				if (index == TextStyle.COLORS.length - 1) {
					label.setForeground(Color.black);
					label.setBackground(Color.white);
				} else {
					label.setForeground(TextStyle.COLORS[index]);
					label.setBackground(TextStyle.COLORS[index]);
					if (compact) {
						label.setForeground(Color.black);
						label.setBackground(Color.white);
					}
				}
			}

			// Preset entries get one label text and the custom entry another.
			if (index != TextStyle.COLORS.length - 1) {
				label.setText(decryptString(""));
				if (!compact)
					return this;
			}

			label.setText(decryptString(""));
			return this;
		}
	}

	/**
	 * Draws each family name in that family's own face, keeping the current style and size, so
	 * value must be non-null.
	 */
	static class FontCellRenderer extends JLabel implements ListCellRenderer {
		
		private final PadSettingsPanel owner;

		public FontCellRenderer(PadSettingsPanel ref) {
			owner = ref;
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Font f = this.getFont();
			this.setFont(new Font(value.toString(), f.getStyle(), f.getSize()));
			if (isSelected) {
				// A selected row gets the list's selection background and any other row gets the
				// list background.
				this.setBackground(list.getSelectionBackground());
				if (Flags.compactMode) {
					this.setBackground(list.getBackground());
				}
			} else {
				this.setBackground(list.getBackground());
			}

			this.setText(value.toString());
			return this;
		}
	}
}
