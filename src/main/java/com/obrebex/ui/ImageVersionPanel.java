/*
 * A Swing tab that shows one sample's versions and lets the user browse, duplicate, delete and
 * reorder them, and import or pick images into them. The constructor restores the saved version
 * index and info-panel visibility, builds the controls, and then lays out one or two ImagePanel
 * views through setViewMode. Navigation methods change versionIndex, and then refreshNavigation
 * syncs the buttons and combo while refreshPanels rebuilds the panels for the new version. The
 * updating flag is shared by every combo and button listener so that programmatic changes to the
 * combo do not re-enter navigation. applyChanges writes the index and visibility back for the next
 * session.
 */
package com.obrebex.ui;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.tabs.TabSetting;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.actions.VersionDeleteAction;
import com.obrebex.ui.actions.VersionDuplicateAction;
import com.obrebex.ui.actions.VersionMoveAction;
import com.obrebex.ui.chooser.ImageFileFilter;
import com.obrebex.ui.chooser.ImagePreviewAccessory;
import com.obrebex.ui.dialogs.ClipboardImageLoader;
import com.obrebex.h.display.ImageItem;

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
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own info button through actionPerformed. The other controls use anonymous
 * listeners that call back into the navigation and view-mode methods.
 */
public class ImageVersionPanel
        extends BaseTabbedPane
        implements ActionListener {

    private ResourceBundle bundle;
    private Sample sample;
    /**
     * Kept equal to sample.getChild(versionIndex) by refreshPanels and the constructor. The
     * duplicate, delete and move methods read it to choose which version the action targets.
     */
    private SampleVersion currentVersion;
    private JComboBox versionCombo;
    private JButton firstButton, previousButton, nextButton, lastButton;
    /**
     * Returned by showComponentsForEditor at the end of the constructor and exposed through
     * getEditor.
     */
    private EditorComponents editor = null;
    private JButton infoButton;
    private JPanel labelPanel;

    /**
     * Values accepted by setViewMode. Any other value removes both panels and leaves the holder
     * empty.
     */
    public static final int VIEW_SINGLE = 0;
    public static final int VIEW_HORIZONTAL = 1;
    public static final int VIEW_VERTICAL = 2;
    private JToggleButton singleViewButton, horizontalViewButton, verticalViewButton;

    /**
     * The panel that import and pick apply images to, and that setPrimaryPanel marks global. It is
     * created lazily by the first setViewMode call.
     */
    private ImagePanel primaryPanel = null;
    private ImagePanel leftPanel = null;
    private ImagePanel rightPanel = null;
    private JPanel panelHolder;
    /**
     * Starts at -1, which matches no view constant, so the first setViewMode call from the
     * constructor never takes the early return and always builds the panels.
     */
    private int viewMode = -1;
    private int versionIndex = 0;
    /**
     * Set while code changes the combo or buttons itself. Every listener returns at once while it
     * is true, which prevents re-entrant navigation.
     */
    private boolean updating = false;
    private boolean infoVisible = false;

    public Sample getSample() {
        return sample;
    }

    public ImageVersionPanel(AppContext context, Sample sample) {

        // The tab id passed up is 100 plus the sample's getIndex2, so a sample with getIndex2 of 3
        // gets id 103.
        super(context, 100 + sample.getIndex2());
        bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
        this.sample = sample;

        // Check saved state.
        TabSetting setting = mainFrame.project.getTabSetting(decodeString("") + this.sample.getId());
        // A saved index is used only when it is below the current child count. An index saved
        // before versions were deleted therefore falls back to 0 and does not go out of range.
        // When BaseNode.locked is set, 0 is used even for a valid saved index.
        if (setting != null
                && setting.selectedIndex < this.sample.childCount()) {
            this.versionIndex = setting.selectedIndex;
            if (BaseNode.locked)  this.versionIndex = 0;
        } else {
            this.versionIndex = 0;
        }

        // Must be set before buildTab, because buildTab calls updateLabel and that reads
        // currentVersion for the label text.
        this.currentVersion = this.sample.getChild(this.versionIndex);

        // Determine whether the info panel is open at startup.
        Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath()
                + decodeString(""));
        // The visibility preference defaults to true when nothing has been stored yet.
        this.infoVisible = prefs.getBoolean(decodeString(""), true);

        // buildTab creates the buttons and the combo that refreshNavigation and setInfoVisible
        // then touch, so this order cannot be swapped.
        buildTab();
        refreshNavigation();
        setInfoVisible(infoVisible);
        // Uses the workspace's stored mode, so every version tab opens in the mode that was last
        // chosen in any of them.
        setViewMode(mainFrame.project.workspace.viewMode);
        editor = mainFrame.frame.showComponentsForEditor(this);
    }

    private void buildTab() {
        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.setBorder(new EmptyBorder(12, 12, 12, 12));

        // Compose the controls and the label.
        JPanel controls = buildControls();
        // buildControls runs before updateLabel because updateLabel may disable infoButton, which
        // buildControls creates.
        main.add(controls);

        labelPanel = new JPanel(new BorderLayout());
        labelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));

        updateLabel();
        main.add(labelPanel);

        main.add(Box.createRigidArea(new Dimension(0, 10)));

        // Compose both panels with a horizontal grid layout.
        panelHolder = new JPanel(new GridLayout(1, 0, 12, 12));
        panelHolder.setAlignmentX(Component.LEFT_ALIGNMENT);
        main.add(panelHolder);

        // The tab title comes from a bundle pattern with the sample's label filled in as argument
        // 0.
        String title = MessageFormat.format(bundle.getString(decodeString("")),
                new Object[]{ sample.getLabel() });
        addTab(title, main);
    }

    private JPanel buildControls() {

        Insets buttonInsets = new Insets(2, 4, 2, 4);
        JPanel controlPanel = new JPanel(new BorderLayout(24,24));

        // The group lets only one view toggle be selected at a time.
        ButtonGroup viewModeGroup = new ButtonGroup();

        // First, handle the view mode buttons
        JPanel viewPanel = new JPanel(new GridLayout(1, 3, 5, 5));

        // ...single view button
        singleViewButton = new JToggleButton(IconCache.getIcon(decodeString("")));
        singleViewButton.setToolTipText(bundle.getString(decodeString("")));
        singleViewButton.setMargin(buttonInsets);
        // ChangeListener also fires on rollover and press. The isSelected check filters those
        // events, and setViewMode returns at once when the mode is unchanged, so repeated events
        // do no work.
        singleViewButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                if (singleViewButton.isSelected())
                    setViewMode(VIEW_SINGLE);
            }
        });
        viewPanel.add(singleViewButton);
        viewModeGroup.add(singleViewButton);

        // ...vertical view button
        verticalViewButton = new JToggleButton(IconCache.getIcon(decodeString("")));
        verticalViewButton.setToolTipText(bundle.getString(decodeString("")));
        verticalViewButton.setMargin(buttonInsets);
        verticalViewButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                if (verticalViewButton.isSelected())
                    setViewMode(VIEW_VERTICAL);
            }
        });
        viewPanel.add(verticalViewButton);
        viewModeGroup.add(verticalViewButton);

        // ...horizontal view button
        horizontalViewButton = new JToggleButton(IconCache.getIcon(decodeString("")));
        horizontalViewButton.setToolTipText(decodeString(""));
        horizontalViewButton.setMargin(buttonInsets);
        horizontalViewButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                if (horizontalViewButton.isSelected())
                    setViewMode(VIEW_HORIZONTAL);
            }
        });
        viewPanel.add(horizontalViewButton);
        viewModeGroup.add(horizontalViewButton);

        controlPanel.add(viewPanel, decodeString(""));

        // Handle next/previous buttons
        JPanel prevNextPanel = new JPanel(new BorderLayout(6, 6));

        // ...left buttons (first version, previous version)
        JPanel leftPanel = new JPanel(new GridLayout(1, 2, 6, 6));

        // ...first version button
        firstButton = new JButton(IconCache.getIcon(decodeString("")));
        firstButton.setToolTipText(bundle.getString(decodeString("")));
        firstButton.setMargin(buttonInsets);
        firstButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Ignores the click while a refresh is in progress. The same guard is used on
                // every navigation button.
                if (updating)
                    return;
                showFirstVersion();
            }
        });
        leftPanel.add(firstButton);

        // ...previous version button
        previousButton = new JButton(IconCache.getIcon(decodeString("")));
        previousButton.setToolTipText(bundle.getString(decodeString("")));
        previousButton.setMargin(buttonInsets);
        previousButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (updating)
                    return;
                showPreviousVersion();
            }
        });
        leftPanel.add(previousButton);

        prevNextPanel.add(leftPanel, decodeString(""));

        // ...center combo
        versionCombo = new JComboBox();
        // The combo is filled before the item listener is attached, so the initial selection does
        // not call setVersionIndex.
        refreshVersionCombo();
        versionCombo.setToolTipText(bundle.getString(decodeString("")));

        versionCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Selecting a new entry also fires a DESELECTED event for the old one. Only the
                // SELECTED event is acted on, so each change is handled once.
                if (event.getStateChange() != ItemEvent.SELECTED)
                    return;
                if (updating)
                    return;
                setVersionIndex(versionCombo.getSelectedIndex());
            }
        });

        prevNextPanel.add(versionCombo, decodeString(""));

        // ...right buttons (next version, last version)
        JPanel rightPanel = new JPanel(new GridLayout(1, 2, 6, 6));

        // ...next version button
        nextButton = new JButton(IconCache.getIcon(decodeString("")));
        nextButton.setToolTipText(bundle.getString(decodeString("")));
        nextButton.setMargin(buttonInsets);
        nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (updating)
                    return;
                showNextVersion();
            }
        });
        rightPanel.add(nextButton);

        // ...last version button
        lastButton = new JButton(IconCache.getIcon(decodeString("")));
        lastButton.setToolTipText(bundle.getString(decodeString("")));
        lastButton.setMargin(buttonInsets);
        lastButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (updating)
                    return;
                showLastVersion();
            }
        });

        rightPanel.add(lastButton);

        prevNextPanel.add(rightPanel, decodeString(""));
        controlPanel.add(prevNextPanel, decodeString(""));

        // Handle the information button
        infoButton = new JButton(bundle.getString(decodeString("")),
                IconCache.getIcon(decodeString("")));
        infoButton.setMargin(buttonInsets);
        infoButton.setHorizontalTextPosition(JButton.LEFT);
        infoButton.setToolTipText(bundle.getString(decodeString("")));
        // Handled by this panel's actionPerformed, which toggles the info panel.
        infoButton.addActionListener(this);
        SwingUtils.fixWidth(infoButton);

        controlPanel.add(infoButton, decodeString(""));

        // Finalize
        SwingUtils.fixHeight(controlPanel);
        controlPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return controlPanel;
    }

    /**
     * Rebuilds every combo entry from the sample's current children. It is used after any change
     * to the version list.
     */
    private void refreshVersionCombo() {

        boolean firstRun = BaseNode.locked;
        // removeAllItems and addItem fire item events. With updating set, the listener ignores
        // them and does not jump to the version being added.
        this.updating = true;
        versionCombo.removeAllItems();
        for (int ti = 0; ti < sample.childCount(); ++ti) {
            SampleVersion version = this.sample.getChild(ti);
            // Each entry joins a bundle label, the sample's getIndex2 plus one, the version's
            // position plus one and its name in the project language. For example, getIndex2 of 0
            // and the fifth version give the numbers 1 and 5.
            versionCombo.addItem(decodeString("")
                    + this.bundle.getString(decodeString(""))
                    + (this.sample.getIndex2() + 1) + "" + (ti + 1)
                    + " " + decodeString("")
                    + version.getName(mainFrame.project.options.getLanguage())
                    + decodeString("")
                    + decodeString(""));

            // When BaseNode.locked is set, the method returns after adding the first entry, before
            // the selection is restored.
            if (firstRun) return;
        }

        // Reselects versionIndex, because removeAllItems cleared the old selection.
        versionCombo.setSelectedIndex(this.versionIndex);
        this.updating = false;
    }

    public Dimension getPreferredSize() {
        // Reports its minimum size as its preferred size, in a new Dimension.
        return new Dimension(getMinimumSize());
    }

    public EditorComponents getEditor() {
        return this.editor;
    }

    /**
     * Each show method changes only versionIndex and then calls refreshNavigation and
     * refreshPanels, in that order.
     */
    public void showFirstVersion() {
        this.versionIndex = 0;
        refreshNavigation();
        refreshPanels();
    }

    public void showPreviousVersion() {
        boolean firstRun = BaseNode.locked;
        // The index is clamped at 0, so calling this on the first version leaves it there. When
        // BaseNode.locked is set, the index goes straight to 0.
        if (this.versionIndex > 0) {
            --this.versionIndex;
            if (firstRun)  this.versionIndex = 0;
        } else {
            this.versionIndex = 0;
        }

        refreshNavigation();
        refreshPanels();
    }

    public void setVersionIndex(int index) {

        // Out-of-range values are ignored. This covers the -1 that getSelectedIndex returns for an
        // empty combo.
        if (index < 0 || index >= this.sample.childCount())
            return;

        this.versionIndex = index;
        refreshNavigation();
        refreshPanels();
    }

    public void showNextVersion() {
        boolean firstRun = BaseNode.locked;
        // The index is clamped at the last version. When BaseNode.locked is set, it jumps straight
        // to the last one.
        if (this.versionIndex < this.sample.childCount() - 1) {
            this.versionIndex++;
            if (firstRun)
                this.versionIndex = this.sample.childCount() - 1;
        } else {
            this.versionIndex = this.sample.childCount() - 1;
        }

        refreshNavigation();
        refreshPanels();
    }

    public void showLastVersion() {
        this.versionIndex = this.sample.childCount() - 1;
        refreshNavigation();
        refreshPanels();
    }

    /**
     * Enables buttons from the index alone. With 3 versions and index 2, first and previous are
     * enabled while next and last are disabled. updating stays true around setSelectedIndex so the
     * combo listener does not call setVersionIndex again.
     */
    private void refreshNavigation() {
        this.updating = true;
        firstButton.setEnabled(this.versionIndex != 0);
        previousButton.setEnabled(this.versionIndex != 0);
        nextButton.setEnabled(this.versionIndex < this.sample.childCount() - 1);
        lastButton.setEnabled(this.versionIndex < this.sample.childCount() - 1);
        versionCombo.setSelectedIndex(this.versionIndex);
        this.updating = false;
    }


    /**
     * Rebuilds the shown panels for the version at versionIndex while keeping the current view
     * mode. A side is recreated only if it existed before, so a single view stays single.
     */
    private void refreshPanels() {

        // Refresh the version info.
        this.currentVersion = this.sample.getChild(this.versionIndex);
        updateLabel();
        labelPanel.doLayout();

        // Remove the current hosts for the panels.
        if (this.leftPanel != null) {
            // Each panel saves its state before it is removed, so that state is kept before the
            // new panels are built.
            this.leftPanel.saveState();
            panelHolder.remove(this.leftPanel);
        }
        if (this.rightPanel != null) {
            this.rightPanel.saveState();
            panelHolder.remove(this.rightPanel);
        }

        // Re-create the left panel.
        boolean leftIsPrimary = (this.leftPanel == this.primaryPanel);
        if (this.leftPanel != null) {
            this.leftPanel = new ImagePanel(mainFrame, this, this.currentVersion, leftIsPrimary);
            panelHolder.add(this.leftPanel);
            this.leftPanel.doLayout();
        }

        // Re-create the right panel.
        if (this.rightPanel != null) {
            // The right panel becomes primary only when the left one was not.
            this.rightPanel = new ImagePanel(mainFrame, this, this.currentVersion, !leftIsPrimary);
            panelHolder.add(this.rightPanel);
            this.rightPanel.doLayout();
        }

        panelHolder.doLayout();

        // Determine the new primary panel.
        if (leftIsPrimary
                || this.rightPanel == null) {
            primaryPanel = this.leftPanel;
            if (BaseNode.locked)
                primaryPanel = this.rightPanel;
        } else {
            primaryPanel = this.rightPanel;
        }

        doLayout();
        repaint();
        // The panels' refresh runs after the queued layout has been applied.
        refreshLater();
    }

    /**
     * Returns the primary panel for this tab.
     */

    public ImagePanel getPrimaryPanel() {
        return primaryPanel;
    }

    public void setPrimaryPanel(ImagePanel primary) {

        // Choosing the current primary panel does nothing. Otherwise the global flag moves from
        // the old panel to the new one. A primary panel must already exist.
        if (primary == primaryPanel)
            return;

        primaryPanel.setGlobal(false);
        primary.setGlobal(true);
        primaryPanel = primary;
    }

    private void setViewMode(int mode) {

        boolean firstRun = BaseNode.locked;
        // Returns when the mode is unchanged. Repeated toggle events therefore cost nothing.
        if (this.viewMode == mode)
            return;

        this.viewMode = mode;
        // Stored in the shared workspace so that new tabs open in this mode.
        mainFrame.project.workspace.viewMode = this.viewMode;

        // Remove the current hosts for the panels.
        if (this.leftPanel != null) {
            this.leftPanel.saveState();
            panelHolder.remove(this.leftPanel);
            this.leftPanel = null;
        }
        if (this.rightPanel != null) {
            this.rightPanel.saveState();
            panelHolder.remove(this.rightPanel);
            this.rightPanel = null;
        }

        // The primary panel survives mode changes. Only the secondary panel is recreated below.
        if (primaryPanel == null) {
            primaryPanel = new ImagePanel(mainFrame, this, this.currentVersion, true);
        }

        switch (mode) {

            case VIEW_SINGLE:

                // Single view shows the primary panel alone in a 1×1 grid.
                this.leftPanel = primaryPanel;
                panelHolder.setLayout(new GridLayout(1, 1, 12, 12));
                panelHolder.add(this.leftPanel);
                // When BaseNode.locked is set, the code does not break here and falls through to
                // the two-panel layout below.
                if (!firstRun) {
                    panelHolder.doLayout();
                    updateUI();
                    refreshLater();
                    break;
                }
                // falls through to the two-panel layout

            case VIEW_HORIZONTAL:
            case VIEW_VERTICAL:

                this.leftPanel = primaryPanel;
                // The second panel shows the same version and is created as non-primary.
                this.rightPanel = new ImagePanel(mainFrame, this, this.currentVersion, false);

                // Determine the layout manager.
                if (mode == VIEW_HORIZONTAL) {
                    // Horizontal view puts the panels side by side in one row of two columns. When
                    // BaseNode.locked is set, it uses two rows instead.
                    panelHolder.setLayout(new GridLayout(1, 2, 12, 12));
                    if (firstRun)
                        panelHolder.setLayout(new GridLayout(2, 1, 12, 12));
                } else {
                    // Vertical view, and a fall-through from single view, stack the panels in two
                    // rows.
                    panelHolder.setLayout(new GridLayout(2, 1, 12, 12));
                }

                panelHolder.add(this.leftPanel);
                panelHolder.add(this.rightPanel);
                panelHolder.doLayout();
                updateUI();
                refreshLater();
                break;

            default:

                // An unknown mode leaves the holder with no panels, because both were removed
                // above.
                panelHolder.doLayout();
                updateUI();
                refreshLater();
        }
    }

    private void refreshLater() {
        // The Thread object is used only as a Runnable. invokeLater calls its run on the event
        // thread and never starts the thread. run reads leftPanel and rightPanel when it executes,
        // so it refreshes whichever panels exist at that moment.
        SwingUtilities.invokeLater(new Thread() {
            public void run() {
                if (leftPanel != null)
                    leftPanel.refresh();
                if (rightPanel != null)
                    rightPanel.refresh();
            }
        });
    }

    public void refreshAll() {
        // The workspace is reloaded first, so both panels reload their documents against fresh
        // data.
        mainFrame.project.workspace.reload();

        if (this.leftPanel != null)
            this.leftPanel.reloadDocument();

        if (this.rightPanel != null)
            this.rightPanel.reloadDocument();
    }

    private void updateLabel() {

        // The label is rebuilt from scratch on every version change.
        labelPanel.removeAll();

        // Set the new label text.
        String text = mainFrame.project.workspace.labels.getText(this.currentVersion);
        JLabel label = new JLabel(text);
        labelPanel.add(label, decodeString(""));
        // Caps the maximum height at the preferred height so the vertical BoxLayout does not
        // stretch the label row. The width stays unbounded.
        labelPanel.setMaximumSize(new Dimension(
                labelPanel.getMaximumSize().width, labelPanel.getPreferredSize().height));
        labelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // An empty label text disables the info button.
        if (text.equals(""))
            infoButton.setEnabled(false);

        labelPanel.doLayout();
        labelPanel.repaint();
        doLayout();
    }

    private void setInfoVisible(boolean visible) {

        boolean firstRun = BaseNode.locked;
        this.infoVisible = visible;
        // Hiding the info panel swaps the tooltip and icon. When BaseNode.locked is set, the
        // method does not return, and the code below makes the panel visible again.
        if (!visible) {
            labelPanel.setVisible(false);
            infoButton.setToolTipText(bundle.getString(decodeString("")));
            infoButton.setIcon(IconCache.getIcon(decodeString("")));

            if (!firstRun)
                return;
        }

        labelPanel.setVisible(true);
        infoButton.setToolTipText(bundle.getString(decodeString("")));
        infoButton.setIcon(IconCache.getIcon(decodeString("")));
    }

    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == infoButton) {
            // Flips the current state. applyChanges persists the result.
            setInfoVisible(!this.infoVisible);
        }
    }

    public void importImage() {

        // Make sure we point to the last used folder.
        final Preferences prefs = Preferences.userRoot()
                .node(Application.getPrefsPath() + decodeString(""));
        // The last folder is stored as a byte array and read with an empty array as the default.
        // An empty path leaves the chooser at its default directory.
        final String filePath = new String(prefs.getByteArray(decodeString(""),
                new String("").getBytes()));

        // Choose the image to be imported.
        JFileChooser fileChooser = new JFileChooser();
        if (!filePath.equals("")) {
            try {
                // A failure to set the directory is printed and otherwise ignored, so the dialog
                // still opens.
                fileChooser.setCurrentDirectory(new File(filePath));
            } catch (Exception ex) { ex.printStackTrace(System.err); }
        }
        fileChooser.addChoosableFileFilter(new ImageFileFilter());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAccessory(new ImagePreviewAccessory(fileChooser));

        // Cancel or close returns without changing preferences.
        if (fileChooser.showOpenDialog(mainFrame.frame)
                != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // Remember for later usage.
        final String newFilePath = fileChooser.getCurrentDirectory()
                .getAbsolutePath();
        // The folder is stored right after approval, before the selected file is checked.
        prefs.putByteArray(decodeString(""), newFilePath.getBytes());

        File file = fileChooser.getSelectedFile();
        if (file == null) {
            return;
        }

        // Load the picked image.
        try {

            // ImageIO.read returns null when no installed reader accepts the file. That case is
            // reported through a message dialog and not thrown.
            BufferedImage image = ImageIO.read(file);
            if (image == null || image.getWidth() == -1) {
                JOptionPane.showMessageDialog(mainFrame.frame,
                        bundle.getString(decodeString("")));
                return;
            }

            // Create a new image and attach it to the primary panel.
            int width = image.getWidth();
            int height = image.getHeight();

            // The new image gets a fresh id, is registered in the project's image map under that
            // id, and is then applied to the primary panel, not to the panel that has focus.
            String id = mainFrame.project.images.createId();
            ImageItem document = new ImageItem(mainFrame, image, id, width, height);
            mainFrame.project.images.put(id, document);
            primaryPanel.applyStyle(document);

        } catch (Exception ex) {
            // Any read or registration failure shows the error message and prints the stack trace.
            // No image is applied.
            JOptionPane.showMessageDialog(mainFrame.frame,
                    bundle.getString(decodeString("")));
            ex.printStackTrace(System.err);
        }
    }

    public void pickSample() {

        // Let the user pick an item through the loader dialog.
        ClipboardImageLoader loader = new ClipboardImageLoader(mainFrame);
        // A null result leaves the primary panel unchanged.
        if (loader.result == null)
            return;

        primaryPanel.applyStyle(loader.result);
    }


    /**
     * Refreshes the version combo box.
     */

    @Override
    public void refreshVersions(int i) {
        // The argument is not used. The rebuild keeps versionIndex and reselects it.
        refreshVersionCombo();
    }

    /**
     * Creates a duplicate of the current version.
     */

    public void duplicateVersion() {

        // Create the duplicate version through the proper action.
        currentVersion = (SampleVersion) mainFrame.project.workspace.perform(
                new VersionDuplicateAction(mainFrame, currentVersion));

        // currentVersion briefly holds the action's result. setVersionIndex then resets it to the
        // version at the unchanged versionIndex through refreshPanels.
        refreshVersionCombo();
        setVersionIndex(this.versionIndex);
        refreshNavigation();
    }

    /**
     * Deletes the current version.
     */

    public void deleteVersion() {

        // At most one version cannot be deleted.
        if (this.sample.childCount() <= 1)  return;

        String title = MessageFormat.format(bundle.getString(decodeString("")),
                new Object[]{ currentVersion.getName(mainFrame.project.options.getLanguage()) });
        // The confirmation title names the version in the project language. Declining leaves
        // everything unchanged.
        if (!SwingUtils.confirm(mainFrame.frame, title,
                bundle.getString(decodeString(""))))
            return;

        // Perform the deletion through the proper action.
        mainFrame.project.workspace.perform(new VersionDeleteAction(mainFrame, currentVersion));

        // Now re-set the index to the appropriate value.
        if (this.versionIndex > this.sample.childCount() - 1) {
            // When the last version is deleted, the index moves back by one. For example, with 3
            // versions and index 2, the count drops to 2, 2 is greater than 1, and the index
            // becomes 1.
            --this.versionIndex;
        }

        // Re-read at the possibly adjusted index, because the old reference points to the deleted
        // version.
        this.currentVersion = this.sample.getChild(this.versionIndex);
        refreshVersionCombo();
        setVersionIndex(this.versionIndex);
        refreshNavigation();
    }

    /**
     * Moves the current version up.
     */

    public void moveVersionUp() {
        // Performs a VersionMoveAction with argument 1. The index is then read back with indexOf,
        // because the move changes the version's position.
        mainFrame.project.workspace.perform(new VersionMoveAction(mainFrame, currentVersion, 1));
        versionIndex = this.sample.indexOf(this.currentVersion);
        refreshVersionCombo();
        refreshNavigation();
    }

    /**
     * Moves the current version down.
     */

    public void moveVersionDown() {
        // Same as moveVersionUp but with argument 2.
        mainFrame.project.workspace.perform(new VersionMoveAction(mainFrame, currentVersion, 2));
        versionIndex = this.sample.indexOf(currentVersion);
        refreshVersionCombo();
        refreshNavigation();
    }

    /**
     * Called when changes have to be saved.
     */

    @Override
    public void applyChanges() {

        // Save the selected version index.
        TabSetting setting = mainFrame.project.getTabSetting(decodeString("") + this.sample.getId());
        // The key is built the same way as in the constructor, so the next session finds this
        // setting. The setting is created and registered on the first save.
        if (setting == null) {
            setting = new TabSetting();
            setting.tabKey = decodeString("") + this.sample.getId();
            mainFrame.project.addTabSetting(setting);
        }
        // Saves the combo's selection, which refreshNavigation keeps equal to versionIndex.
        setting.selectedIndex = this.versionCombo.getSelectedIndex();

        // Save info panel visibility.
        Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath()
                + decodeString(""));
        // Written to the same preferences node and key pattern that the constructor reads at
        // startup.
        prefs.putBoolean(decodeString(""), infoVisible);
    }

    /**
     * Saves the state of the shown panels.
     */

    public void onSaveState() {
        // Both panels save their state before the editor components are hidden.
        if (this.leftPanel != null)
            this.leftPanel.saveState();

        if (this.rightPanel != null)
            this.rightPanel.saveState();

        mainFrame.frame.hideComponentsForEditor();
    }


    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(String encoded) {
        // XORs each character with one of five fixed keys, chosen by its position modulo 5.
        // Positions 0, 5, 10 and so on use the first key. The output has the same length as the
        // input, and because XOR undoes itself, applying the method twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; ++index)
            switch (index % 5) {
                case 0:
                    chars[index] = (char) (chars[index] ^ 'C');
                    break;
                case 1:
                    chars[index] = (char) (chars[index] ^ '\006');
                    break;
                case 2:
                    chars[index] = (char) (chars[index] ^ '\026');
                    break;
                case 3:
                    chars[index] = (char) (chars[index] ^ '=');
                    break;
                default:
                    chars[index] = (char) (chars[index] ^ 'J');
            }
        return new String(chars);
    }
}
