/*
 * Shows the children of a Section2 model one at a time in one or two TextEditorPanel views, with
 * first/previous/next/last buttons and a combo for picking a child. The constructor restores the
 * selected index from a TabSetting and a visibility flag from user Preferences, builds the
 * controls, then applies the layout mode stored in projectFile.revision. Each navigation method
 * changes `index`, calls updateButtons to sync the buttons and combo while `updating` silences
 * their listeners, then calls rebuildViews to recreate the views for the new child. Edits go
 * through projectFile.pushEdit, and applyChanges writes the index and visibility back.
 */
package com.obrebex.gui.actions;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.tabs.TabSetting;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.Item;
import com.obrebex.ui.Section2;
import com.obrebex.ui.TextEditorPanel;
import com.obrebex.ui.TextStyleToolBar;
import com.obrebex.ui.chooser.ImageFileFilter;
import com.obrebex.ui.chooser.ImagePreviewAccessory;
import com.obrebex.ui.clipboard.ClipboardImageLoader;
import com.obrebex.model.commands.VersionDeleteAction;
import com.obrebex.model.commands.VersionDuplicateAction;
import com.obrebex.model.commands.VersionMoveAction;
import com.obrebex.h.display.ImageItem;
import com.obrebex.h.display.ViewItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * `index` is the position of the shown child in `model`, and `current` caches
 * model.getChild(index); rebuildViews and the edit commands keep the two in step.
 */
public class ImageTabPanel extends BaseTabbedPane implements ActionListener
{
	public Section2 getSection()
	{
		return model;
	}

	/**
	 * Resolved once per instance with the application's string locale; every tooltip, tab title
	 * and message dialog text is read from this bundle.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());

	private Section2 model;
	private Item current;

	// UI components
	private JComboBox indexCombo;

	private JButton
		firstButton,
		previousButton,
		nextButton,
		lastButton;

	/**
	 * Stays null until the last step of the constructor, where addSong(this) supplies it.
	 */
	private TextStyleToolBar binding = null;

	private JButton toggleButton;
	private JPanel labelPanel;

	/**
	 * These values are stored in projectFile.revision, so the chosen layout is restored by the
	 * next constructed panel.
	 */
	public static final int
		MODE_SINGLE = 0,
		MODE_SIDE_BY_SIDE = 1,
		MODE_STACKED = 2;

	private JToggleButton
		singleButton,
		sideButton,
		stackedButton;

	private TextEditorPanel
		activeView = null,
		firstView = null,
		secondView = null;

	private JPanel viewPanel;

	/**
	 * layoutMode starts at -1, which matches no mode, so the constructor's first setLayoutMode
	 * call always builds the views instead of taking the early return.
	 */
	private int layoutMode = -1, index = 0;
	/**
	 * While `updating` is true, the navigation and combo listeners return at once, so a
	 * programmatic setSelectedIndex does not re-enter selectIndex.
	 */
	private boolean updating = false, visible = false;
	/**
	 * Static, so one flag is shared by every instance of this panel.
	 */
	public static boolean compactMode = false;

	public ImageTabPanel(AppContext context, Section2 model)
	{
		super(context, 100 + model.getIndex2());

		this.model = model;

		TabSetting settings = mainFrame
				.data.findTrack(decodeString("") + this.model.getId());

		// A missing setting or a stale index falls back to the first child; for example, a stored
		// selectedIndex of 5 with 3 children gives 0.
		if (settings == null || settings.selectedIndex >= this.model.childCount())
		{
			this.index = 0;
		}
		else
		{
			this.index = settings.selectedIndex;

			if (compactMode)
			{
				this.index = 0;
			}
		}

		// Must be set before buildTab, because updateLabel inside buildTab reads `current`.
		current = this.model.getChild(index);

		Preferences preferences = Preferences
				.userRoot()
				.node(Application.getPrefsPath() + 
						decodeString(""));

		visible = preferences
			.getBoolean(decodeString(""), true);
		
		// buildTab creates the buttons, combo, labelPanel and viewPanel that the next three calls
		// use, so it must run first.
		buildTab();
		
		updateButtons();
		setPanelVisible(visible);
		setLayoutMode(mainFrame.data.projectFile.revision);
		
		binding = mainFrame.getHost().addSong(this);
	}

