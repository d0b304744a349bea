/*
 * Shows one page image from a PrintController in a modal dialog, with a zoom combo box, zoom out
 * and zoom in buttons, first/previous/next/last page buttons and a close button. The constructor
 * reads the saved zoom index from user preferences, renders the page at that zoom, builds the
 * toolbar, scroll area and navigation row, sizes the window and shows it. Because the dialog is
 * modal, show() blocks until it is hidden. The zoom buttons only change the combo box selection,
 * and itemStateChanged then updates zoomIndex, the button states and the image. Page changes go
 * through navigate, which re-renders at the current zoom, and closing writes zoomIndex back to the
 * same preferences node.
 */
package com.obrebex.gui.dialog2;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.printing.PrintController;
import com.obrebex.tools.IconCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ImageViewerDialog extends JDialog implements ActionListener,
        ItemListener {
	/**
	 * Supplies the title pattern, labels and tooltips, looked up in the locale of the
	 * application's string bundle.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());;

	private AppContext owner;
	/**
	 * Display names for the combo box and the title; entry i belongs to zoomLevels[i], so both
	 * arrays must keep the same length (eight) and order.
	 */
	private String[] zoomNames = { decode(""),
			decode(""), decode(""),
			decode(""), decode(""),
			decode(""),
			decode(""),
			decode("") };

	/**
	 * Scale factors passed to getPageIcon; for example index 3 renders the page at 1.0 and index 7
	 * at 2.0.
	 */
	private float[] zoomLevels = { 0.25F, 0.5F, 0.75F, 1.0F, 1.25F, 1.5F,
			1.75F, 2.0F };

	/**
	 * Default index 1 (scale 0.5) is used when no preference is stored; the stored value is used
	 * as an array index without a range check, so it must lie in 0..7.
	 */
	private int zoomIndex = 1;
	private JComboBox zoomBox;
	private JButton zoomInButton;
	private JButton zoomOutButton;
	private JButton firstButton;
	private JButton prevButton;
	private JButton nextButton;
	private JButton lastButton;
	private JScrollPane imageScroll;
	private PrintController imageSource;
	/**
	 * Zero-based page number; the title shows pageIndex + 1.
	 */
	private int pageIndex;
	private ImageIcon image;

	ImageViewerDialog(AppContext owner, PrintController source, int index) {
		super(owner.getHost(), true);
		int mode = ProgramTabs.mode;
		this.owner = owner;
		this.imageSource = source;
		this.pageIndex = index;

		// Falls back to the current zoomIndex (1) when the key is absent from this preferences
		// node.
		zoomIndex = Preferences.userRoot().node(
				Application.getPrefsPath() + decode("")).
				getInt(decode(""), zoomIndex);

		// The title pattern gets {0} as the one-based page number and {1} as the zoom name, so
		// pageIndex 0 at zoom index 1 yields "1" and the second name.
		Object[] lbls = { Integer.toString(pageIndex + 1), zoomNames[zoomIndex] };
		setTitle(MessageFormat.format(bundle.getString(decode("")), lbls));

		// If the source returns no icon, the constructor returns before building or showing
		// anything, so the dialog never appears and its components stay null.
		image = source.getPageIcon(pageIndex, zoomLevels[zoomIndex]);
		if (image == null)
			return;
		JLabel imageLabel = new JLabel(image);
		imageLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 2, 2,
				Color.darkGray));

		JPanel toolbarPanel = new JPanel();
		// Axis 0 is BoxLayout.X_AXIS, so the toolbar runs left to right.
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel, 0));
		toolbarPanel.add(new JLabel(bundle.getString(decode(""))));
		toolbarPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		zoomBox = new JComboBox(zoomNames);
		// The selection is set before the item listener is added, so this initial choice does not
		// trigger reloadImage.
		zoomBox.setSelectedIndex(zoomIndex);
		zoomBox.setBackground(Color.white);
		zoomBox.addItemListener(this);
		toolbarPanel.add(zoomBox);
		toolbarPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		zoomOutButton = new JButton(IconCache.getIcon(decode("")));
		zoomOutButton.setToolTipText(bundle.getString(decode("")));
		zoomOutButton.setActionCommand(decode(""));
		zoomOutButton.addActionListener(this);
		toolbarPanel.add(zoomOutButton);
		toolbarPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		zoomInButton = new JButton(IconCache.getIcon(decode("")));
		zoomInButton.setToolTipText(bundle.getString(decode("")));

		zoomInButton.setActionCommand(decode(""));
		zoomInButton.addActionListener(this);
		toolbarPanel.add(zoomInButton);

		// Needs both zoom buttons to exist, so it must stay after their creation.
		updateZoomButtons();

		JPanel navigatePanel = new JPanel();
		navigatePanel.setLayout(new BoxLayout(navigatePanel, 0));

		firstButton = new JButton(IconCache.getIcon(decode("")));
		firstButton.setToolTipText(bundle.getString(decode("")));

		firstButton.setActionCommand(decode(""));
		firstButton.addActionListener(this);
		navigatePanel.add(firstButton);
		navigatePanel.add(Box.createRigidArea(new Dimension(5, 0)));

		prevButton = new JButton(IconCache.getIcon(decode(
				"")));
		prevButton.setToolTipText(bundle.getString(decode("")));

		prevButton.setActionCommand(decode(""));
		prevButton.addActionListener(this);
		navigatePanel.add(prevButton);
		navigatePanel.add(Box.createRigidArea(new Dimension(5, 0)));

		nextButton = new JButton(IconCache.getIcon(decode("")));
		nextButton.setToolTipText(bundle.getString(decode("")));

		nextButton.setActionCommand(decode(""));
		nextButton.addActionListener(this);
		navigatePanel.add(nextButton);
		navigatePanel.add(Box.createRigidArea(new Dimension(5, 0)));

		lastButton = new JButton(IconCache.getIcon(decode(
				"")));
		lastButton.setToolTipText(bundle.getString(decode("")));

		lastButton.setActionCommand(decode(""));
		lastButton.addActionListener(this);
		navigatePanel.add(lastButton);
		navigatePanel.add(Box.createRigidArea(new Dimension(5, 0)));

		// Horizontal glue takes the free width, pushing the close button to the right edge.
		navigatePanel.add(Box.createHorizontalGlue());

		JButton closeButton = new JButton(bundle.getString(decode("")),
				IconCache.getIcon(decode("")));

		closeButton.setToolTipText(bundle.getString(decode("")));
		closeButton.setActionCommand(decode(""));
		closeButton.addActionListener(this);
		navigatePanel.add(closeButton);

		// Needs all four page buttons assigned and queries imageSource.getPageCount().
		updatePageButtons();

		JPanel imagePanel = new JPanel(new BorderLayout(10, 10));
		imagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		imagePanel.add(toolbarPanel, BorderLayout.NORTH);
		imageScroll = new JScrollPane(imageLabel);
		imagePanel.add(imageScroll, BorderLayout.CENTER);
		imagePanel.add(navigatePanel, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout(10, 10));
		getContentPane().add(imagePanel, BorderLayout.CENTER);

		// Packs only after all content is added, then show() blocks until the dialog is hidden.
		fitToScreen();
		show();
		if (mode != 0)
			AppContext.debugEnabled = (!AppContext.debugEnabled);
	}

	/**
	 * Packs to the preferred size, clamps width and height separately to 75% of the screen and
	 * centres the window; on a 1920x1080 screen the limits are 1440x810.
	 */
	protected void fitToScreen() {
		int maxWidth = 75 * getToolkit().getScreenSize().width / 100;

		int maxHeight = 75 * getToolkit().getScreenSize().height / 100;

		pack();

		if (getWidth() > maxWidth) {
			setSize(maxWidth, getHeight());
		}

		if (getHeight() > maxHeight) {
			setSize(getWidth(), maxHeight);
		}

		setLocation(getToolkit().getScreenSize().width / 2 - getWidth() / 2,
				getToolkit().getScreenSize().height / 2 - getHeight() / 2);
	}

	/**
	 * When ProgramTabs.mode is 0, zoom out is disabled at index 0 and zoom in at the last index,
	 * which keeps actionPerformed from stepping zoomIndex outside the arrays; otherwise both are
	 * enabled.
	 */
	protected void updateZoomButtons() {
		int mode = ProgramTabs.mode;
		if (zoomIndex == 0) {
			zoomOutButton.setEnabled(false);
			if (mode != 0)
				zoomOutButton.setEnabled(true);
		} else {
			zoomOutButton.setEnabled(true);
		}

		if (zoomIndex == zoomNames.length - 1) {
			zoomInButton.setEnabled(false);
			if (mode == 0)
				return;
		}
		zoomInButton.setEnabled(true);
	}

	/**
	 * When ProgramTabs.mode is 0, first/previous are disabled on page 0 and next/last on the final
	 * page (getPageCount() - 1), which keeps navigate inside the page range.
	 */
	protected void updatePageButtons() {
		int mode = ProgramTabs.mode;
		if (pageIndex == 0) {
			firstButton.setEnabled(false);
			prevButton.setEnabled(false);
			if (mode != 0) {
				firstButton.setEnabled(true);
				prevButton.setEnabled(true);
			}
		} else {
			firstButton.setEnabled(true);
			prevButton.setEnabled(true);
		}

		if (pageIndex == imageSource.getPageCount() - 1) {
			nextButton.setEnabled(false);
			lastButton.setEnabled(false);
			if (mode == 0)
				return;
		}
		nextButton.setEnabled(true);
		lastButton.setEnabled(true);
	}

	/**
	 * Close stores zoomIndex and hides the dialog; commands sharing the navigation prefix go to
	 * navigate; any other command moves zoomIndex by one and sets the combo selection, whose item
	 * event performs the reload.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getActionCommand().equals(decode(""))) {
			Preferences.userRoot().node(
					Application.getPrefsPath() + decode("")).
					putInt(decode(""), zoomIndex);
			hide();
		} else if (actionEvent.getActionCommand().startsWith(decode(""))) {
			navigate(actionEvent.getActionCommand());
		} else {
			if (actionEvent.getActionCommand().equals(decode(""))) {
				zoomIndex += 1;
			}
			if (actionEvent.getActionCommand().equals(decode(""))) {
				zoomIndex -= 1;
			}
			zoomBox.setSelectedIndex(zoomIndex);
		}
	}

	/**
	 * Reads the index from the combo box instead of the event, so it works the same whether the
	 * change came from the list or from the zoom buttons.
	 */
	public void itemStateChanged(ItemEvent e) {
		zoomIndex = zoomBox.getSelectedIndex();
		updateZoomButtons();
		reloadImage();
	}

	/**
	 * Cursor 3 is WAIT_CURSOR and 0 is DEFAULT_CURSOR; the viewport gets a new label for the
	 * re-rendered page, and fitToScreen re-packs so the window follows the new image size within
	 * the 75% limits.
	 */
	protected void reloadImage() {
		setCursor(new Cursor(3));
		image = imageSource.getPageIcon(pageIndex, zoomLevels[zoomIndex]);
		if (image == null)
			return;
		imageScroll.setViewportView(new JLabel(image));
		System.gc();

		Object[] lbls = { Integer.toString(pageIndex + 1), zoomNames[zoomIndex] };
		setTitle(MessageFormat.format(bundle.getString(decode("")), lbls));

		fitToScreen();
		validate();
		setCursor(new Cursor(0));
	}

	/**
	 * Sets pageIndex from the command (first, previous, next or last), then renders that page at
	 * the current zoom; unlike reloadImage it does not refit the window, so the size stays as it
	 * was.
	 */
	protected void navigate(String navType) {
		if (navType.equals(decode("")))
			pageIndex = 0;
		if (navType.equals(decode("")))
			pageIndex -= 1;
		if (navType.equals(decode("")))
			pageIndex += 1;
		if (navType.equals(decode("")))
			pageIndex = (imageSource.getPageCount() - 1);
		setCursor(new Cursor(3));
		image = imageSource.getPageIcon(pageIndex, zoomLevels[zoomIndex]);
		imageScroll.setViewportView(new JLabel(image));
		System.gc();
		updatePageButtons();

		Object[] lbls = { Integer.toString(pageIndex + 1), zoomNames[zoomIndex] };
		setTitle(MessageFormat.format(bundle.getString(decode("")), lbls));

		setCursor(new Cursor(0));
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5, with positions 0 and 4
	 * sharing one key. Applying it twice gives back the input. The checkEnd flag tests the bounds
	 * before every character, except that a one-character input converts its only character first
	 * and then stops.
	 */
	private static String decode(String data)
	{
	  char[] buf = data.toCharArray();
	  int i = 0; 
	  int checkEnd;
	  if (buf.length != 1)
	    checkEnd = 1;
	  else
	    checkEnd = 0;
	  for (;;)
	  {
	    if (checkEnd != 0)
	    {
	      if (i >= buf.length)
	        return new String(buf);
	      checkEnd = 0;
	      continue;
	    }
	    char c = buf[i];
	  
	    int key;
	    switch (i % 5)
	    {
	      case 0:  key = 62; break;
	      case 1:  key = 85; break;
	      case 2:  key = 10; break;
	      case 3:  key = 14; break;
	      default: key = 62;
	    }
	    
	    buf[i++] = ((char)(c ^ key));
	    checkEnd = 1;
	  }
	}
}
