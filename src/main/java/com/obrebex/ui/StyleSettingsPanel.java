/*
 * Builds a settings tab for editing three text styles, stored in the project's parts array at
 * indices 0 to 2. Each style gets a preview pane plus font, size, color and effect controls and
 * bold, italic and underline check boxes. Listeners write each edit straight into the matching
 * part and repaint that part's preview. refreshControls copies a part's values into its controls
 * and sets the updating flag so that the resulting events are ignored. applyChanges stores the
 * effect choices, compares every part with the styles captured at construction, and dispatches an
 * engine event if any part differs.
 */
package com.obrebex.ui;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.tools.FontFamilies;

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
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class StyleSettingsPanel extends BaseTabbedPane implements ItemListener, ActionListener
{

	/**
	 * Strings come from this bundle, loaded for the locale of the application's string table, so
	 * labels, tooltips and effect names follow that locale.
	 */
	private ResourceBundle bundle;

	/**
	 * These arrays each hold one entry per style, indexed 0 to 2. That index is also the digit
	 * that starts each control's action command.
	 */
	protected JTextPane[] previews;
	protected JComboBox[] fontCombos;
	protected JComboBox[] sizeCombos;
	protected JComboBox[] colorCombos;
	protected JComboBox[] effectCombos;

	protected JCheckBox[] boldChecks;
	protected JCheckBox[] italicChecks;
	protected JCheckBox[] underlineChecks;

	/**
	 * Localized labels shared by all three effect combos. Their order gives the index stored in a
	 * part's alignment field.
	 */
	String[] effectNames;

	/**
	 * Styles built from the parts when the panel opens. applyChanges compares against them with
	 * matches to decide whether anything was edited.
	 */
	TextStyle[] originals;

	/**
	 * True while refreshControls is setting controls from code. Both listeners and applyPreview
	 * return early while it is set, so programmatic selections never write back into the parts.
	 */
	private boolean updating = false;

	public StyleSettingsPanel(AppContext appContext) {
		super(appContext, 18);

		bundle = ResourceBundle.getBundle(decodeString(""),
				Application.getStrings().getLocale());

		// All control arrays must exist before buildUi runs, because it fills them by index.
		previews = new JTextPane[3];
		fontCombos = new JComboBox[3];
		sizeCombos = new JComboBox[3];
		colorCombos = new JComboBox[3];
		effectCombos = new JComboBox[3];

		boldChecks = new JCheckBox[3];
		italicChecks = new JCheckBox[3];
		underlineChecks = new JCheckBox[3];

		effectNames = new String[] {
				bundle.getString(decodeString("")),
				bundle.getString(decodeString("")),
				bundle.getString(decodeString("")),
				bundle.getString(decodeString(""))
		};

		originals = new TextStyle[3];

		// The controls must exist before the loop below, which fills them from the parts.
		buildUi();

		// The snapshots are taken from the parts before any control event can change them.
		originals[0] = new TextStyle(appContext.data.projectFile.parts[0]);
		originals[1] = new TextStyle(appContext.data.projectFile.parts[1]);
		originals[2] = new TextStyle(appContext.data.projectFile.parts[2]);

		// For each style, refreshControls must come before applyPreview: applyPreview does nothing
		// while updating is set, and refreshControls clears that flag when it finishes. The loop
		// also stops early when BaseNode.locked is set.
		int i = 0;
		while(true) {
			refreshControls(i);
			applyPreview(i);

			i++;
			if (BaseNode.locked) break;
			if (i >= 3) break;
		}

	}

	/**
	 * Lays out a description, then one grid row per style. Every combo and check box is registered
	 * with a listener here, except the effect combos.
	 */
	private void buildUi()
	{
		JPanel panel = new JPanel(new BorderLayout(12, 24));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		// A non-editable, transparent, borderless text area serves as a label that wraps long
		// text.
		JTextArea descLabel = new JTextArea(bundle.getString(decodeString("")));
		descLabel.setWrapStyleWord(true);
		descLabel.setBorder(BorderFactory.createEmptyBorder());
		descLabel.setOpaque(false);
		descLabel.setLineWrap(true);
		descLabel.setEditable(false);
		descLabel.setAlignmentX(0f);

		panel.add(descLabel, decodeString(""));

		// One row per style, with 24 pixels of vertical space between rows.
		JPanel textStylesPanel = new JPanel(new GridLayout(3, 1, 0, 24));

		String[] chapters = new String[] {
			bundle.getString(decodeString("")),
			bundle.getString(decodeString("")),
			bundle.getString(decodeString(""))
		};

		for (int chapterIndex = 0; chapterIndex < 3; chapterIndex++) {
			JPanel helperTextPanel = new JPanel(new BorderLayout(0, 5));
			helperTextPanel.add(new JLabel(chapters[chapterIndex]), decodeString(""));

			previews[chapterIndex] = new JTextPane();
			previews[chapterIndex].setText(bundle.getString(decodeString("")));
			previews[chapterIndex].setToolTipText(bundle.getString(decodeString("")));
			previews[chapterIndex].setEditable(false);
			previews[chapterIndex].setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.gray, 1),
				BorderFactory.createEmptyBorder(2, 5, 2, 5)));

			helperTextPanel.add(previews[chapterIndex], decodeString(""));

			// Two rows: the combos on top and the check boxes below.
			JPanel fontSettingsPanel = new JPanel(new GridLayout(2, 1, 10, 0));
			JPanel fontSettings2Panel = new JPanel();
			fontSettings2Panel.setLayout(new BoxLayout(fontSettings2Panel, BoxLayout.X_AXIS));

			// The renderer draws each family name in its own font.
			fontCombos[chapterIndex] = new JComboBox<String>(FontFamilies.getFontNames());
			fontCombos[chapterIndex].setToolTipText(bundle.getString(decodeString("")));
			fontCombos[chapterIndex]
			.setRenderer(new FontNameRenderer(this));
			// The command is the style's digit followed by a suffix. The listeners read the digit
			// at position 0 and the option from position 2 onward, so this scheme only supports
			// single-digit indices.
			fontCombos[chapterIndex].setActionCommand(chapterIndex + decodeString(""));
			fontCombos[chapterIndex].addItemListener(this);
			fontSettings2Panel.add(fontCombos[chapterIndex]);
			fontSettings2Panel.add(Box.createRigidArea(new Dimension(10, 0)));

			// The entries of this combo line up with TextStyle.FONT_SIZES by index.
			// itemStateChanged relies on that to turn a selection into a size.
			sizeCombos[chapterIndex] = new JComboBox<String>(TextStyle.FONT_NAMES);
			sizeCombos[chapterIndex].setToolTipText(bundle.getString(decodeString("")));
			sizeCombos[chapterIndex].setActionCommand(chapterIndex + decodeString(""));
			sizeCombos[chapterIndex].addItemListener(this);
			SwingUtils.limitToPreferredSize(sizeCombos[chapterIndex]);
			fontSettings2Panel.add(sizeCombos[chapterIndex]);
			fontSettings2Panel.add(Box.createRigidArea(new Dimension(10, 0)));

			// This combo uses an ActionListener, not an ItemListener, so choosing the same entry
			// again still fires. That lets the last entry reopen the color chooser.
			colorCombos[chapterIndex] = new JComboBox<>(TextStyle.COLORS);
			colorCombos[chapterIndex].setFocusable(false);
			colorCombos[chapterIndex].setToolTipText(bundle.getString(decodeString("")));
			colorCombos[chapterIndex].setRenderer(new ColorCellRenderer(this));
			colorCombos[chapterIndex].setActionCommand(chapterIndex + decodeString(""));
			colorCombos[chapterIndex].addActionListener(this);
			SwingUtils.limitToPreferredSize(colorCombos[chapterIndex]);
			fontSettings2Panel.add(colorCombos[chapterIndex]);
			fontSettings2Panel.add(Box.createRigidArea(new Dimension(10, 0)));

			// No listener is attached. The selection is only read in applyChanges.
			effectCombos[chapterIndex] = new JComboBox<String>(effectNames);
			effectCombos[chapterIndex].setEditable(false);
			effectCombos[chapterIndex].setFocusable(false);
			effectCombos[chapterIndex].setToolTipText(bundle.getString(decodeString("")));
			SwingUtils.limitToPreferredSize(effectCombos[chapterIndex]);
			fontSettings2Panel.add(effectCombos[chapterIndex]);

			fontSettingsPanel.add(fontSettings2Panel);

			// The grid has four columns but receives only three check boxes.
			JPanel fontOptionsPanel = new JPanel(new GridLayout(1, 4, 0, 0));
			boldChecks[chapterIndex] = new JCheckBox(bundle.getString(decodeString("")), false);
			boldChecks[chapterIndex].setToolTipText(bundle.getString(decodeString("")));
			boldChecks[chapterIndex].setActionCommand(chapterIndex + decodeString(""));
			boldChecks[chapterIndex].addItemListener(this);
			fontOptionsPanel.add(boldChecks[chapterIndex]);

			italicChecks[chapterIndex] = new JCheckBox(bundle.getString(decodeString("")), false);
			italicChecks[chapterIndex].setToolTipText(bundle.getString(decodeString("")));
			italicChecks[chapterIndex].setActionCommand(chapterIndex + decodeString(""));
			italicChecks[chapterIndex].addItemListener(this);
			fontOptionsPanel.add(italicChecks[chapterIndex]);

			underlineChecks[chapterIndex] = new JCheckBox(bundle.getString(decodeString("")), false);
			underlineChecks[chapterIndex].setToolTipText(bundle.getString(decodeString("")));
			underlineChecks[chapterIndex]
			.setActionCommand(chapterIndex + decodeString(""));
			underlineChecks[chapterIndex].addItemListener(this);
			fontOptionsPanel.add(underlineChecks[chapterIndex]);

			fontSettingsPanel.add(fontOptionsPanel);

			helperTextPanel.add(fontSettingsPanel, decodeString(""));
			textStylesPanel.add(helperTextPanel);

			// When BaseNode.locked is set, the method returns here, so the style grid and the tab
			// are never added.
			if (BaseNode.locked) {
				return;
			}
		}

		panel.add(textStylesPanel, decodeString(""));

		addTab(bundle.getString(decodeString("")), panel);
	}

	/**
	 * Rebuilds the preview's character attributes from the part's current values. It is skipped
	 * while updating is set.
	 */
	private void applyPreview(int chapterIndex)
	{
		if (updating) {
			return;
		}

		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setFontFamily(style,
				mainFrame.data.projectFile.parts[chapterIndex].fontFamily);
		StyleConstants.setFontSize(style,
				mainFrame.data.projectFile.parts[chapterIndex].fontSize);
		StyleConstants.setForeground(style,
				mainFrame.data.projectFile.parts[chapterIndex].color);
		StyleConstants.setBold(style, mainFrame.data.projectFile.parts[chapterIndex].bold);
		StyleConstants.setItalic(style, mainFrame.data.projectFile.parts[chapterIndex].italic);
		StyleConstants.setUnderline(style,
				mainFrame.data.projectFile.parts[chapterIndex].underline);

		// setCharacterAttributes applies only to the selection, so the whole text is selected
		// first. Passing true replaces earlier attributes instead of merging with them. The
		// selection is then collapsed to position 0 so no highlight remains.
		previews[chapterIndex].selectAll();
		previews[chapterIndex].setCharacterAttributes(style, true);
		previews[chapterIndex].select(0, 0);
	}

	private void refreshControls(int chapterIndex)
	{
		// The flag must stay set until every control has been filled. Otherwise each setSelected
		// call would fire a listener that rewrites the part it is being read from.
		updating = true;

		fontCombos[chapterIndex]
				.setSelectedItem(mainFrame.data.projectFile.parts[chapterIndex].fontFamily);
		// The size selection is restored from lineSpacing, which itemStateChanged sets to the
		// chosen size index. The color selection is likewise restored from indent.
		sizeCombos[chapterIndex].setSelectedIndex(mainFrame.data.projectFile.parts[chapterIndex].lineSpacing);
		colorCombos[chapterIndex].setSelectedIndex(mainFrame.data.projectFile.parts[chapterIndex].indent);
		colorCombos[chapterIndex]
				.setBackground(mainFrame.data.projectFile.parts[chapterIndex].color);

		// with the flag set, each case falls through to the following ones
		switch(mainFrame.data.projectFile.parts[chapterIndex].alignment) {
		case 0:
			effectCombos[chapterIndex].setSelectedIndex(0);
			if (!BaseNode.locked) break;
		case 1:
			effectCombos[chapterIndex].setSelectedIndex(1);
			if (!BaseNode.locked) break;
		case 2:
			effectCombos[chapterIndex].setSelectedIndex(2);
			if (!BaseNode.locked) break;
		case 3:
			effectCombos[chapterIndex].setSelectedIndex(3);
			break;
		}

		boldChecks[chapterIndex]
				.setSelected(mainFrame.data.projectFile.parts[chapterIndex].bold);
		italicChecks[chapterIndex]
				.setSelected(mainFrame.data.projectFile.parts[chapterIndex].italic);
		underlineChecks[chapterIndex]
				.setSelected(mainFrame.data.projectFile.parts[chapterIndex].underline);

		updating = false;
	}

	/**
	 * Handles font and size combos and the three check boxes. The target style comes from the
	 * digit in the source's action command.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (updating) {
			return;
		}

		if (e.getSource() instanceof JComboBox) {
			// The value 2 is ItemEvent.DESELECTED. A combo change fires a deselect followed by a
			// select, and only the select is handled.
			if (e.getStateChange() == 2) {
				return;
			}
			JComboBox c = (JComboBox) e.getSource();
			String chapterIndexStr = c.getActionCommand().substring(0, 1);
			String option = c.getActionCommand().substring(2);
			int chapterIndex = Integer.parseInt(chapterIndexStr);

			if (option.equals(decodeString(""))) {
				String fontFamily = c.getSelectedItem().toString();
				Font font = c.getFont();
				// The combo's own font switches to the chosen family, keeping its current style
				// and size, so the closed combo shows the name in that font.
				c.setFont(new Font(fontFamily, font.getStyle(), font.getSize()));
				mainFrame.data.projectFile.parts[chapterIndex].fontFamily = fontFamily;
				applyPreview(chapterIndex);
			} else if (option.equals(decodeString(""))) {
				// For example, picking index 2 stores FONT_SIZES[2] as the size and 2 in
				// lineSpacing, which refreshControls later uses to reselect that entry.
				mainFrame.data.projectFile.parts[chapterIndex].fontSize = TextStyle.FONT_SIZES[c.getSelectedIndex()];
				mainFrame.data.projectFile.parts[chapterIndex].lineSpacing = c.getSelectedIndex();
				applyPreview(chapterIndex);
			}
		} else if (e.getSource() instanceof JCheckBox) {
			JCheckBox c = (JCheckBox) e.getSource();
			String chapterIndexStr = c.getActionCommand().substring(0, 1);
			String option = c.getActionCommand().substring(2);
			int chapterIndex = Integer.parseInt(chapterIndexStr);

			// The three checks are independent. Whichever suffix matches copies the box's state
			// into the part, and the preview is then redrawn.
			if (option.equals(decodeString(""))) {
				mainFrame.data.projectFile.parts[chapterIndex].bold = c.isSelected();
			}

			if (option.equals(decodeString(""))) {
				mainFrame.data.projectFile.parts[chapterIndex].italic = c.isSelected();
			}

			if (option.equals(decodeString(""))) {
				mainFrame.data.projectFile.parts[chapterIndex].underline = c.isSelected();
			}

			applyPreview(chapterIndex);
		}
	}

	/**
	 * Only color combos register this listener, so the cast to JComboBox holds for every event
	 * reaching here.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (updating) {
			return;
		}

		JComboBox c = (JComboBox) e.getSource();
		int chapterIndex = Integer.parseInt(c.getActionCommand().substring(0, 1));
		// the last entry lets the user pick a custom color
		if (c.getSelectedIndex() == TextStyle.COLORS.length - 1) {
			Color selectedColor = JColorChooser.showDialog(this,
					bundle.getString(decodeString("")),
					Color.black);
			// A cancelled chooser returns null. The combo then falls back to entry 0 and its
			// color, and indent is reset to 0 to match.
			if (selectedColor == null) {
				c.setSelectedIndex(0);
				c.setForeground(TextStyle.COLORS[0]);
				mainFrame.data.projectFile.parts[chapterIndex].color = TextStyle.COLORS[0];
				mainFrame.data.projectFile.parts[chapterIndex].indent = 0;
			} else {
				// The custom color is stored, and indent records the last index, so
				// refreshControls reselects the custom entry.
				c.setBackground(selectedColor);
				mainFrame.data.projectFile.parts[chapterIndex].color = selectedColor;
				mainFrame.data.projectFile.parts[chapterIndex].indent = c.getSelectedIndex();
				if (BaseNode.locked) {
					c.setBackground(
							TextStyle.COLORS[c.getSelectedIndex()]);
					mainFrame.data.projectFile.parts[chapterIndex].color = TextStyle.COLORS[c.getSelectedIndex()];
					mainFrame.data.projectFile.parts[chapterIndex].indent = c.getSelectedIndex();
				}
			}
		} else {
			// For a fixed entry, the combo's background, the part's color and indent all follow
			// the selected index. For example, index 1 stores COLORS[1] and indent 1.
			c.setBackground(TextStyle.COLORS[c.getSelectedIndex()]);
			mainFrame.data.projectFile.parts[chapterIndex].color = TextStyle.COLORS[c.getSelectedIndex()];
			mainFrame.data.projectFile.parts[chapterIndex].indent = c.getSelectedIndex();
		}

		applyPreview(chapterIndex);
	}

	/**
	 * Writes each effect combo's index into its part's alignment, then runs the change check.
	 */
	@Override
	public void applyChanges()
	{
		int i = 0;
		// holds the selected effect while looping, afterwards 1 if the first style is unchanged, else 0
		int effectIndex;
		while(true) {
			if (i < 3) {
				effectIndex = effectCombos[i].getSelectedIndex();
				if (BaseNode.locked) break;

				// with the flag set, each case falls through to the following ones
				switch(effectIndex) {
				case 0:
					mainFrame.data.projectFile.parts[i].alignment = 0;
					if (!BaseNode.locked) break;
				case 1:
					mainFrame.data.projectFile.parts[i].alignment = 1;
					if (!BaseNode.locked) break;
				case 2:
					mainFrame.data.projectFile.parts[i].alignment = 2;
					if (!BaseNode.locked) break;
				case 3:
					mainFrame.data.projectFile.parts[i].alignment = 3;
					break;
				}

				i++;
				if (!BaseNode.locked) continue;
			}

			effectIndex = mainFrame.data.projectFile.parts[0].matches(originals[0]) ? 1 : 0;
			break;
		}

		// Only part 0's comparison is carried in effectIndex. Parts 1 and 2 are compared directly.
		boolean hasChanged = false;
		if (effectIndex == 0) hasChanged = true;
		if (!mainFrame.data.projectFile.parts[1].matches(originals[1])) hasChanged = true;
		if (!mainFrame.data.projectFile.parts[2].matches(originals[2])) hasChanged = true;
		if (hasChanged) {
			// A wait cursor is shown only around the synchronous dispatch of event 5099.
			mainFrame.getHost().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			mainFrame.engineState.dispatch(5099, decodeString(""));
			mainFrame.getHost().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

	}

    /**
     * Draws a color swatch for the color combos. The last entry is drawn black on white with its
     * own text instead of a swatch.
     */
    static class ColorCellRenderer extends JPanel implements ListCellRenderer
    {

        private JLabel label;
        private final StyleSettingsPanel owner;

        public ColorCellRenderer(StyleSettingsPanel owner)
        {
            super(new BorderLayout());

            this.owner = owner;

            // The centered, opaque label carries the swatch color. The panel around it only shows
            // the list's background or selection color, inset by the empty border.
            label = new JLabel();
            label.setOpaque(true);
            label.setHorizontalAlignment(JLabel.CENTER);
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
            add(label, decodeString(""));
        }

        /**
         * setBackground is redirected to the label and also sets its text color, so any text drawn
         * on a swatch blends into the swatch. The panel's own background is set through
         * super.setBackground.
         */
        @Override
        public void setBackground(Color c)
        {

            if (label != null) {
                label.setBackground(c);
                label.setForeground(c);
            }
        }

        /**
         * Fixed at 30 pixels wide. The height still comes from the layout.
         */
        public Dimension getMinimumSize() {
            return new Dimension(30, super.getMinimumSize().height);
        }

        public Dimension getPreferredSize() {
            return new Dimension(30, super.getPreferredSize().height);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            // The selection color shows only when a cell is selected without focus. A focused or
            // unselected cell uses the list's background.
            if (!cellHasFocus && isSelected) {
                super.setBackground(list.getSelectionBackground());
                if (BaseNode.locked) super.setBackground(list.getBackground());
            } else {
               super.setBackground(list.getBackground());
            }

            // An index of -1 means the closed combo's display area is being drawn. It is shown in
            // the first color.
            if (index == -1) {
                label.setForeground(TextStyle.COLORS[0]);
                label.setBackground(TextStyle.COLORS[0]);
            }
            if (index != -1 || BaseNode.locked) {
                // For example, in a list of n colors, indices 0 to n-2 use their own color, and
                // index n-1 is drawn black on white.
                if (index != TextStyle.COLORS.length - 1) {
                    label.setForeground(TextStyle.COLORS[index]);
                    label.setBackground(TextStyle.COLORS[index]);
                    if (BaseNode.locked) {
                        label.setForeground(Color.black);
                        label.setBackground(Color.white);
                    }

                } else {
                    label.setForeground(Color.black);
                    label.setBackground(Color.white);
                }
            }

            // The last entry gets different label text from all the others.
            if (index != TextStyle.COLORS.length - 1) {
                label.setText(decodeString(""));
                if (!BaseNode.locked) {
                    return this;
                }
            }
            label.setText(decodeString(""));

            return this;
        }

        // XOR-decodes an embedded string constant
        private static String decodeString(String in) {
            // Each character is XORed with one of five keys, chosen by its position modulo 5. The
            // length is unchanged.
            char[] cc = in.toCharArray();
            int len = cc.length;
            int i = 0;
            if (i < len) do {
                cc[i] ^= switch (i % 5) {
                case 0 -> 3;
                case 1 -> 1;
                case 2 -> 19;
                case 3 -> 84;
                default -> 10;
                };
                i++;
            } while (i < len);
            return new String(cc);
        }
    }

    /**
     * Draws each font family name in that family, so the list previews the fonts.
     */
    static class FontNameRenderer extends JLabel implements ListCellRenderer
    {

    	private final StyleSettingsPanel owner;

        public FontNameRenderer(StyleSettingsPanel owner) {
        	this.owner = owner;
        	setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            // Style and size come from the label's current font, so only the family changes
            // between cells.
            Font f = StyleSettingsPanel.FontNameRenderer.this.getFont();
            StyleSettingsPanel.FontNameRenderer.this.setFont(new Font(value.toString(), f.getStyle(),
                    f.getSize()));

            // When BaseNode.locked is set, selected cells show the normal list background.
            if (isSelected) {
                StyleSettingsPanel.FontNameRenderer.this.setBackground(list.getSelectionBackground());
                if (BaseNode.locked) StyleSettingsPanel.FontNameRenderer.this.setBackground(
                		list.getBackground());
            } else {
            	StyleSettingsPanel.FontNameRenderer.this.setBackground(list.getBackground());
            }
            StyleSettingsPanel.FontNameRenderer.this.setText(value.toString());

            return StyleSettingsPanel.FontNameRenderer.this;
        }
    }

	/**
	 * The panel always reports itself as applicable.
	 */
	public boolean isApplicable() {
		return true;
	}

	// XOR-decodes an embedded string constant
    private static String decodeString(String in) {
		// The same scheme as the renderer's decoder but with a different five-key cycle, so the
		// two decoders cannot be swapped for each other.
		char[] cc = in.toCharArray();
		int len = cc.length;
		int i = 0;
		if (i < len) do {
			cc[i] ^= switch (i % 5) {
			case 0 -> 14;
			case 1 -> 107;
			case 2 -> 92;
			case 3 -> 85;
			default -> 17;
			};
			i++;
		} while (i < len);
		return new String(cc);
	}
}
