/*
 * Shows a Swing window for browsing a library of projects: a table of projects on top, a tree of
 * the selected project's sequences and tracks below it, and a toolbar of actions on the right. The
 * table's model is the ProjectManager instance itself, so table rows and
 * ProjectManager.getProject(row) indexes line up, and the tree is built on the manager's root
 * node. Choosing a table row calls selectProject, shows the detail panel and applies the expand or
 * collapse choice to the tree. Buttons and menu items carry numeric action commands that
 * actionPerformed parses and dispatches, after a license check. File dialogs remember the last
 * folder in Preferences, and the window saves its geometry and expand choice before it hides.
 */
package com.obrebex.ui.browser;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.e.project.Project;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.e.project.Sequence;
import com.obrebex.e.project.Track;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.FileUtils;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.table2.ColumnWidthModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Single library window; its constructor is private and showWindow creates it. It is the
 * ActionListener for every command-coded button and menu item, and the ItemListener for the two
 * expand/collapse radio buttons.
 */
public final class LibraryFrame extends JFrame implements ActionListener, ItemListener {
    
    /**
     * The one live frame. hide() sets it back to null, so after the window hides, isOpen reports
     * false, refreshWindow does nothing, and the next showWindow builds a new frame instead of
     * reshowing the old one.
     */
    private static LibraryFrame instance;
    
    /**
     * Uses ProjectManager as its TableModel and has no row sorter, so a view row index is used
     * directly as the project index throughout the class.
     */
    private JTable table;
    /**
     * Built on ProjectManager.getRootNode(), with the root itself hidden; the rows it shows depend
     * on whatever the manager has put under that root.
     */
    private JTree tree;
    /**
     * Status line under the table, holding the project count and total size from getStatusText;
     * refreshSelection rebuilds its text.
     */
    private JLabel infoLabel = new JLabel();
    /**
     * Shown on a popup trigger over a table row, after that row has been selected; its items send
     * commands 10, 11, 20 and 12.
     */
    private JPopupMenu tableMenu;
    /**
     * Shown for tree nodes whose parent is the tree root; its items send commands 10, 60 and 61.
     */
    private JPopupMenu folderMenu;
    /**
     * Shown for Track nodes below the first tree level; it also holds the autoLoadItem checkbox.
     */
    private JPopupMenu nodeMenu;
    /**
     * Reflects and sets the auto-load flag of selectedNode. Its state is copied from
     * track.selected just before nodeMenu is shown, so it matches the track that was
     * right-clicked.
     */
    private JCheckBoxMenuItem autoLoadItem;
    /**
     * The Track whose node menu was opened last. It is set only in the tree popup handler and is
     * read by the autoLoadItem listener, so it stays null until a track menu has been opened once.
     */
    private Track selectedNode;
    /**
     * Holds the tree and its button row. It is hidden while no table row is selected, and its
     * titled border carries the selected project's name.
     */
    private JPanel detailPanel;
    /**
     * Enabled only while the selected tree node's user object is not a String; the tree selection
     * listener updates it.
     */
    private JButton renameButton;
    private JButton deleteButton;
    /**
     * This radio and collapseRadio share a ButtonGroup, so exactly one of them is selected.
     * syncTreeExpansion reads it, and saveWindowState/restoreWindowState persist it.
     */
    private JRadioButton expandRadio;
    private JRadioButton collapseRadio;
    
    /**
     * Sends command 0, one of the two codes that actionPerformed lets through without the license
     * check.
     */
    private JButton newButton;
    /**
     * Load, export, duplicate, move and remove start disabled. The table selection listener
     * enables them whenever a row is selected and disables them when none is.
     */
    private JButton loadButton;
    private JButton exportButton;
    private JButton duplicateButton;
    private JButton moveButton;
    private JButton removeButton;
    /**
     * Its text, icon and tooltip depend on whether ProjectManager is standalone; updateExitButton
     * sets them after construction and again from refreshWindow.
     */
    private JButton exitButton;
    /**
     * The project shown in the detail panel, or null when no row is selected. refreshSelection
     * looks it up again by identity after the model changes so that the same project stays
     * selected even if its row index moved.
     */
    private Project selectedItem = null;
    
    /**
     * Filled with Object.class on the first buildLayout and used as the column class for the
     * default table renderer.
     */
    static Class rendererClass;
    
    // ===== PUBLIC METHODS ===========================================================================
    
    public static void showWindow() {
        if (instance == null) {
            instance = new LibraryFrame();
            return;
        }
        instance.show();
    }
    
    /**
     * False both when no frame exists and when the frame exists but is not showing on screen.
     */
    public static boolean isOpen() {
        if (instance == null) {
            return false;
        } else if (instance.isShowing()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Does nothing when no frame exists. Otherwise it relabels the exit button for the current
     * standalone mode and reruns refreshSelection, which updates the status line and may move the
     * table selection to follow the remembered project.
     */
    public static void refreshWindow() {
        if (instance == null) {
            return;
        }
        instance.updateExitButton();
        instance.refreshSelection();
    }    
    
    
    // ===== PRIVATE METHODS ==========================================================================
    
    
    private LibraryFrame() {
        super(Application.getStrings().getString(decodeText("")));
        setIconImage(IconCache.getIcon(decodeText("")).getImage());
        
        // Closing is handled by the listener below. It saves the window state, then hides the
        // frame in standalone mode or hands the decision to Application.confirmExit otherwise, the
        // same steps the exit button takes.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    saveWindowState();
                    if (ProjectManager.getInstance().isStandalone()) {
                        hide();
                    } else {
                        Application.confirmExit();
                    }
                }
            });
        
        // Runs before buildLayout so the table and tree mouse listeners find the popup menus
        // already built.
        createPopupMenus();
        
        buildLayout();
        updateExitButton();
        restoreWindowState();
        
        // On an empty library nothing is selected, so the detail panel stays hidden and the
        // selection-dependent buttons stay disabled.
        if (table.getRowCount() != 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }
    
