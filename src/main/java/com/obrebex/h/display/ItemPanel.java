/*
 * Frames one ViewItem's component in a light-gray bordered panel, with a button row below it when
 * the item is openable, deletable or expandable. Button clicks return to actionPerformed. One
 * command asks the item to resize; the other, after confirmation, has the RichTextDocument remove
 * this panel. The three size methods combine the item's fixed size, or the component's own size
 * when that is -1, with the button row's size. The constructor reads the shared ViewItem.swapped
 * flag on entry and, if it was set, toggles the static AppContext.debugEnabled.
 */
package com.obrebex.h.display;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.RichTextDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.Position;

public class ItemPanel extends JPanel implements ActionListener {
	
	/**
	 * This is loaded once when the class initialises, using the application's locale. A missing
	 * bundle makes class initialisation fail with MissingResourceException.
	 */
	private static ResourceBundle strings =
			ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
	
	private AppContext owner;
	
	private ViewItem item;
	
	private RichTextDocument remover;
	
	private JPanel buttonPanel = null;
	
	/**
	 * Only callers set and read this; nothing in this class uses it.
	 */
	private Position position = null;
	
	public ItemPanel(AppContext owner, ViewItem item, RichTextDocument remover) {
		boolean wasSwapped = ViewItem.swapped;
		
		this.owner = owner;
		this.item = item;
		this.remover = remover;
		
		setLayout(new BorderLayout(2, 2));
		setOpaque(false);
		setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
		
		add(this.item.getComponent(), BorderLayout.CENTER);
		
		// An item that is only expandable still gets the row, but no button is added for that
		// flag, so the row holds only glue.
		if (this.item.isOpenable() || this.item.isDeletable()
				|| this.item.isExpandable()) {
			buttonPanel = new JPanel();
			buttonPanel.setOpaque(false);
			buttonPanel.setLayout(new BoxLayout(buttonPanel,
					BoxLayout.X_AXIS));
			
			if (this.item.isOpenable()) {
				JButton openButton = new JButton(IconCache.getIcon(decrypt("")));
				openButton.setToolTipText(strings.getString(decrypt("")));
				openButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				openButton.setMargin(new Insets(1, 1, 1, 1));
				openButton.setActionCommand(decrypt(""));
				openButton.addActionListener(this);
				buttonPanel.add(openButton);
				// This is a 1-pixel gap that keeps the open button apart from a following delete
				// button.
				buttonPanel.add(Box.createRigidArea(new Dimension(1, 0)));
			}
			
			if (this.item.isDeletable()) {
				JButton deleteButton = new JButton(IconCache.getIcon(decrypt("")));
				deleteButton.setToolTipText(strings.getString(decrypt("")));
				deleteButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				deleteButton.setMargin(new Insets(1, 1, 1, 1));
				deleteButton.setActionCommand(decrypt(""));
				deleteButton.addActionListener(this);
				buttonPanel.add(deleteButton);
			}
			
			// The glue takes the spare width, keeping the buttons packed at the left.
			buttonPanel.add(Box.createHorizontalGlue());
			add(buttonPanel, BorderLayout.SOUTH);
		}
		// This tests the value captured on entry, not the flag's current value.
		if (wasSwapped) {
			AppContext.debugEnabled = (!AppContext.debugEnabled);
		}
	}
	
	public Position getPosition() { return position; }
	public void setPosition(Position position) { this.position = position; }
	
	public void actionPerformed(ActionEvent e) {
		// The strings compared here come from the same decrypt calls given to the buttons'
		// setActionCommand, so each button's clicks reach one branch.
		if (e.getActionCommand().equals(decrypt(""))) {
			item.resize();
		} else if (e.getActionCommand().equals(decrypt(""))) {
			// If the user declines the dialog, the panel stays in place.
			boolean result = SwingUtils.confirm(owner.getHost(),
					strings.getString(decrypt("")),
					strings.getString(decrypt("")));
			
			if (!result)
				return;
			
			remover.removeComponent(this);
		}
	}
	
	public ViewItem getItem() { return item; }
	
	/**
	 * Width is the item's fixed width or the component's minimum, raised to at least the button
	 * row's minimum width so the buttons stay visible. Height gets 2 extra pixels plus the row's
	 * height. For example, a fixed 200x100 item with a 60x24 row gives 200x126. A fixed width of
	 * 40 would become 60.
	 */
	public Dimension getMinimumSize() {
		int width = item.getPreferredWidth();
		
		if (width == -1)
			width = item.getComponent().getMinimumSize().width;
		
		int height = item.getPreferredHeight();
		
		if (height == -1)
			height = item.getComponent().getMinimumSize().height;
		
		height += 2;
		
		if (buttonPanel != null) {
			height += buttonPanel.getMinimumSize().height;
			
			if (width < buttonPanel.getMinimumSize().width)
				width = buttonPanel.getMinimumSize().width;
		}
		
		return new Dimension(width, height);
	}
	
	public Dimension getPreferredSize() {
		int width = item.getPreferredWidth();
		
		if (width == -1)
			width = item.getComponent().getPreferredSize().width;
		
		int height = item.getPreferredHeight();
		
		if (height == -1)
			height = item.getComponent().getPreferredSize().height;
		
		height += 2;
		
		// Height uses the row's preferred height, but the width floor still uses the row's minimum
		// width, as in all three size methods.
		if (buttonPanel != null) {
			height += buttonPanel.getPreferredSize().height;
			
			if (width < buttonPanel.getMinimumSize().width)
				width = buttonPanel.getMinimumSize().width;
		}
		
		return new Dimension(width, height);
	}
	
	public Dimension getMaximumSize() {
		// With -1, the component's maximum size becomes the base, and the row is added on top of
		// it.
		int width = item.getPreferredWidth();
		
		if (width == -1)
			width = item.getComponent().getMaximumSize().width;
		
		int height = item.getPreferredHeight();
		
		if (height == -1)
			height = item.getComponent().getMaximumSize().height;
		
		height += 2;
		
		if (buttonPanel != null) {
			height += buttonPanel.getMaximumSize().height;
			
			if (width < buttonPanel.getMinimumSize().width)
				width = buttonPanel.getMinimumSize().width;
		}
		
		return new Dimension(width, height);
	}

	/**
	 * Index mod 5 selects the key, e.g. index 3 uses key 7. XOR with the same key restores the
	 * input.
	 */
	private static String decrypt(String pass) {
		char[] characters = pass.toCharArray();
		int i = 0;
		
		// XOR each character with a repeating five-value key
		if (i < characters.length) do {
			int key;
			
			switch (i % 5) {
			case 0: key = 106; break;
			case 1: key = 109; break;
			case 2: key = 39; break;
			case 3: key = 7; break;
			default: key = 21; break;
			}
			
			characters[i] = (char)(characters[i] ^ key);
			i++;
		} while (i < characters.length);

		return new String(characters);
	}
	
}