	/**
	 * Stacks the controls row, the label panel, a 10-pixel spacer and the view grid vertically,
	 * then adds the whole column as a tab titled from the model's label.
	 */
	private void buildTab()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new EmptyBorder(12, 12, 12, 12));
		panel.add(buildControls());

		labelPanel = new JPanel(new BorderLayout());
		labelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		updateLabel();
		panel.add(labelPanel);

		panel.add(Box.createRigidArea(new Dimension(0, 10)));

		// One row with any number of columns; setLayoutMode replaces this layout once it knows the
		// mode.
		viewPanel = new JPanel(new GridLayout(1, 0, 12, 12));
		viewPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(viewPanel);

		String[] title = new String[] { model.getLabel() };
		addTab(MessageFormat.format(bundle.getString(decodeString("")), title), panel);
	}

	/**
	 * Lays out the layout toggles on the west, the navigation buttons around the index combo in
	 * the center, and the label toggle button on the east.
	 */
	private JPanel buildControls()
	{
		Insets buttonInsets = new Insets(2, 4, 2, 4);

		JPanel p = new JPanel(new BorderLayout(24, 24));

		ButtonGroup bg;

		bg = new ButtonGroup();
		JPanel layoutPanel = new JPanel(new GridLayout(1, 3, 5, 5));

		singleButton = new JToggleButton(IconCache.getIcon(decodeString("")));
		singleButton.setToolTipText(bundle.getString(decodeString("")));
		singleButton.setMargin(buttonInsets);
		// A ChangeListener also fires on deselection and rollover, so only the selected state
		// switches the mode; the ButtonGroup keeps a single toggle selected.
		singleButton.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (singleButton.isSelected())
					setLayoutMode(MODE_SINGLE);
			}
		});
		layoutPanel.add(singleButton);
		bg.add(singleButton);

		stackedButton = new JToggleButton(IconCache.getIcon(decodeString("")));
		stackedButton.setToolTipText(bundle.getString(decodeString(""))); 
		stackedButton.setMargin(buttonInsets);
		stackedButton.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (stackedButton.isSelected())
					setLayoutMode(MODE_STACKED);
			}
		});
		layoutPanel.add(stackedButton);
		bg.add(stackedButton);

		sideButton = new JToggleButton(IconCache.getIcon(decodeString("")));
		sideButton.setToolTipText(decodeString("")); 
		sideButton.setMargin(buttonInsets);
		sideButton.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (sideButton.isSelected())
					setLayoutMode(MODE_SIDE_BY_SIDE);
			}
		});
		layoutPanel.add(sideButton);
		bg.add(sideButton);
		
		p.add(layoutPanel, BorderLayout.WEST);

		JPanel programPanel = new JPanel(new BorderLayout(6, 6));

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 6, 6));
		firstButton = new JButton(IconCache.getIcon(decodeString("")));
		firstButton.setToolTipText(bundle.getString(decodeString(""))); 
		firstButton.setMargin(buttonInsets);
		firstButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updating)
					return;
				goFirst();
			}
		});
		buttonPanel.add(firstButton);

		previousButton = new JButton(IconCache.getIcon(decodeString("")));
		previousButton.setToolTipText(bundle.getString(decodeString(""))); 
		previousButton.setMargin(buttonInsets);
		previousButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updating)
					return;
				goPrevious();
			}
		});
		buttonPanel.add(previousButton);

		programPanel.add(buttonPanel, BorderLayout.WEST);

		indexCombo = new JComboBox();
		// Filled before the ItemListener is attached, so the first population triggers no
		// selection handling.
		refreshIndexCombo();
		indexCombo.setToolTipText(bundle.getString(decodeString(""))); 
		indexCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Changing the selection fires DESELECTED for the old item as well as SELECTED for
				// the new one; only the latter is acted on.
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				if (updating)
					return;
				selectIndex(indexCombo.getSelectedIndex());
			}
		});

		programPanel.add(indexCombo, BorderLayout.CENTER);

		buttonPanel = new JPanel(new GridLayout(1, 2, 6, 6));
		nextButton = new JButton(IconCache.getIcon(decodeString("")));
		nextButton.setToolTipText(bundle.getString(decodeString(""))); 
		nextButton.setMargin(buttonInsets);
		nextButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updating)
					return;
				goNext();
			}
		});
		buttonPanel.add(nextButton);

		lastButton = new JButton(IconCache.getIcon(decodeString("")));
		lastButton.setToolTipText(bundle.getString(decodeString(""))); 
		lastButton.setMargin(buttonInsets);
		lastButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updating)
					return;
				goLast();
			}
		});
		buttonPanel.add(lastButton);

		programPanel.add(buttonPanel, BorderLayout.EAST);

		p.add(programPanel, BorderLayout.CENTER);

		toggleButton = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString(""))); 
		toggleButton.setMargin(buttonInsets);
		toggleButton.setHorizontalTextPosition(SwingConstants.LEFT);
		toggleButton.setToolTipText(bundle.getString(decodeString(""))); 
		// Clicks arrive at this panel's own actionPerformed, which checks the event source.
		toggleButton.addActionListener(this);
		SwingUtils.fixWidth(toggleButton);
		p.add(toggleButton, BorderLayout.EAST);

		// Fixing the height keeps the vertical BoxLayout from stretching the controls row.
		SwingUtils.fixHeight(p);
		p.setAlignmentX(Component.LEFT_ALIGNMENT);

		return p;
	}

	/**
	 * Rebuilds one combo entry per child, combining the model's getIndex2() + 1, the child's
	 * 1-based position and its label, then reselects `index`; `updating` is held so the events
	 * from removeAllItems and addItem are ignored.
	 */
	private void refreshIndexCombo()
	{
		boolean done = compactMode;
		updating = true;
		
		indexCombo.removeAllItems();

		for (int i = 0; i < model.childCount(); i++)
		{
			indexCombo.addItem(decodeString("")
					+ bundle.getString(decodeString(""))
					+ (this.model.getIndex2() + 1) + "" + (i + 1) + " "
					+ decodeString("")
					+ model.getChild(i).getLabel()
					+ decodeString("") + decodeString(""));

			if (done)
				return;

			if (done)
				break;
		}

		indexCombo.setSelectedIndex(index);

		updating = false;
	}

	/**
	 * Returns a copy of the minimum size, so the tab asks for no more room than its minimum.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(getMinimumSize());
	}

	public TextStyleToolBar getBinding()
	{
		return binding;
	}

	public void goFirst()
	{
		index = 0;
		updateButtons();
		rebuildViews();
	}

	/**
	 * Steps back one child and clamps at 0, so calling it at index 0 leaves the index at 0.
	 */
	public void goPrevious()
	{
		if (index > 0)
		{
			index--;

			if (compactMode)
				index = 0;
		}
		else
		{
			index = 0;
		}

		updateButtons();
		rebuildViews();
	}

	/**
	 * Out-of-range values are ignored, including -1, which getSelectedIndex returns when nothing
	 * is selected.
	 */
	public void selectIndex(int i)
	{
		if (i >= 0 && i < model.childCount())
		{
			index = i;

			updateButtons();
			rebuildViews();
		}
	}

	/**
	 * Steps forward one child and clamps at childCount - 1; with 3 children, calling it at index 2
	 * keeps 2.
	 */
	public void goNext()
	{
		if (index < model.childCount() - 1)
		{
			index++;

			if (compactMode)
				index = model.childCount() - 1;
		}
		else
		{
			index = model.childCount() - 1;
		}

		updateButtons();
		rebuildViews();
	}

	public void goLast()
	{
		index = model.childCount() - 1;
		updateButtons();
		rebuildViews();
	}

	/**
	 * First and previous are enabled unless at index 0, and next and last unless at the final
	 * child; with 4 children at index 3, only first and previous stay enabled.
	 */
	private void updateButtons()
	{
		updating = true;
		firstButton.setEnabled(index != 0);
		previousButton.setEnabled(index != 0);
		nextButton.setEnabled(index < model.childCount() - 1);
		lastButton.setEnabled(index < model.childCount() - 1);

		indexCombo.setSelectedIndex(index);

		updating = false;
	}

	/**
	 * Saves and removes each existing view, then creates a fresh TextEditorPanel for the new
	 * `current` only where a view already existed, so the number of views set by setLayoutMode is
	 * kept.
	 */
	private void rebuildViews()
	{
		current = model.getChild(index);
		updateLabel();

		labelPanel.doLayout();

		if (firstView != null)
		{
			firstView.saveState();
			viewPanel.remove(firstView);
		}

		if (secondView != null)
		{
			secondView.saveState();
			viewPanel.remove(secondView);
		}

		// Compares the old references before they are replaced, recording whether the first view
		// held focus so the new pair gets matching flags.
		boolean first = (firstView == activeView);

		if (firstView != null)
		{
			firstView = new TextEditorPanel(mainFrame, this, current, first);
			viewPanel.add(firstView);
			firstView.doLayout();
		}

		if (secondView != null)
		{
			secondView = new TextEditorPanel(mainFrame, this, current, !first);
			viewPanel.add(secondView);
			secondView.doLayout();
		}

		viewPanel.doLayout();

		if (!first && secondView != null)
		{
			activeView = secondView;
		}
		else
		{
			activeView = firstView;

			if (compactMode)
				activeView = secondView;
		}

		doLayout();
		repaint();

		refreshViews();
	}

	public TextEditorPanel getActiveView()
	{
		return activeView;
	}

	/**
	 * Moves the global flag from the old active view to the new one; passing the view that is
	 * already active does nothing.
	 */
	public void setActiveView(TextEditorPanel vp)
	{
		if (vp == activeView)
			return;

		activeView.setGlobal(false);
		vp.setGlobal(true);
		activeView = vp;
	}

	/**
	 * Saves and removes both views but keeps the activeView object, creating it once if missing,
	 * and reuses it as firstView. Single mode uses a 1x1 grid, side by side a 1x2 grid, and
	 * stacked a 2x1 grid. The mode is written to projectFile.revision.
	 */
	private void setLayoutMode(int mode)
	{
		boolean done = compactMode;
		
		// Selecting the current mode again is a no-op, so repeated toggle events do not rebuild
		// the views.
		if (layoutMode == mode)
			return;

		layoutMode = mode;
		mainFrame.data.projectFile.revision = layoutMode;

		if (firstView != null)
		{
			firstView.saveState();
			viewPanel.remove(firstView);
			firstView = null;
		}

		if (secondView != null)
		{
			secondView.saveState();
			viewPanel.remove(secondView);
			secondView = null;
		}

		if (activeView == null)
		{
			activeView = new TextEditorPanel(mainFrame, this, current, true);
		}
		
		switch (mode)
		{
			case MODE_SINGLE:
				firstView = activeView;
				viewPanel.setLayout(new GridLayout(1, 1, 12, 12));
				viewPanel.add(firstView);
				
				if (!done)
				{
					break;
				}

			case MODE_SIDE_BY_SIDE:
			case MODE_STACKED:
				firstView = activeView;
				secondView = new TextEditorPanel(mainFrame, this, current, false);

				if (mode == MODE_SIDE_BY_SIDE &&
					!done)
				{
					viewPanel.setLayout(new GridLayout(1, 2, 12, 12));
				}
				else
				{
					viewPanel.setLayout(new GridLayout(2, 1, 12, 12));
				}

				viewPanel.add(firstView);
				viewPanel.add(secondView);
				break;
		}

		viewPanel.doLayout();
		updateUI();

		refreshViews();
	}

	/**
	 * Queues the refresh of both views on the event dispatch thread, so it runs after the pending
	 * layout work.
	 */
	private void refreshViews()
	{
		// Refresh both views later on the event dispatch thread
		SwingUtilities.invokeLater(new Thread()
		{
			@Override
			public void run()
			{
				if (firstView != null)
					firstView.refresh();
				if (secondView != null)
					secondView.refresh();
			}
		});
	}

	public void dispose()
	{
		mainFrame.data.projectFile.swapNames();

		if (firstView != null)
			firstView.reloadDocument();
		
		if (secondView != null)
			secondView.reloadDocument();
	}

	/**
	 * Shows the text that resources.lookup returns for `current`. Capping the maximum height at
	 * the preferred height keeps the BoxLayout from growing the label vertically.
	 */
	private void updateLabel()
	{
		labelPanel.removeAll();
		String label = mainFrame.data.projectFile.resources.lookup(current);
		JLabel l = new JLabel(label);
		labelPanel.add(l, BorderLayout.CENTER);
		labelPanel.setMaximumSize(new Dimension(
				labelPanel.getMaximumSize().width,
				labelPanel.getPreferredSize().height
		));
		labelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// The show/hide toggle is disabled when the lookup gives an empty label.
		toggleButton.setEnabled(!label.equals(""));

		labelPanel.doLayout();
		labelPanel.repaint();
		doLayout();
	}

	/**
	 * Records the new state and swaps the toggle's tooltip and icon to match; in compactMode the
	 * label stays shown whatever `b` is.
	 */
	private void setPanelVisible(boolean b)
	{
		visible = b;

		if (b || compactMode)
		{
			labelPanel.setVisible(true);
			toggleButton.setToolTipText(bundle.getString(decodeString("")));
			toggleButton.setIcon(IconCache.getIcon(decodeString("")));
		}
		else
		{
			labelPanel.setVisible(false);
			toggleButton.setToolTipText(bundle.getString(decodeString(""))); 
			toggleButton.setIcon(IconCache.getIcon(decodeString("")));
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == toggleButton)
		{
			setPanelVisible(!visible);
		}
	}

	/**
	 * Opens a file chooser in the last used directory, which is kept in Preferences as a byte
	 * array. The directory is saved as soon as the dialog is approved, even before the selected
	 * file is checked.
	 */
	public void loadImage()
	{
		Preferences preferences = Preferences
			.userRoot()
			.node(Application.getPrefsPath() + 
					decodeString(""));

		String directory = new String(preferences
				.getByteArray(decodeString(""),
				new String("").getBytes()));

		JFileChooser chooser = new JFileChooser();

		if (!directory.equals(""))
		{
			try
			{
				chooser.setCurrentDirectory(new File(directory));
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
		}

		chooser.addChoosableFileFilter(new ImageFileFilter());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAccessory(new ImagePreviewAccessory(chooser));

		int option = chooser.showOpenDialog(mainFrame.getHost());

		if (option != JFileChooser.APPROVE_OPTION)
			return;

		directory = chooser.getCurrentDirectory().getAbsolutePath();
		preferences.putByteArray(decodeString(""), directory.getBytes());

		File file = chooser.getSelectedFile();

		if (file == null)
			return;

		try
		{
			BufferedImage image = ImageIO.read(file);

			// ImageIO.read returns null when no registered reader accepts the file, so an
			// unreadable format shows a message instead of throwing.
			if (image == null || image.getWidth() == -1)
			{
				JOptionPane.showMessageDialog(
					mainFrame.getHost(),
					bundle.getString(decodeString(""))
				);
			}
			else
			{
				int iw = image.getWidth();
				int ih = image.getHeight();

				// The image is stored in patternOffsets under a freshly generated key before it is
				// handed to the active view.
				String uid = mainFrame.data.patternOffsets.generateKey();

				ImageItem img = new ImageItem(mainFrame, image, uid, iw, ih);

				mainFrame.data.patternOffsets.put(uid, img);

				activeView.applyStyle(img);
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(
				mainFrame.getHost(),
				bundle.getString(decodeString(""))
			);

			e.printStackTrace(System.err);
		}
	}

	/**
	 * Inserts the clipboard item into the active view and does nothing when the loader produced no
	 * item.
	 */
	public void pasteImage()
	{
		ClipboardImageLoader loader = new ClipboardImageLoader(mainFrame);
		ViewItem vi = loader.item;

		if (vi == null)
			return;

		activeView.applyStyle(vi);
	}

	public void onProgramChanged(int p)
	{
		refreshIndexCombo();
	}

	/**
	 * The item returned by pushEdit becomes `current`; the combo is refilled, then
	 * selectIndex(index) refreshes the buttons and rebuilds the views.
	 */
	public void duplicateProgram()
	{
		current = (Item) mainFrame.data.projectFile.pushEdit(new VersionDuplicateAction(mainFrame, current));
		refreshIndexCombo();
		selectIndex(index);
		
		updateButtons();
	}

	/**
	 * Refuses to delete the only child and asks for confirmation before pushing the delete edit.
	 */
	public void deleteProgram()
	{
		if (model.childCount() <= 1)
		{
			return;
		}
		
		String[] args = new String[] { current.getLabel() };
		String message = MessageFormat.format(bundle.getString(decodeString("")),
				(Object[]) args);
		
		boolean proceed = SwingUtils.confirm(mainFrame.getHost(), message,
				bundle.getString(decodeString("")));
		
		if (!proceed)
		{
			return;
		}
		
		mainFrame.data.projectFile.pushEdit(new VersionDeleteAction(mainFrame, current));

		// After deleting the last entry, the index steps back; for example, deleting index 2 of 3
		// leaves 2 children, and index becomes 1.
		if (index > model.childCount() - 1)
			index--;

		current = model.getChild(index);

		refreshIndexCombo();
		selectIndex(index);
		updateButtons();
	}

	/**
	 * After the move, `index` is re-read with indexOfChild so it follows the moved item; the views
	 * are not rebuilt, since `current` itself has not changed.
	 */
	public void moveUp()
	{
		mainFrame.data.projectFile.pushEdit(new VersionMoveAction(mainFrame, current, 1));
		index = model.indexOfChild(current);
		refreshIndexCombo();
		updateButtons();
	}

	public void moveDown()
	{
		mainFrame.data.projectFile.pushEdit(new VersionMoveAction(mainFrame, current, 2));
		index = model.indexOfChild(current);
		refreshIndexCombo();
		updateButtons();
	}

	/**
	 * Creates the TabSetting on first save, keyed the same way as the constructor's lookup, so the
	 * next panel for this model finds it.
	 */
	public void applyChanges()
	{
		TabSetting settings = mainFrame
				.data.findTrack(decodeString("") + this.model.getId());

		if (settings == null)
		{
			settings = new TabSetting();
			settings.tabKey = decodeString("") + model.getId();
			mainFrame.data.addTrack(settings);
		}

		settings.selectedIndex = indexCombo.getSelectedIndex();

		Preferences
			.userRoot()
			.node(Application.getPrefsPath() + decodeString(""))
			.putBoolean(decodeString(""), visible);
	}

	/**
	 * Saves the state of each view that exists, then removes the host's extra menu.
	 */
	public void onSaveState()
	{
		if (firstView != null)
		{
			firstView.saveState();
		}

		if (secondView != null)
		{
			secondView.saveState();
		}

		mainFrame.getHost().removeExtraMenu();
	}

	// XOR each character with a key cycling over five values
	private static String decodeString(String s)
	{
		char[] source = s.toCharArray();
		int i = 0;

		// Position i takes its key from i % 5, so the character at index 5 reuses the key of index
		// 0; because XOR is its own inverse, applying the method twice returns the input.
		if (i < source.length) do
		{
			int key;

			switch (i % 5)
			{
				case 0:
					key = 7;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 124;
					break;
			}

			// Every key is below 128, so the XOR changes only the low seven bits of each char.
			source[i] = (char) (source[i] ^ key);
			i++;
		}
		while (i < source.length);

		return new String(source);
	}
}
