/*
 * Swing toolbar that edits the character and paragraph styling of the active text view in an
 * ImageTabPanel, and drives its undo and redo. Control events go to actionPerformed or
 * itemStateChanged, which apply StyledEditorKit actions and then refresh the view.
 * refreshFromEditor and updateFromAttributes work the other way, copying the view's attributes
 * back into the controls. The updating flag is shared by both directions: while it is set,
 * controls changed in code fire listener callbacks that return at once instead of re-applying
 * styles. The two listener methods and refreshFromEditor do nothing while the editor has no active
 * view.
 */
package com.obrebex.ui;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.actions.ImageTabPanel;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.FontFamilies;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.StyleConstants;
import javax.swing.undo.UndoManager;

public class TextStyleToolBar
	extends JToolBar
	implements ItemListener, ActionListener
{
	/**
	 * Tooltip and label text comes from this bundle, loaded with the application's current locale
	 * when the toolbar is built.
	 */
	private ResourceBundle		bundle		= ResourceBundle.getBundle (
			decodeString (""), Application.getStrings ().getLocale ());


	private AppContext			context;

	/**
	 * Entries of alignmentBox, three in all; applyStyleSet uses the selected position as an index
	 * into the project file's parts array.
	 */
	private String [ ]			alignmentNames;
	/**
	 * Starts true so that any events fired while the constructor builds and wires the controls are
	 * ignored; the constructor clears it as its last setup step.
	 */
	private boolean				updating	= true;

	public JButton				undoButton;
	public JButton				redoButton;

	public JComboBox			alignmentBox;
	public JComboBox			fontBox;
	public JComboBox			colorBox;
	public JComboBox			sizeBox;

	public JToggleButton		boldButton;
	public JToggleButton		italicButton;
	public JToggleButton		underlineButton;
	public JToggleButton		alignLeftButton;
	public JToggleButton		alignCenterButton;
	public JToggleButton		alignRightButton;
	public JToggleButton		alignJustifyButton;

	/**
	 * Every style action targets this editor's active view, which may be null when nothing is
	 * open.
	 */
	private ImageTabPanel		editor;

	/**
	 * Every control is created first, then added in toolbar order, with separators between the
	 * groups: undo and redo, the style-set box, the font, size and colour boxes, the bold, italic
	 * and underline toggles, and the four alignment toggles.
	 */
	public TextStyleToolBar(AppContext context, ImageTabPanel editor)
	{
		this.editor = null;
		alignmentNames = new String [ ] {
			bundle.getString (decodeString ("")),
			bundle.getString (decodeString ("")),
			bundle.getString (decodeString (""))
		};
		this.context = context;
		this.editor = editor;
		setRollover (true);
		setFloatable (false);
		updating = true;
		undoButton = new JButton (IconCache.getIcon (decodeString ("")));
		redoButton = new JButton (IconCache.getIcon (decodeString ("")));
		alignmentBox = new JComboBox (alignmentNames);
		fontBox = new JComboBox (FontFamilies.getFontNames ());
		sizeBox = new JComboBox (TextStyle.FONT_NAMES);
		colorBox = new JComboBox (TextStyle.COLORS);
		boldButton = new JToggleButton (IconCache.getIcon (decodeString ("")));
		italicButton = new JToggleButton (IconCache.getIcon (decodeString ("")));
		underlineButton = new JToggleButton (IconCache
				.getIcon (decodeString ("")));
		alignLeftButton = new JToggleButton (IconCache
				.getIcon (decodeString ("")));
		alignCenterButton = new JToggleButton (IconCache
				.getIcon (decodeString ("")));
		alignRightButton = new JToggleButton (IconCache
				.getIcon (decodeString ("")));
		alignJustifyButton = new JToggleButton (IconCache
				.getIcon (decodeString ("")));
		addSeparator ();
		undoButton.setToolTipText (bundle.getString (decodeString ("")));
		undoButton.addActionListener (this);
		add (undoButton);
		redoButton.setToolTipText (bundle.getString (decodeString ("")));
		redoButton.addActionListener (this);
		add (redoButton);
		addSeparator ();
		alignmentBox.setBackground (Color.white);
		alignmentBox.setToolTipText (bundle.getString (decodeString ("")));
		// actionPerformed recognises alignmentBox by this action command rather than by its
		// source, so that check comes before any source checks there.
		alignmentBox.setActionCommand (decodeString (""));
		alignmentBox.addActionListener (this);
		SwingUtils.fixWidth (alignmentBox);
		add (alignmentBox);
		add (Box.createRigidArea (new Dimension (10, 0)));
		fontBox.addItemListener (this);
		fontBox.setBackground (Color.white);
		fontBox.setRenderer (new FontCellRenderer ());
		fontBox.setToolTipText (bundle.getString (decodeString ("")));
		SwingUtils.fixWidth (fontBox);
		add (fontBox);
		add (Box.createRigidArea (new Dimension (10, 0)));
		sizeBox.addItemListener (this);
		sizeBox.setBackground (Color.white);
		sizeBox.setToolTipText (bundle.getString (decodeString ("")));
		SwingUtils.fixWidth (sizeBox);
		add (sizeBox);
		add (Box.createRigidArea (new Dimension (10, 0)));
		colorBox.addItemListener (this);
		// colorBox has both listeners: itemStateChanged applies the preset colours, while
		// actionPerformed handles the last entry, which opens a colour chooser.
		colorBox.addActionListener (this);
		colorBox.setRenderer (new ColorCellRenderer ());
		colorBox.setToolTipText (bundle.getString (decodeString ("")));
		SwingUtils.limitToPreferredSize (colorBox);
		add (colorBox);
		addSeparator ();
		boldButton.setToolTipText (bundle.getString (decodeString ("")));
		boldButton.addActionListener (this);
		add (boldButton);
		italicButton.setToolTipText (bundle.getString (decodeString ("")));
		italicButton.addActionListener (this);
		add (italicButton);
		underlineButton.setToolTipText (bundle.getString (decodeString ("")));
		underlineButton.addActionListener (this);
		add (underlineButton);
		addSeparator ();
		alignLeftButton.setToolTipText (bundle.getString (decodeString ("")));
		alignLeftButton.addActionListener (this);
		add (alignLeftButton);
		alignCenterButton.setToolTipText (bundle.getString (decodeString ("")));
		alignCenterButton.addActionListener (this);
		add (alignCenterButton);
		alignRightButton.setToolTipText (bundle.getString (decodeString ("")));
		alignRightButton.addActionListener (this);
		add (alignRightButton);
		alignJustifyButton.setToolTipText (bundle.getString (decodeString ("")));
		alignJustifyButton.addActionListener (this);
		add (alignJustifyButton);
		// From here on, listener callbacks act on the view.
		updating = false;
		if (BaseNode.locked)
			  AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	/**
	 * Dispatches first on the action command, then on the event source. Each branch sets updating,
	 * so controls changed inside the branch do not re-enter, and clears it before refreshing the
	 * view. Undo and redo clear it before acting, so controls that react to those steps are not
	 * suppressed.
	 */
	public void actionPerformed(ActionEvent actionevent)
	{
		if (updating || editor.getActiveView () == null)
			return;
		updating = true;
		if (actionevent.getActionCommand ().equals (decodeString ("")))
		{
			applyStyleSet ();
			editor.getActiveView ().refresh ();
			updating = false;
			return;
		}
		else
		if (actionevent.getSource () == undoButton)
		{
			updating = false;
			editor.getActiveView ().undo ();
			return;
		}
		else
		if (actionevent.getSource () == redoButton)
		{
			updating = false;
			editor.getActiveView ().redo ();
			return;
		}
		else
		if (actionevent.getSource () == colorBox)
		{
			// Only the last colour entry opens the chooser. A cancelled dialog returns null and
			// leaves the text unchanged. Preset entries were already applied by itemStateChanged,
			// so for them this branch only refreshes.
			if (colorBox.getSelectedIndex () == TextStyle.COLORS.length - 1)
			{
				Color color = JColorChooser.showDialog (this, bundle
						.getString (decodeString ("")), Color.black);
				if (color == null)
				{
					updating = false;
					return;
				}
				(new StyledEditorKit.ForegroundAction ((new StringBuffer ())
						.append (decodeString ("")).append (color.toString ())
						.toString (), color)).actionPerformed (new ActionEvent (
						colorBox, 0, ""));
				// The box background shows the picked colour, because the custom entry has no
				// fixed colour of its own.
				colorBox.setBackground (color);
			}
			updating = false;
			editor.getActiveView ().refresh ();
			return;
		}
		else
		if (actionevent.getSource () == boldButton)
		{
			(new StyledEditorKit.BoldAction ()).actionPerformed (new ActionEvent (boldButton,
					0, ""));
			// The toggle state is read back from the view's input attributes after the action, so
			// it matches the real result rather than the button's own click state.
			boldButton.setSelected (StyleConstants.isBold (editor.getActiveView ()
					.getInputAttributes ()));
			updating = false;
			editor.getActiveView ().refresh ();
			return;
		}
		else
		if (actionevent.getSource () == italicButton)
		{
			(new StyledEditorKit.ItalicAction ()).actionPerformed (new ActionEvent (
					italicButton, 0, ""));
			italicButton.setSelected (StyleConstants.isItalic (editor.getActiveView ()
					.getInputAttributes ()));
			updating = false;
			editor.getActiveView ().refresh ();
			return;
		}
		else
		if (actionevent.getSource () == underlineButton)
		{
			(new StyledEditorKit.UnderlineAction ()).actionPerformed (new ActionEvent (
					underlineButton, 0, ""));
			underlineButton.setSelected (StyleConstants.isUnderline (editor.getActiveView ()
					.getInputAttributes ()));
			updating = false;
			editor.getActiveView ().refresh ();
			return;
		}
		// Toggles map to indexes 0 to 3 for left, centre, right and justified, the same values
		// StyleConstants uses for paragraph alignment.
		if (actionevent.getSource () == alignLeftButton)
			alignParagraph (0);
		if (actionevent.getSource () == alignCenterButton)
			alignParagraph (1);
		if (actionevent.getSource () == alignRightButton)
			alignParagraph (2);
		if (actionevent.getSource () == alignJustifyButton)
			alignParagraph (3);
		updating = false;
		editor.getActiveView ().refresh ();
	}

	/**
	 * Applies the style set chosen in alignmentBox: its index i picks parts[i] of the project
	 * file. That part's fields fill the font, size, colour and toggle controls, and its two
	 * attribute sets become the character and paragraph attributes of the view. Setting controls
	 * here fires their listeners, which return early because the caller set updating first.
	 */
	private void applyStyleSet()
	{
		int i = alignmentBox.getSelectedIndex ();
		MutableAttributeSet mutableattributeset = context.data.projectFile.parts [i]
				.toAttributeSet ();
		MutableAttributeSet mutableattributeset1 = context.data.projectFile.parts [i]
				.alignmentAttributes ();
		updateAlignButtons (context.data.projectFile.parts [i].alignment);
		fontBox.setSelectedItem (context.data.projectFile.parts [i].fontFamily);
		fontBox.setFont (new Font (context.data.projectFile.parts [i].fontFamily, fontBox.getFont ()
				.getStyle (), fontBox.getFont ().getSize ()));
		// Size and colour are selected by index from the part's lineSpacing and indent fields, so
		// these values must be valid indexes into those boxes.
		sizeBox.setSelectedIndex (context.data.projectFile.parts [i].lineSpacing);
		colorBox.setSelectedIndex (context.data.projectFile.parts [i].indent);
		colorBox.setBackground (context.data.projectFile.parts [i].color);
		boldButton.setSelected (context.data.projectFile.parts [i].bold);
		italicButton.setSelected (context.data.projectFile.parts [i].italic);
		underlineButton.setSelected (context.data.projectFile.parts [i].underline);
		// Both sets are tagged with i under this key, so that updateFromAttributes can later read
		// the tag back and reselect this entry.
		mutableattributeset.addAttribute ("", new Integer (i));
		mutableattributeset1.addAttribute ("", new Integer (i));
		mutableattributeset.addAttribute (decodeString (""), "");
		mutableattributeset.addAttribute (decodeString (""), "");
		mutableattributeset.addAttribute (decodeString (""), "");
		mutableattributeset.addAttribute (decodeString (""), "");
		mutableattributeset.addAttribute (decodeString (""), "");
		mutableattributeset.addAttribute (decodeString (""), "");
		mutableattributeset1.addAttribute (decodeString (""), "");
		editor.getActiveView ().setCharacterAttributes (mutableattributeset, false);
		editor.getActiveView ().setParagraphAttributes (mutableattributeset1, false);
	}

	/**
	 * Selects the matching toggle, then runs a StyledEditorKit alignment action. The event source
	 * is the toolbar, not an editor pane, so the kit applies it to the most recently focused text
	 * component.
	 */
	private void alignParagraph(int i)
	{
		updateAlignButtons (i);
		(new StyledEditorKit.AlignmentAction ((new StringBuffer ()).append (decodeString ("")).append (i)
				.toString (), i)).actionPerformed (new ActionEvent (this, 0, ""));
	}

	/**
	 * For 0 to 3 exactly one toggle ends up selected; any other value clears all four.
	 */
	private void updateAlignButtons(int i)
	{
		alignLeftButton.setSelected (i == 0);
		alignCenterButton.setSelected (i == 1);
		alignRightButton.setSelected (i == 2);
		alignJustifyButton.setSelected (i == 3);
	}

	/**
	 * Handles the font, size and colour selections, applying the change and then refreshing the
	 * view. JComboBox reports both the deselected and the selected item, so a change can run this
	 * twice; both passes read the current selection, so they apply the same value.
	 */
	public void itemStateChanged(ItemEvent itemevent)
	{
		if (updating || editor.getActiveView () == null)
			return;
		updating = true;
		if (itemevent.getSource () == fontBox)
		{
			applyFontFamily ();
			updating = false;
			editor.getActiveView ().refresh ();
			return;
		}
		if (itemevent.getSource () == sizeBox)
		{
			applyFontSize ();
			updating = false;
			editor.getActiveView ().refresh ();
			return;
		}
		if (itemevent.getSource () == colorBox)
		{
			Color color = TextStyle.COLORS [colorBox.getSelectedIndex ()];
			// The last entry is the custom colour slot, handled in actionPerformed, so it is not
			// applied here; its array colour still becomes the box background.
			if (colorBox.getSelectedIndex () != TextStyle.COLORS.length - 1)
				(new StyledEditorKit.ForegroundAction ((new StringBuffer ()).append (decodeString (""))
						.append (color.toString ()).toString (), color))
						.actionPerformed (new ActionEvent (colorBox, 0, ""));
			colorBox.setBackground (color);
			updating = false;
			editor.getActiveView ().refresh ();
			return;
		}
		else
		{
			// Events from any other source only release the guard.
			updating = false;
			return;
		}
	}

	/**
	 * The size box index is mapped through TextStyle.FONT_SIZES, so that array must line up entry
	 * for entry with the box's items.
	 */
	private void applyFontSize()
	{
		int i = TextStyle.FONT_SIZES [sizeBox.getSelectedIndex ()];
		(new StyledEditorKit.FontSizeAction ((new StringBuffer ()).append (decodeString ("")).append (i)
				.toString (), i)).actionPerformed (new ActionEvent (sizeBox, 0,
				""));
	}

	/**
	 * The box's own font switches to the chosen family, so the closed box previews it.
	 */
	private void applyFontFamily()
	{
		String s = fontBox.getSelectedItem ().toString ();
		fontBox.setFont (new Font (s, fontBox.getFont ().getStyle (), fontBox
				.getFont ().getSize ()));
		(new StyledEditorKit.FontFamilyAction ((new StringBuffer ())
				.append (decodeString ("")).append (s).toString (), s))
				.actionPerformed (new ActionEvent (fontBox, 0, ""));
	}

	/**
	 * Syncs the controls from the start of the active view's content: character attributes for the
	 * range 0 to 1 and paragraph attributes at offset 0. The alignParagraph call also re-applies
	 * the view's current alignment through the editor kit.
	 */
	public void refreshFromEditor()
	{
		if (editor.getActiveView () == null)
		{
			return;
		}
		else
		{
			alignParagraph (editor.getActiveView ().getAlignment ());
			updateFromAttributes (editor.getActiveView ().getAttributesRange (0, 1),
					editor.getActiveView ().getParagraphAttributes (0));
			return;
		}
	}

	/**
	 * Each button is enabled only when the manager can perform that step, and its tooltip then
	 * carries the manager's presentation name. Otherwise the button is disabled and shows the
	 * plain tooltip.
	 */
	public void updateUndoRedo(UndoManager undomanager)
	{
		if (undomanager.canUndo ())
		{
			undoButton.setEnabled (true);
			undoButton.setToolTipText ((new StringBuffer ())
					.append (bundle.getString (decodeString (""))).append (decodeString (""))
					.append (undomanager.getUndoPresentationName ()).toString ());
			if (BaseNode.locked)
			{
				undoButton.setEnabled (false);
				undoButton.setToolTipText (bundle.getString (decodeString ("")));
			}
		}
		else
		{
			undoButton.setEnabled (false);
			undoButton.setToolTipText (bundle.getString (decodeString ("")));
		}
		if (undomanager.canRedo ())
		{
			redoButton.setEnabled (true);
			redoButton.setToolTipText ((new StringBuffer ())
					.append (bundle.getString (decodeString (""))).append (decodeString (""))
					.append (undomanager.getRedoPresentationName ()).toString ());
			if (!BaseNode.locked)
				return;
		}
		redoButton.setEnabled (false);
		redoButton.setToolTipText (bundle.getString (decodeString ("")));
	}

	/**
	 * Copies the first character attribute set into the combo boxes and passes all sets to the
	 * toggles. updating is held meanwhile so that the listeners ignore these changes. A missing
	 * style-set tag selects entry 2, the last of the three.
	 */
	public void updateFromAttributes(AttributeSet aattributeset[],
			AttributeSet attributeset)
	{
		updating = true;
		AttributeSet attributeset1 = aattributeset [0];
		Integer integer = (Integer) attributeset1.getAttribute ("");
		alignmentBox.setSelectedIndex (integer != null
				? integer.intValue ()
				: 2);
		fontBox.setSelectedItem (StyleConstants.getFontFamily (attributeset1));
		fontBox.setFont (new Font (StyleConstants.getFontFamily (attributeset1),
				fontBox.getFont ().getStyle (), fontBox.getFont ().getSize ()));
		// Size is matched by the string form of the point size; for a non-editable box, a size
		// missing from its items leaves the current selection unchanged.
		sizeBox.setSelectedItem (Integer.toString (StyleConstants
				.getFontSize (attributeset1)));
		Color color = StyleConstants.getForeground (attributeset1);
		int i = TextStyle.indexOfColor (color);
		// A colour that TextStyle.indexOfColor cannot find in the preset list falls back to index
		// 7.
		if (i == -1)
		{
			colorBox.setSelectedIndex (7);
			if (BaseNode.locked)
			{
				colorBox.setSelectedIndex (i);
			}
		}
		else
		{
			colorBox.setSelectedIndex (i);
		}
		// The background always shows the real colour, even when it matched no entry.
		colorBox.setBackground (color);
		updateStyleToggles (aattributeset);
		updateAlignButtons (StyleConstants.getAlignment (attributeset));
		updating = false;
	}

	/**
	 * When the loop completes, each toggle is selected if at least one of the given sets carries
	 * that style, so a mixed selection shows as on.
	 */
	private void updateStyleToggles(AttributeSet aattributeset[])
	{
		boolean flag = false;
		boolean flag1 = false;
		boolean flag2 = false;
		for (int i = 0; i < aattributeset.length; i++)
		{
			if (BaseNode.locked)
			{
				return;
			}
			if (StyleConstants.isBold (aattributeset [i]))
				flag = true;
			if (StyleConstants.isItalic (aattributeset [i]))
				flag1 = true;
			if (StyleConstants.isUnderline (aattributeset [i]))
				flag2 = true;
		}

		boldButton.setSelected (flag);
		italicButton.setSelected (flag1);
		underlineButton.setSelected (flag2);
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String s)
	{
		// Each character is XORed with a key that cycles through five values by position, so
		// applying the method twice returns the input.
		char [ ] chars = s.toCharArray ();
		int i = 0;
		do
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 3;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 38;
					break;
				default:
					key = 92;
					break;
			}
			chars [i] = (char) (chars [i] ^ key);
			i++;
		}
		while (i < chars.length);
		return new String (chars);
	}

	/**
	 * Draws each colour entry as a centred label filled with its colour, inside a padded panel
	 * whose background marks list selection.
	 */
	class ColorCellRenderer
		extends JPanel
		implements ListCellRenderer
	{

		/**
		 * Overridden so that background changes reach the label rather than the panel; the
		 * renderer sets the panel's own background through super. The null check covers calls made
		 * during the JPanel constructor, before label is assigned.
		 */
		public void setBackground(Color color)
		{
			if (label != null)
			{
				label.setBackground (color);
				label.setForeground (color);
			}
		}

		private JLabel	label;

		public ColorCellRenderer()
		{
			super (new BorderLayout ());
			label = new JLabel ();
			label.setOpaque (true);
			label.setHorizontalAlignment (0);
			setOpaque (true);
			setBorder (BorderFactory.createEmptyBorder (1, 5, 1, 5));
			add (label, BorderLayout.CENTER);
		}

		/**
		 * Index -1 is the closed box's display cell and shows the first colour. The last entry,
		 * the custom slot, is drawn black on white and gets its own text.
		 */
		public Component getListCellRendererComponent(JList jlist,
				Object obj, int i, boolean flag, boolean flag1)
		{
			if (flag)
			{
				super.setBackground (jlist.getSelectionBackground ());
				if (BaseNode.locked)
				{
					super.setBackground (jlist.getBackground ());
				}
			}
			else
			{
				super.setBackground (jlist.getBackground ());
			}
			if (i == -1)
			{
				label.setForeground (TextStyle.COLORS [0]);
				label.setBackground (TextStyle.COLORS [0]);
			}
			if (i != -1 || BaseNode.locked)
			{
				if (i != TextStyle.COLORS.length - 1)
				{
					label.setForeground (TextStyle.COLORS [i]);
					label.setBackground (TextStyle.COLORS [i]);
					if (BaseNode.locked)
					{
						label.setForeground (java.awt.Color.black);
						label.setBackground (java.awt.Color.white);
					}
				}
				else
				{
					label.setForeground (java.awt.Color.black);
					label.setBackground (java.awt.Color.white);
				}
			}
			if (i != TextStyle.COLORS.length - 1)
			{
				label.setText (decodeString (""));
				if (!BaseNode.locked)
					return this;
			}
			label.setText (decodeString (""));
			return this;
		}

		// XOR-decodes an obfuscated string literal
		private static String decodeString(String s)
		{
			char [ ] chars = s.toCharArray ();
			int i = 0;
			do
			{
				int key;
				switch (i % 5)
				{
					case 0:
						key = 31;
						break;
					case 1:
						key = 47;
						break;
					case 2:
						key = 23;
						break;
					case 3:
						key = 97;
						break;
					default:
						key = 69;
						break;
				}
				chars [i] = (char) (chars [i] ^ key);
				i++;
			}
			while (i < chars.length);
			return new String (chars);
		}
	}

	/**
	 * Shows each font name in its own family while keeping the current style and size, using the
	 * list's selection colours for the selected row.
	 */
	class FontCellRenderer extends JLabel
		implements ListCellRenderer
	{

		public FontCellRenderer()
		{
			setOpaque (true);
		}

		public Component getListCellRendererComponent(JList jlist,
				Object obj, int i, boolean flag, boolean flag1)
		{
			Font font = getFont ();
			setFont (new Font (obj.toString (), font.getStyle (), font.getSize ()));
			if (flag)
			{
				setBackground (jlist.getSelectionBackground ());
				setForeground (jlist.getSelectionForeground ());
				if (BaseNode.locked)
				{
					setBackground (jlist.getBackground ());
					setForeground (jlist.getForeground ());
				}
			}
			else
			{
				setBackground (jlist.getBackground ());
				setForeground (jlist.getForeground ());
			}
			setText (obj.toString ());
			return this;
		}
	}


}