    /**
     * Builds the three popup menus. Every item except autoLoadItem sends a numeric command to
     * actionPerformed, so a menu item and a toolbar button with the same code run the same case,
     * for example 10 for loading and 61 for deleting a tree node.
     */
    private void createPopupMenus() {
        // table menu
        tableMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        // actionPerformed reads this string with Integer.parseInt, so every command routed to this
        // listener must be a decimal number or a NumberFormatException is thrown.
        item.setActionCommand(Integer.toString(10));
        item.addActionListener(this);
        tableMenu.add(item);
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        item.setActionCommand(Integer.toString(11));
        item.addActionListener(this);
        tableMenu.add(item);
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        // Command 20 exports the selected table project through exportItem.
        item.setActionCommand(Integer.toString(20));
        item.addActionListener(this);
        tableMenu.add(item);
        
        // Separates the destructive delete (12) from the other project actions.
        tableMenu.addSeparator();
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        item.setActionCommand(Integer.toString(12));
        item.addActionListener(this);
        tableMenu.add(item);
        
        // folder menu
        folderMenu = new JPopupMenu();
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        item.setActionCommand(Integer.toString(10));
        item.addActionListener(this);
        folderMenu.add(item);
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        // Command 60 renames and 61 deletes the tree node selected when the menu opened; the popup
        // handler selects that node first.
        item.setActionCommand(Integer.toString(60));
        item.addActionListener(this);
        folderMenu.add(item);
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        item.setActionCommand(Integer.toString(61));
        item.addActionListener(this);
        folderMenu.add(item);
        
        // track menu
        nodeMenu = new JPopupMenu();
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        item.setActionCommand(Integer.toString(10));
        item.addActionListener(this);
        nodeMenu.add(item);
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        item.setActionCommand(Integer.toString(60));
        item.addActionListener(this);
        nodeMenu.add(item);
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        // Command 22 exports the selected Track through exportFolder.
        item.setActionCommand(Integer.toString(22));
        item.addActionListener(this);
        nodeMenu.add(item);
        
        nodeMenu.addSeparator();
        
        item = new JMenuItem(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        item.setToolTipText(Application.getStrings().getString(decodeText("")));
        item.setActionCommand(Integer.toString(61));
        item.addActionListener(this);
        nodeMenu.add(item);
        
        nodeMenu.addSeparator();
        
        // This item has its own listener instead of this. With no action command set, a menu item
        // reports its text as the command, which actionPerformed would then try to parse as a
        // number.
        autoLoadItem = new JCheckBoxMenuItem(Application.getStrings().getString(decodeText("")));
        autoLoadItem.setToolTipText(Application.getStrings().getString(decodeText("")));
        autoLoadItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Guards against the item firing before any track menu has set selectedNode.
                    if (selectedNode != null) {
                        ProjectManager.getInstance().setAutoLoad(selectedNode, autoLoadItem.isSelected());
                    }
                }
            });
        nodeMenu.add(autoLoadItem);
    }
    
    /** Builds the GUI layout. */
    private void buildLayout() {
        JPanel panel;
        JPanel leftPanel;
        JPanel rightPanel;
        JButton button;
        JPanel projectPanel;
        JLabel label;
        
        // The 24-pixel gaps separate the left area from the toolbar; the empty border adds a
        // 12-pixel margin around the whole window.
        panel = new JPanel(new BorderLayout(24, 24));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        
        // main window:  left and right panels
        leftPanel = new JPanel(new BorderLayout(12, 12));
        // GridLayout(2, 1) gives the project table and the detail panel equal heights, even while
        // the detail panel is invisible.
        rightPanel = new JPanel(new GridLayout(2, 1, 24, 24));
        
        // project panel
        projectPanel = new JPanel(new BorderLayout(6, 6));
        projectPanel.setBorder(SwingUtils.createTitledBorder(Application.getStrings().getString(decodeText(""))));
        
        table = new JTable();
        
        // Initial widths for five columns, 75 pixels each, handed to ColumnWidthModel.
        int[] tableColumns = { 75, 75, 75, 75, 75 };
        table.setColumnModel(new ColumnWidthModel(tableColumns));
        // The model is set after the column model so that ColumnWidthModel's columns are already
        // in place when the model's columns arrive.
        table.setModel(ProjectManager.getInstance());
        
        // With single selection, getSelectedRow is the only selected row the code below has to
        // handle.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Keeps a row selected whenever the table has rows. If the selection becomes empty it
        // selects lastRow again, or row 0 when lastRow is out of range; otherwise it updates the
        // buttons and the detail panel for the selected project.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                // Index of the last row that was actually selected, reused when the selection is
                // cleared.
                int lastRow = 0;
                // True only while a still-valid lastRow is being selected again. The nested event
                // fired by setRowSelectionInterval then returns early and leaves the buttons and
                // detail panel as they were.
                boolean reselecting = false;
                public void valueChanged(ListSelectionEvent event) {
                    // Skips the intermediate events of a mouse drag and acts only on the final
                    // selection.
                    if (event.getValueIsAdjusting()) {
                        return;
                    }
                    
                    if (reselecting) {
                        return;
                    }
                    
                    boolean sel = (table.getSelectedRow() != -1);
                    
                    if (!sel) {
                        // With no rows there is nothing to select, so the code falls through with
                        // sel false, which disables the project buttons and hides the detail
                        // panel.
                        if ((table.getRowCount() == 0)) {
                        } else {
                            // Example: lastRow is 4 but only 3 rows remain after a removal.
                            // lastRow becomes 0, reselecting stays false, and the nested event for
                            // row 0 runs the full update.
                            if ((lastRow == -1) || (lastRow >= table.getRowCount())) {
                                lastRow = 0;
                            } else {
                                reselecting = true;
                            }
                            table.setRowSelectionInterval(lastRow, lastRow);
                            reselecting = false;
                            // The nested selection event has already done, or deliberately
                            // skipped, the update, so this outer call stops here.
                            return;
                        }
                    }
                    
                    lastRow = table.getSelectedRow();
                    
                    loadButton.setEnabled(sel);
                    exportButton.setEnabled(sel);
                    duplicateButton.setEnabled(sel);
                    removeButton.setEnabled(sel);
                    moveButton.setEnabled(sel);
                    
                    // The listener is registered before detailPanel is created further down in
                    // buildLayout, so events fired in that window only update the buttons.
                    if (detailPanel != null) {
                        if (sel) {
                            detailPanel.setVisible(true);
                            
                            // The view row is used directly as the ProjectManager index, which
                            // holds because no sorter or filter is installed on the table.
                            Project project = ProjectManager.getInstance().getProject(table.getSelectedRow());
                            selectedItem = project;
                            
                            // The localized title is a MessageFormat pattern that gets the project
                            // name as argument {0}.
                            detailPanel.setBorder(SwingUtils.createTitledBorder(
                                    MessageFormat.format(Application.getStrings().getString(unscramble("")), new Object[] { project.name })));
                            
                            ProjectManager.getInstance().selectProject(project);
                            
                            // Applies the current expand or collapse choice, then selects tree row
                            // 0, the first child of the hidden root, so that rename, delete and
                            // load have a target.
                            syncTreeExpansion(project);
                            tree.setSelectionRow(0);
                            
                        } else {
                            detailPanel.setVisible(false);
                            selectedItem = null;
                        }
                    }
                }
                
                // Turns each character into char XOR key, with the key picked from a cycle of five
                // by index % 5; for example index 7 uses the third key because 7 % 5 = 2. XOR is
                // its own inverse, so applying it twice gives back the input, and an empty string
                // comes back empty. Each helper of this name in the class has its own five keys,
                // so the same input gives different results in different helpers.
                private static String unscramble(String str) {
                    char[] chars = str.toCharArray();
                    int nchars = chars.length;
                    if (nchars >= 1) {
                        for (int ichar = 0; ichar < nchars; ichar++) {
                            switch (ichar % 5) {
                                case 0:
                                    chars[ichar] ^= 107;
                                    break;
                                case 1:
                                    chars[ichar] ^= 37;
                                    break;
                                case 2:
                                    chars[ichar] ^= 58;
                                    break;
                                case 3:
                                    chars[ichar] ^= 9;
                                    break;
                                default:
                                    chars[ichar] ^= 100;
                                    break;
                            }
                        }
                    }
                    
                    return new String(chars);
                }
            });
        
        // Sets rendererClass to Object.class on the first call. A renderer registered for Object
        // is the fallback JTable uses for any column whose class has no more specific renderer.
        table.setDefaultRenderer((rendererClass == null ?
                (rendererClass = Object.class)
        : rendererClass), new RowRenderer());
        
        // Uses the same row height as the tree so both lists line up visually.
        table.setRowHeight(SwingUtils.getRowHeight());
        
        // Checks for the popup trigger on press, release and click because platforms differ on
        // which of these events reports isPopupTrigger.
        table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    showPopupAt(event);
                }
                
                public void mouseReleased(MouseEvent event) {
                    // A double-click opens the tree's selected node, not the table row. After a
                    // row is selected the tree is on row 0, so the project's first track gets
                    // loaded.
                    if (event.getClickCount() == 2) {
                        instance.openSelectedNode();
                        return;
                    } else {
                        showPopupAt(event);
                    }
                }
                
                public void mousePressed(MouseEvent event) {
                    showPopupAt(event);
                }
                
                void showPopupAt(MouseEvent event) {
                    double x = event.getX();
                    double y = event.getY();
                    
                    // rowAtPoint returns -1 below the last row, so clicks in the empty area of the
                    // viewport are ignored.
                    int row = table.rowAtPoint(new Point((int)x, (int)y));
                    if (row == -1) {
                        return;
                    }
                    
                    if (event.isPopupTrigger() ) {
                        // Selects the clicked row before showing the menu so its actions, which
                        // read table.getSelectedRow(), work on the row under the cursor.
                        table.setRowSelectionInterval(row, row);
                        
                        tableMenu.show(event.getComponent(), event.getX(), event.getY());
                    }
                }
            });
        
        projectPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        
        // The text is computed once here; after that, only refreshSelection updates it.
        infoLabel.setText(getStatusText());
        infoLabel.setHorizontalAlignment(JLabel.RIGHT);
        projectPanel.add(infoLabel, BorderLayout.SOUTH);
        
        rightPanel.add(projectPanel);
        
        detailPanel = new JPanel(new BorderLayout(12, 12));
        
        tree = new JTree(ProjectManager.getInstance().getRootNode());
        tree.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        
        // The hidden root makes its direct children the top-level rows, which is why the popup
        // handler checks node.getParent() == root to tell folder nodes apart.
        tree.setRootVisible(false);
        tree.setRowHeight(SwingUtils.getRowHeight());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new TreeNodeRenderer());
        
        // Prevents an empty tree selection by restoring the previous lead path when the new one is
        // null. It enables rename and delete only for nodes whose user object is not a String.
        tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent event) {
                    TreePath newPath = event.getNewLeadSelectionPath();
                    if (newPath == null ) {
                        tree.setSelectionPath(event.getOldLeadSelectionPath());
                        return;
                    }
                    
                    // The cast assumes every node in the manager's tree is a
                    // DefaultMutableTreeNode; the renderer and popup handler make the same
                    // assumption.
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)newPath.getLastPathComponent();
                    boolean enabled  = (!(node.getUserObject() instanceof String));
                    
                    renameButton.setEnabled(enabled);
                    deleteButton.setEnabled(enabled);
                }
            });
        
        tree.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    if (event.getClickCount() == 2) {
                        // A double-click on a node that has children opens nothing; only leaves
                        // reach openSelectedNode.
                        if (!((TreeNode)tree.getSelectionPath().getLastPathComponent()).isLeaf()) {
                            return;
                        }
                        
                        instance.openSelectedNode();
                        return;
                    } else {
                        showTreePopupAt(event);
                    }
                }
                
                public void mouseReleased(MouseEvent event) {
                    
                    showTreePopupAt(event);
                }
                
                // getClosestRowForLocation returns the nearest row even for a click below the last
                // row, so right-clicking empty space targets the last row; it returns -1 only when
                // the tree shows no rows.
                void showTreePopupAt(MouseEvent event) {
                    double x = event.getX();
                    double y = event.getY();
                    
                    int row = tree.getClosestRowForLocation((int)x, (int)y);
                    if (row == -1) {
                        return;
                    }
                    
                    if (event.isPopupTrigger() ) {
                        // Selects the node under the cursor first, because commands 60, 61 and 22
                        // act on tree.getSelectionPath().
                        tree.setSelectionRow(row);
                        
                        TreePath path = tree.getSelectionPath();
                        if (path == null) {
                            return;
                        }
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                        // Nodes holding a String get no menu, matching the disabled rename and
                        // delete buttons for them.
                        if (node.getUserObject() instanceof String) {
                            return;
                        }
                        
                        // This test comes before the Track test, so a Track placed directly under
                        // the root gets the folder menu rather than the track menu.
                        if (node.getParent() == tree.getModel().getRoot()) {
                            folderMenu.show(event.getComponent(), event.getX(), event.getY());
                            return;
                        }
                        
                        if (node.getUserObject() instanceof Track) {
                            Track track = (Track)node.getUserObject();
                            // Copies the track's flag into the checkbox and records the track, so
                            // toggling the checkbox writes to the node that was right-clicked.
                            autoLoadItem.setSelected(track.selected);
                            selectedNode = track;
                            nodeMenu.show(event.getComponent(), event.getX(), event.getY());
                        }
                    }
                }
            });
        detailPanel.add(new JScrollPane(tree), BorderLayout.CENTER);
        
        // One row of four: rename, delete and the two expansion radio buttons.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 4, 12, 12));
        renameButton = new JButton(Application.getStrings().getString(decodeText("")));
        renameButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        // Shares command 60 with the popup items, so the button and the menus both reach
        // renameSelected.
        renameButton.setActionCommand(Integer.toString(60));
        renameButton.addActionListener(this);
        buttonPanel.add(renameButton);
        
        deleteButton = new JButton(Application.getStrings().getString(decodeText("")));
        deleteButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        deleteButton.setActionCommand(Integer.toString(61));
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);
        
        ButtonGroup group = new ButtonGroup();
        expandRadio = new JRadioButton(Application.getStrings().getString(decodeText("")));
        expandRadio.setToolTipText(Application.getStrings().getString(decodeText("")));
        // Expand is the default; restoreWindowState may switch to collapse from the stored
        // preference.
        expandRadio.setSelected(true);
        expandRadio.setActionCommand(decodeText(""));
        // Both radios report to itemStateChanged. It ignores the DESELECTED event of the radio
        // being turned off, so one switch runs syncTreeExpansion only once.
        expandRadio.addItemListener(this);
        group.add(expandRadio);
        buttonPanel.add(expandRadio);
        
        collapseRadio = new JRadioButton(Application.getStrings().getString(decodeText("")));
        collapseRadio.setToolTipText(Application.getStrings().getString(decodeText("")));
        collapseRadio.addItemListener(this);
        group.add(collapseRadio);
        buttonPanel.add(collapseRadio);
        
        detailPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        
        // Stays hidden until the table selection listener sees a selected row.
        detailPanel.setVisible(false);
        rightPanel.add(detailPanel);
        
        leftPanel.add(rightPanel);
        
        JPanel bottomPane = new JPanel(new BorderLayout());
        button = new JButton(Application.getStrings().getString(decodeText("")));
        button.setVisible(false);
        button.setToolTipText(Application.getStrings().getString(decodeText("")));
        // Command 99 shows an information message through actionPerformed once the license check
        // passes.
        button.setActionCommand(Integer.toString(99));
        button.addActionListener(this);
        bottomPane.add(button, BorderLayout.EAST);
        
        // Footer text combining Application.version and the name of the current license mode.
        label = new JLabel(decodeText("") + Application.version + " " +
                LicenseManager.getMode().getName() + decodeText(""));
        label.setHorizontalAlignment(JLabel.CENTER);
        bottomPane.add(label);
        leftPanel.add(bottomPane, BorderLayout.SOUTH);
        
        panel.add(leftPanel);
        
        // create toolbar
        JPanel toolbar = new JPanel(new GridLayout(14, 1, 6, 6));
        
        newButton = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        newButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        
        newButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Commands 0 and 30 are the only ones actionPerformed lets through without the license
        // check.
        newButton.setActionCommand(Integer.toString(0));
        newButton.addActionListener(this);
        toolbar.add(newButton);
        toolbar.add(new JLabel(""));
        
        loadButton = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        loadButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        loadButton.setActionCommand(Integer.toString(10));
        loadButton.setHorizontalAlignment(SwingConstants.LEFT);
        loadButton.setEnabled(false);
        loadButton.addActionListener(this);
        toolbar.add(loadButton);
        
        exportButton = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        exportButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        exportButton.setHorizontalAlignment(SwingConstants.LEFT);
        exportButton.setEnabled(false);
        exportButton.setActionCommand(Integer.toString(20));
        exportButton.addActionListener(this);
        toolbar.add(exportButton);
        
        duplicateButton = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        duplicateButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        duplicateButton.setHorizontalAlignment(SwingConstants.LEFT);
        duplicateButton.setEnabled(false);
        // Command 21 is handled by importFile in actionPerformed, so this button opens a file and
        // imports a project.
        duplicateButton.setActionCommand(Integer.toString(21));
        duplicateButton.addActionListener(this);
        toolbar.add(duplicateButton);
        
        toolbar.add(new JLabel(""));
        
        moveButton = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        moveButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        moveButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveButton.setEnabled(false);
        // Command 11 prompts for a new name for the selected project and passes it to mgr.rename.
        moveButton.setActionCommand(Integer.toString(11));
        moveButton.addActionListener(this);
        toolbar.add(moveButton);
        
        removeButton = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        removeButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        removeButton.setHorizontalAlignment(SwingConstants.LEFT);
        removeButton.setEnabled(false);
        removeButton.setActionCommand(Integer.toString(12));
        removeButton.addActionListener(this);
        toolbar.add(removeButton);
        
        toolbar.add(new JLabel(""));
        
        button = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        button.setToolTipText(Application.getStrings().getString(decodeText("")));
        button.setHorizontalAlignment(SwingConstants.LEFT);
        // Command 30 opens the settings dialog and then reruns refreshSelection.
        button.setActionCommand(Integer.toString(30));
        button.addActionListener(this);
        toolbar.add(button);
        
        button = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        button.setToolTipText(Application.getStrings().getString(decodeText("")));
        button.setHorizontalAlignment(SwingConstants.LEFT);
        // Command 40 writes a backup to a file with a date-based suggested name, through
        // exportWithTimestamp.
        button.setActionCommand(Integer.toString(40));
        button.addActionListener(this);
        toolbar.add(button);
        
        button = new JButton(Application.getStrings().getString(decodeText("")), IconCache.getIcon(decodeText("")));
        button.setToolTipText(Application.getStrings().getString(decodeText("")));
        button.setHorizontalAlignment(SwingConstants.LEFT);
        // Command 41 asks for a file and passes it to ProjectManager.importDirectory, through
        // importFromDirectory.
        button.setActionCommand(Integer.toString(41));
        button.addActionListener(this);
        toolbar.add(button);
        
        toolbar.add(new JLabel(""));
        
        exitButton = new JButton();
        exitButton.setHorizontalAlignment(SwingConstants.LEFT);
        // This listener is separate from actionPerformed, so leaving the window is not subject to
        // the license check; it repeats the windowClosing steps.
        exitButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    saveWindowState();
                    if (ProjectManager.getInstance().isStandalone()) {
                        hide();
                    } else {
                        Application.confirmExit();
                    }
                }
            });
        toolbar.add(exitButton);
        
        panel.add(toolbar, BorderLayout.EAST);
        setContentPane(panel);
        
        // Pressing Enter anywhere in the window triggers loadButton, but only while a row is
        // selected, since the button is disabled otherwise.
        getRootPane().setDefaultButton(loadButton);
        newButton.requestFocus();
    }
    
    /**
     * Formats the localized status pattern with {0} as the project count and {1} as the total size
     * from FileUtils.formatSize; for example, 3 projects give "3" as {0}.
     */
    private String getStatusText() {
        long totalSize = ProjectManager.getInstance().getTotalSize();
        
        String[] browsingStrings = new String[] {
                Integer.toString(ProjectManager.getInstance().getRowCount()),
                FileUtils.formatSize(totalSize)
            };
        
        String statusText = MessageFormat.format(Application.getStrings().getString(decodeText("")), browsingStrings);
        return statusText;
    }
    
    /**
     * The project argument is only checked for null; the tree content itself comes from
     * ProjectManager. Expanding opens each direct child of the root, one level deep, while
     * collapsing closes every visible row.
     */
    private void syncTreeExpansion(Project project) {
        if (project == null) {
            return;
        }
        
        if (expandRadio.isSelected()) {
            JTree tree = this.tree;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
            for(int ichild = 0; ichild < root.getChildCount(); ++ichild) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(ichild);
                TreePath path = new TreePath(child.getPath());
                tree.expandPath(path);
            }
        } else {
            JTree tree = this.tree;
            // Collapsing row i removes its descendants from the row list, so the next index is the
            // following sibling. Example: rows A, A1, B, B1 become A, B, B1 after collapsing row
            // 0, then A, B after collapsing row 1, and the loop ends.
            for(int ichild = 0; ichild < tree.getRowCount(); ++ichild) {
                tree.collapseRow(ichild);
            }
        }
    }
    
    /**
     * Returns quietly when exitButton has not been built yet.
     */
    private void updateExitButton() {
        if (exitButton == null) {
            return;
        }
        
        if (ProjectManager.getInstance().isStandalone()) {
            exitButton.setText(Application.getStrings().getString(decodeText("")));
            exitButton.setIcon(IconCache.getIcon(decodeText("")));
            exitButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        } else {
            exitButton.setText(Application.getStrings().getString(decodeText("")));
            exitButton.setIcon(IconCache.getIcon(decodeText("")));
            exitButton.setToolTipText(Application.getStrings().getString(decodeText("")));
        }
    }
    
    /**
     * Rebuilds the status text and keeps the remembered project selected even if its row moved.
     * For example, if the project was at row 2 and an earlier row was removed, indexOf returns 1,
     * row 1 gets selected, and the selection listener redraws the detail panel.
     */
    private void refreshSelection() {
        infoLabel.setText(getStatusText());
        
        if (selectedItem != null) {
            int projectIndex = ProjectManager.getInstance().indexOf(selectedItem);
            
            // An index of -1 means the remembered project is no longer in the model, so the code
            // falls through and refreshes whatever row is currently selected.
            if (projectIndex != -1 && table.getSelectedRow() != projectIndex) {
                // force rerouting
                table.setRowSelectionInterval(projectIndex, projectIndex);
                return;
            }
        }
        
        if (table.getSelectedRow() == -1) {
            return;
        }
        
        Project project = ProjectManager.getInstance().getProject(table.getSelectedRow());
        
        // Repeats the listener's detail update for the current row, because reselecting an already
        // selected row fires no selection event.
        detailPanel.setBorder(SwingUtils.createTitledBorder(
                MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { project.name })));
        
        ProjectManager.getInstance().selectProject(project);
        syncTreeExpansion(project);
        tree.setSelectionRow(0);
    }
    
    
    // ===== BASIC OVERRIDES ==========================================================================
    
    
    /** Clears the static instance before hiding the window. */
    public void hide() {
        // Clearing instance first means a concurrent showWindow or refreshWindow sees no frame
        // from here on.
        instance = null;
        super.hide();
    }
    
    // ===== HANDLER METHODS & CLASSES ================================================================
    
    
    /** Handles button action events. */
    public void actionPerformed(ActionEvent event) {
        int actionCode = Integer.parseInt(event.getActionCommand());
        if ((actionCode != 0) && ( actionCode != 30)) {
            if (!LicenseManager.getMode().isAllowed()) {
                JOptionPane.showMessageDialog(this, Application.getStrings().getString(decodeText("")));
                return;
            }
        }
        
        ProjectManager mgr = ProjectManager.getInstance();
        Project selectedProject = null;
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            // Reads the row again rather than reusing selectedRow; both give the same value within
            // this call.
            selectedProject = mgr.getProject(table.getSelectedRow());
        }
        switch (actionCode) {
            case 0: { // Setup
                SetupDialog dlg = new SetupDialog();
                // Any result other than -1 saves the window state and hides the library window.
                if (dlg.getResult() != -1) {
                    saveWindowState();
                    hide();
                }
                break;
            }
            case 10: { // Load project
                openSelectedNode();
                break;
            }
            case 11: { // Rename
                String newName = JOptionPane.showInputDialog(this, MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { selectedProject.name }), selectedProject.name);
                // A cancelled dialog returns null, and a name of only spaces trims to "", so both
                // leave the project name unchanged.
                if ((newName != null) && (!newName.trim().equals(""))) {
                    mgr.rename(selectedProject, newName);
                }
                break;
            }
            case 12: { // Delete project
                // The selection is moved after removal. Example: deleting row 3 selects row 2,
                // while deleting row 0 selects the new row 0 if any rows remain.
                mgr.removeProject(selectedProject);
                if (table.getRowCount() != 0) {
                    if ((selectedRow-1)>=0) {
                        table.setRowSelectionInterval(selectedRow-1, selectedRow-1);
                    } else {
                        table.setRowSelectionInterval(0, 0);
                    }
                }
                break;
            }
            case 20: { // Export project
                if (!LicenseManager.getMode().isEnabled()) {
                    return;
                }
                exportItem(selectedProject);
                break;
            }
            case 21: { // Import project
                if (!LicenseManager.getMode().isEnabled()) {
                    return;
                }
                importFile();
                break;
            }
            case 22: { // Export track
                TreePath path = tree.getSelectionPath();
                if (path == null) {
                    return;
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                Object obj = node.getUserObject();
                // Calls exportFolder when the selected node holds a Track or has no user object;
                // other node types are ignored.
                if ((obj == null) || (obj instanceof Track)) {
                    exportFolder((Track)obj);
                }
                break;
            }
            case 30: { // Settings
                SettingsDialog.open();
                // Runs after SettingsDialog.open returns, so the status line and detail panel are
                // rebuilt at that point.
                refreshSelection();
                break;
            }
            case 40: { // Backup all
                if (!LicenseManager.getMode().isEnabled()) {
                    return;
                }
                exportWithTimestamp();
                break;
            }
            case 41: { // Restore
                if (!LicenseManager.getMode().isEnabled()) {
                    return;
                }
                importFromDirectory();
                break;
            }
            case 60: { // Rename sequence or track
                renameSelected();
                break;
            }
            case 61: { // Delete sequence or track
                deleteSelected();
                break;
            }
            case 99: { // Info dialog
                JOptionPane.showMessageDialog(this, decodeText(""));
                break;
            }
            default: {
            }
        }
    }
    
    /**
     * Starts from the tree selection; if that node has children, its first child is used instead.
     * Only a Track user object is opened, and when ProjectManager.openTrack reports success the
     * window saves its state and hides.
     */
    private void openSelectedNode() {
        TreePath path = tree.getSelectionPath();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (!node.isLeaf()) {
            node = (DefaultMutableTreeNode)node.getChildAt(0);
        }
        
        Object userObj = node.getUserObject();
        if (!(userObj instanceof Track)) {
            return;
        }
        
        if (ProjectManager.getInstance().openTrack((Track)userObj)) {
            saveWindowState();
            hide();
        }
    }
    
    /** Handles radio button item events. */
    public void itemStateChanged(ItemEvent event) {
        // Radio switches produce a DESELECTED event for one button and a SELECTED event for the
        // other; only the SELECTED one continues.
        if (event.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        
        ProjectManager mgr = ProjectManager.getInstance();
        
        Project selectedProject = null;
        if (table.getSelectedRow() != -1) {
            selectedProject = mgr.getProject(table.getSelectedRow());
        }
        
        // Passes null when no row is selected, which makes syncTreeExpansion return without
        // changing the tree.
        syncTreeExpansion(selectedProject);
    }
    
    /**
     * Needs both a selected table row and a selected tree node. It prompts with the current name
     * as the default and renames through ProjectManager when the node is a Sequence or a Track; a
     * cancelled or blank answer returns before any change or sound.
     */
    private void renameSelected() {
        if (table.getSelectedRow() == -1) {
            return;
        }
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        if ((node.getUserObject() instanceof Sequence)) {
            Sequence sequence = (Sequence)node.getUserObject();
            String newName = JOptionPane.showInputDialog(this,
                    MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { sequence.name }), sequence.name);
            if ((newName == null) || (newName.trim().equals(""))) {
                return;
            }
            ProjectManager.getInstance().rename(sequence, newName);
        } else if ((node.getUserObject() instanceof Track)) {
            Track track = (Track)node.getUserObject();
            String newName = JOptionPane.showInputDialog(this,
                    MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { track.getName() }), track.getName());
            if ((newName == null) || (newName.trim().equals(""))) {
                return;
            }
            
            ProjectManager.getInstance().rename(track, newName);
        }
        SwingUtils.playSuccessSound();
    }
    
    /**
     * Removes the selected Sequence, or deletes the selected Track through deleteTrack with true
     * as its second argument, without asking for confirmation; then the success sound plays.
     */
    private void deleteSelected() {
        if (table.getSelectedRow() == -1) {
            return;
        }
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        if ((node.getUserObject() instanceof Sequence)) {
            Sequence sequence = (Sequence)node.getUserObject();
            ProjectManager.getInstance().removeSequence(sequence);
        } else if ((node.getUserObject() instanceof Track)) {
            Track track = (Track)node.getUserObject();
            ProjectManager.getInstance().deleteTrack(track, true);
        }
        SwingUtils.playSuccessSound();
    }
    
    /** Performs project export using the specified instance. */
    private void exportItem(Project project) {
        try {
            Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
            
            // The folder is stored as the bytes of the path string, and an empty byte array is the
            // default. Decoding and encoding both use the platform charset, so the path survives
            // the round trip.
            String path = new String(prefs.getByteArray(decodeText(""), new String("").getBytes()));
            
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new ExtensionFileFilter(Application.getStrings().getString(decodeText("")) + decodeText(""), decodeText("")));
            
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            
            // An empty string means no folder is stored yet, and the chooser opens in its default
            // directory; a bad stored path is only logged.
            if (!path.equals("")) {
                try {
                    fc.setCurrentDirectory(new File(path));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Suggests the project name plus the export extension as the file name.
            fc.setSelectedFile(new File(project.name + decodeText("")));
            
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            
            String filename = file.getAbsolutePath();
            // Example: typing a name without the extension gives a file whose name is that input
            // with the extension added; a name that already ends with it is kept as is.
            if (!filename.endsWith(decodeText(""))) {
                file = new File(filename + decodeText(""));
            }
            if (file.exists()) {
                String[] options = new String[] {
                    Application.getStrings().getString(decodeText("")),
                    Application.getStrings().getString(decodeText(""))
                };
                
                // showOptionDialog returns 0 only for the first option. Picking the second option
                // or closing the dialog (-1) returns without writing.
                if (JOptionPane.showOptionDialog(null, MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { file.getAbsolutePath() }), Application.getStrings().getString(decodeText("")), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != 0) {
                    return;
                }
                if (AppContext.debugEnabled) file.createNewFile();
            } else {
                file.createNewFile();
            }
            
            // Remembers the chosen file's folder for the next dialog before the export runs, so it
            // is kept even if the export then fails.
            prefs.putByteArray(decodeText(""), file.getParent().getBytes());
            if (ProjectManager.getInstance().exportProject(project, file)) {
                SwingUtils.playSuccessSound();
            }
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { e }));
        }
    }
    
    /**
     * Follows the same save-dialog steps as exportItem, but the suggested name comes from the name
     * of the project that owns the track's sequence, and the work is done by
     * ProjectManager.exportTrack.
     */
    private void exportFolder(Track track) {
        try {
            Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
            
            String path = new String(prefs.getByteArray(decodeText(""), new String("").getBytes()));
            
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new ExtensionFileFilter(Application.getStrings().getString(decodeText("")) + decodeText(""), decodeText("")));
            
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            
            if (!path.equals("")) {
                try {
                    fc.setCurrentDirectory(new File(path));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            fc.setSelectedFile(new File(track.sequence.project.name + decodeText("")));
            
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            
            String filename = file.getAbsolutePath();
            if (!filename.endsWith(decodeText(""))) {
                file = new File(filename + decodeText(""));
            }
            if (file.exists()) {
                String[] options = new String[] {
                    Application.getStrings().getString(decodeText("")),
                    Application.getStrings().getString(decodeText(""))
                };
                
                if (JOptionPane.showOptionDialog(null, MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { file.getAbsolutePath() }), Application.getStrings().getString(decodeText("")), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != 0) {
                    return;
                }
                if (AppContext.debugEnabled) file.createNewFile();
            } else {
                file.createNewFile();
            }
            
            prefs.putByteArray(decodeText(""), file.getParent().getBytes());
            if (ProjectManager.getInstance().exportTrack(track, file)) {
                SwingUtils.playSuccessSound();
            }
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { e }));
        }
    }
    
    /** Imports a single project file. */
    private void importFile() {
        try {
            Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
            
            String path = new String(prefs.getByteArray(decodeText(""), new String("").getBytes()));
            
            JFileChooser fc = new JFileChooser();
            
            ExtensionFileFilter mpsFilter = new ExtensionFileFilter(Application.getStrings().getString(decodeText("")) + decodeText(""), decodeText(""));
            ExtensionFileFilter mpcFilter = new ExtensionFileFilter(Application.getStrings().getString(decodeText("")) + decodeText(""), decodeText(""));
            fc.addChoosableFileFilter(mpsFilter);
            fc.addChoosableFileFilter(mpcFilter);
            
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            
            if (!path.equals("")) {
                try {
                    fc.setCurrentDirectory(new File(path));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Makes the first filter the active one even though the chooser lists both.
            fc.setFileFilter(mpsFilter);
            if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            
            // Treats a null selection the same as a file that does not exist.
            if ((file == null) || (!file.exists())) {
                throw new FileNotFoundException();
            }
            
            prefs.putByteArray(decodeText(""), file.getParent().getBytes());
            
            if (ProjectManager.getInstance().openProject(file)) {
                saveWindowState();
                hide();
            }
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { e }));
        }
    }
    
    /** Handles the batch project backup. */
    private void exportWithTimestamp() {
        
        // SimpleDateFormat is not thread-safe, so a new instance is created for each call.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(decodeText(""));
        
        try {
            Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
            
            String path = new String(prefs.getByteArray(decodeText(""), new String("").getBytes()));
            
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new ExtensionFileFilter(Application.getStrings().getString(decodeText("")) + decodeText(""), decodeText("")));
            
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            
            if (!path.equals("")) {
                try {
                    fc.setCurrentDirectory(new File(path));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            // pick a name
            String name = simpleDateFormat.format(new Date());
            
            fc.setSelectedFile(new File(MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { name }) + decodeText("")));
            // A custom title, since this save dialog is for a backup rather than a single project.
            fc.setDialogTitle(Application.getStrings().getString(decodeText("")));
            
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            
            String filename = file.getAbsolutePath();
            if (!filename.endsWith(decodeText(""))) {
                file = new File(filename + decodeText(""));
            }
            if (file.exists()) {
                String[] options = new String[] {
                    Application.getStrings().getString(decodeText("")),
                    Application.getStrings().getString(decodeText(""))
                };
                
                if (JOptionPane.showOptionDialog(null, MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { file.getAbsolutePath() }), Application.getStrings().getString(decodeText("")), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != 0) {
                    return;
                }
                if (AppContext.debugEnabled) file.createNewFile();
            } else {
                file.createNewFile();
            }
            
            prefs.putByteArray(decodeText(""), file.getParent().getBytes());
            if (ProjectManager.getInstance().exportBackup(file)) {
                SwingUtils.playSuccessSound();
            }
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { e }));
        }
    }
    
    /** Performs batch import. */
    private void importFromDirectory() {
        if (table.getRowCount() != 0) {
            String[] options = new String[] {
                Application.getStrings().getString(decodeText("")),
                Application.getStrings().getString(decodeText(""))
            };
            
            if (JOptionPane.showOptionDialog(null,
                    Application.getStrings().getString(decodeText("")),
                    Application.getStrings().getString(decodeText("")), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != 0) {
                return;
            }
        }
        
        try {
            Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
            
            String path = new String(prefs.getByteArray(decodeText(""), new String("").getBytes()));
            
            JFileChooser fc = new JFileChooser();
            fc.addChoosableFileFilter(new ExtensionFileFilter(Application.getStrings().getString(decodeText("")) + decodeText(""), decodeText("")));
            
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            
            if (!path.equals("")) {
                try {
                    fc.setCurrentDirectory(new File(path));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            
            File file = fc.getSelectedFile();
            
            if (!file.exists()) {
                throw new FileNotFoundException();
            }
            
            prefs.putByteArray(decodeText(""), file.getParent().getBytes());
            
            ProjectManager.getInstance().importDirectory(file);
            // Selecting row 0 fires the table listener, which shows the first imported project in
            // the detail panel.
            if (ProjectManager.getInstance().getRowCount() != 0) {
                table.setRowSelectionInterval(0, 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    MessageFormat.format(Application.getStrings().getString(decodeText("")), new Object[] { e }));
        }
    }
    
    /** Saves window state to preferences. */
    private void saveWindowState() {
        Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
        
        prefs.putDouble(decodeText(""), getLocation().getX());
        prefs.putDouble(decodeText(""), getLocation().getY());
        prefs.putInt(decodeText(""), getSize().width);
        prefs.putInt(decodeText(""), getSize().height);
        prefs.putInt(decodeText(""), getExtendedState());
        prefs.putBoolean(decodeText(""), expandRadio.isSelected());
    }
    
    /** Restores window state from preferences. */
    private void restoreWindowState() {
        Preferences prefs = Preferences.userRoot().node(Application.getPrefsPath() + decodeText(""));
        
        Dimension d = getToolkit().getScreenSize();

        int defWidth = 800;
        int defHeight = 600;

        setSize(prefs.getInt(decodeText(""), defWidth), prefs.getInt(decodeText(""), defHeight));

        setLocation((int)prefs.getDouble(decodeText(""), (d.width - defWidth) / 2), (int)prefs.getDouble(decodeText(""), (d.height - defHeight) / 2));

        // This call is what makes the frame visible on first construction, which is why showWindow
        // returns right after new LibraryFrame().
        show();
        setExtendedState(prefs.getInt(decodeText(""), JFrame.NORMAL));
        // Defaults to expand when no preference is stored. Selecting a radio fires
        // itemStateChanged, which has no effect while no table row is selected.
        if (prefs.getBoolean(decodeText(""), true)) {
            expandRadio.setSelected(true);
        } else {
            collapseRadio.setSelected(true);
        }
    }
    
    /**
     * Wraps a failed Class.forName in NoClassDefFoundError, an unchecked Error, so callers need no
     * try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Uses the same XOR scheme as the nested unscramble helpers: each character is XORed with one
     * of five keys chosen by its index mod 5. This one has its own keys, and an empty input
     * returns an empty string.
     */
    private static String decodeText(String str) {
        char[] chars = str.toCharArray();
        int nchars = chars.length;
        if (nchars >= 1) {
            for (int ichar = 0; ichar < nchars; ichar++) {
                switch (ichar % 5) {
                    case 0:
                        chars[ichar] ^= 18;
                        break;
                    case 1:
                        chars[ichar] ^= 87;
                        break;
                    case 2:
                        chars[ichar] ^= 116;
                        break;
                    case 3:
                        chars[ichar] ^= 109;
                        break;
                    default:
                        chars[ichar] ^= 7;
                        break;
                }
            }
        }
        
        return new String(chars);
    }
    
    /** Custom file filter. */
    public final static class ExtensionFileFilter extends FileFilter {
        private String description;
        private String extension;
        
        public ExtensionFileFilter(String description, String extension) {
            this.description = description;
            this.extension = extension;
        }
        
        public String getExtension() {
            return extension;
        }
        
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            
            if (file.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
            
            return false;
        }
        
        public String getDescription() {
            return description;
        }
    }
    
    /**
     * Uses icons loaded once in the constructor. Each call first lets the superclass set the text
     * and default icon, then overrides them by user object type: a String gets the root icon in
     * bold, a Sequence gets the item icon in bold with a tooltip, and a Track uses the normal font
     * and gets the favourite icon when its selected flag is set.
     */
    final static class TreeNodeRenderer extends DefaultTreeCellRenderer {
        private ImageIcon rootIcon = null;
        private ImageIcon itemIcon = null;
        private ImageIcon favoriteIcon = null;
        /**
         * UIManager may return null for the key; boldFont is then null too, and setFont(null)
         * leaves the renderer on its inherited font.
         */
        private Font normalFont = UIManager.getFont(unscramble(""));
        private Font boldFont = normalFont == null ? null : normalFont.deriveFont(Font.BOLD);
        
        public TreeNodeRenderer() {
            rootIcon = IconCache.getIcon(unscramble(""));
            itemIcon = IconCache.getIcon(unscramble(""));
            // These go through DefaultTreeCellRenderer's setters, so the superclass call picks
            // them as the default closed, open and leaf icons before any override here.
            setClosedIcon(IconCache.getIcon(unscramble("")));
            setOpenIcon(IconCache.getIcon(unscramble("")));
            setLeafIcon(IconCache.getIcon(unscramble("")));
            favoriteIcon = IconCache.getIcon(unscramble(""));
        }
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // Called first so the label text, colours and the default icon for expanded or leaf
            // state are set; the branches below only replace the icon and font.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            if (node.getUserObject() instanceof String) {
                setIcon(rootIcon);
                setFont(boldFont);
                return this;
            }
            if (node.getUserObject() instanceof Sequence) {
                setToolTipText(MessageFormat.format(Application.getStrings().getString(unscramble("")), new Object[] { ((Sequence)node.getUserObject()).name }));
                setIcon(itemIcon);
                setFont(boldFont);
                return this;
            }
            if (node.getUserObject() instanceof Track) {
                // selected tracks get a different icon
                if (((Track)node.getUserObject()).selected) {
                    setIcon(favoriteIcon);
                }
                setFont(normalFont);
                return this;
            }
            
            return this;
        }
        
        /**
         * Same position-keyed XOR as the other helpers, with this class's own five keys; empty
         * input returns empty.
         */
        private static String unscramble(String str) {
            char[] chars = str.toCharArray();
            int nchars = chars.length;
            if (nchars >= 1) {
                for (int ichar = 0; ichar < nchars; ichar++) {
                    switch (ichar % 5) {
                        case 0:
                            chars[ichar] ^= 71;
                            break;
                        case 1:
                            chars[ichar] ^= 50;
                            break;
                        case 2:
                            chars[ichar] ^= 25;
                            break;
                        case 3:
                            chars[ichar] ^= 77;
                            break;
                        default:
                            chars[ichar] ^= 75;
                            break;
                    }
                }
            }
            
            return new String(chars);
        }
    }
    
    /**
     * An inner class rather than a static one. It builds a new JLabel for every cell: column 3
     * shows only an icon, and only when the cell value equals a fixed string, while every other
     * column shows the value's text. Columns 0 and 1 are left-aligned and columns 2 and up are
     * centred.
     */
    final class RowRenderer implements TableCellRenderer {
        /**
         * The date pattern comes from the localized strings, so the start-time format in the
         * tooltip follows the current language.
         */
        private final SimpleDateFormat sdf = new SimpleDateFormat(Application.getStrings().getString(unscramble("")));
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean sel, boolean hasFocus, int row, int col) {
            JLabel label = new JLabel();
            label.setFont(table.getFont());
            label.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
            if (col == 3) {
                // Column 3 never shows text; a value that does not equal the fixed string leaves
                // the cell empty.
                if (value.toString().equals(unscramble(""))) {
                    label.setIcon(IconCache.getIcon(unscramble("")));
                }
            } else {
                label.setText(value.toString());
            }
            if (col > 1) {
                label.setHorizontalAlignment(SwingConstants.CENTER);
            } else {
                label.setHorizontalAlignment(SwingConstants.LEFT);
            }
            // An unselected label stays non-opaque, so the table's own background shows behind it.
            if (sel) {
                label.setOpaque(true);
                label.setBackground(table.getSelectionBackground());
                label.setForeground(table.getSelectionForeground());
            }
            
            // tooltip with the project details
            Project p = ProjectManager.getInstance().getProject(row);

            // Builds the tooltip from the project's name, comment, start time, formatted size,
            // status and author. The status text is one localized label when status is 0 and
            // another for any other value.
            label.setToolTipText(unscramble("") + Application.getStrings().getString(unscramble("")) + unscramble("") +p.name+
                    unscramble("") + unscramble("") + Application.getStrings().getString(unscramble(""))
                            + unscramble("") +p.comment+ unscramble("") + unscramble("") + Application.getStrings().getString(unscramble("")) +
                            unscramble("") + sdf.format(new Date(p.getStartTime())) + unscramble("") +unscramble("") + Application.getStrings().getString(unscramble("")) +
                            unscramble("") + FileUtils.formatSize(p.getSize())+unscramble("")+ unscramble("")+ Application.getStrings().getString(unscramble("")) +
                            unscramble("") + (p.status==0 ? Application.getStrings().getString(unscramble("")) : Application.getStrings().getString(unscramble(""))) + unscramble("") +
                            unscramble("")+ Application.getStrings().getString(unscramble("")) + unscramble("") +(p.author.equals("") ? "" : p.author)+unscramble(""));
            return label;
        }
        
        /**
         * Same position-keyed XOR as the other helpers, with this renderer's own five keys; empty
         * input returns empty.
         */
        private static String unscramble(String str) {
            char[] chars = str.toCharArray();
            int nchars = chars.length;
            if (nchars >= 1) {
                for (int ichar = 0; ichar < nchars; ichar++) {
                    switch (ichar % 5) {
                        case 0:
                            chars[ichar] ^= 26;
                            break;
                        case 1:
                            chars[ichar] ^= 6;
                            break;
                        case 2:
                            chars[ichar] ^= 107;
                            break;
                        case 3:
                            chars[ichar] ^= 85;
                            break;
                        default:
                            chars[ichar] ^= 77;
                            break;
                    }
                }
            }
            
            return new String(chars);
        }
    }
}
