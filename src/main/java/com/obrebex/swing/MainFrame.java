/*
 * Builds the application's main window around an AppContext. The constructor lays out a loading
 * card and an editor card and restores window geometry from user preferences; open() then adds the
 * toolbar and menus and shows the first page. The editor splits into tabs on the left (a
 * BrowserTree over an OptionsTreeModel, and a HelpPane) and a scroll pane on the right holding the
 * current BaseTabbedPane page. Navigation, language and display-size changes first apply and save
 * the current page, then reloadView builds the page for the model's selected item.
 */
package com.obrebex.swing;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.project.ProjectManager;
import com.obrebex.e.a.menu.UndoRedoMenu;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.gui.actions.ImageTabPanel;
import com.obrebex.activation.LicenseManager;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.export.ExportDialogs;
import com.obrebex.printing.PrintController;
import com.obrebex.printing.ProgressDialog2;
import com.obrebex.ui.browser.AboutDialog2;
import com.obrebex.ui.browser.LibraryFrame;
import com.obrebex.ui.browser.HelpDialog;
import com.obrebex.gui.dialog.DialogButtonPanel;
import com.obrebex.nav.BrowserTree;
import com.obrebex.nav.OptionsTreeModel;
import com.obrebex.ui.view.HelpPane;
import com.obrebex.ui.view.ToolBarPanel;
import com.obrebex.tools.BrowserLauncher2;
import com.obrebex.tools.HtmlPrinter;
import com.obrebex.tools.IconCache;
import com.obrebex.tools.errors.SafeEventQueue;
import com.obrebex.ui.OptionsMenu;
import com.obrebex.ui.TextStyleToolBar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.DefaultEditorKit;

/**
 * Registered as the ActionListener of the back button and several Help menu items, each carrying a
 * decimal command number that actionPerformed parses and switches on.
 */
public final class MainFrame extends JFrame implements ActionListener {

    /**
     * Shared application state; the constructor makes this frame its host, and the menu listeners
     * reach it through the static getProgram accessor.
     */
    private AppContext program;
    /**
     * Loaded during field initialisation, before the constructor body runs, so setTitle and the
     * panel builders can already read strings; it is assigned only here, using the locale current
     * when the frame is created.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(
            decode(""), Application.getStrings().getLocale());
    /**
     * Sits along the bottom of centerPanel, under the tabs, and is built from the same AppContext
     * as the rest of the window.
     */
    private DialogButtonPanel contentView;

    public DialogButtonPanel getContentView() {
        return contentView;
    }

    /**
     * Left side of the split pane: the tab pair on top and contentView below.
     */
    public JPanel centerPanel;
    private ToolBarPanel toolPanel;
    /**
     * The StatusPanel along the bottom of the editor card; buildLoadingPanel has a local of the
     * same name that does not touch this field.
     */
    private StatusPanel controlPanel;
    /**
     * Model behind the browser tree; resetDocument replaces it, and each replacement must also be
     * handed to listView so tree and page stay on the same model.
     */
    private OptionsTreeModel document;
    private BrowserTree listView;
    private JPanel rightPanel = null;
    /**
     * Index 0 holds the browser tree and index 1 the help pane; command 500 and the saved
     * preferences both rely on this order.
     */
    private JTabbedPane tabs = null;
    /**
     * Page currently placed in scrollPane; it is null before the first reloadView and between
     * clearCurrent and the next reloadView, so callers that touch it must expect null.
     */
    private BaseTabbedPane currentScreen = null;
    /**
     * Right-hand container for pages; both scroll bar policies are NEVER, so reloadView sizes each
     * page itself.
     */
    private JScrollPane scrollPane = null;
    private HelpPane padView;
    /**
     * Holds two cards named "0" (loading panel) and "1" (editor panel), switched with
     * cardLayout.show.
     */
    private JPanel cardPanel;
    private CardLayout cardLayout;
    private JPanel loadingPanel;
    private JPanel editorPanel;
    private JLabel statusLabel;
    private JLabel loadingLabel;
    private JProgressBar progressBar;
    private JSplitPane splitPane;
    private JMenuBar menuBar;

    /**
     * Position in the menu bar where addSong inserts its options menu. buildMenuBar adds six menus
     * in order (document, edit, undo/redo, language, display size, help), so index 5 places the
     * extra menu just before Help.
     */
    private static final int EXTRA_MENU_INDEX = 5;

    public MainFrame(AppContext program, boolean showLoading) {
        super();
        int flag = SwingUtils.tooltipFlag;

        JFrame.setDefaultLookAndFeelDecorated(true);

        this.setTitle(bundle.getString(
                decode("")));

        // Closing the window does nothing by itself; the listener below hands the close to
        // ProjectManager, which decides what happens to the project and the window.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        this.setIconImage(IconCache.getIcon(
                decode("")).getImage());

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ProjectManager.getInstance().close(program);
            }
        });

        this.program = program;
        // Set before anything else is built from program; the print and create actions later fetch
        // this frame back through program.getHost() to own dialogs and reset the cursor.
        this.program.setHost(this);
        contentView = new DialogButtonPanel(this.program);

        // EventQueue.push makes the pushed SafeEventQueue dispatch every later AWT event for this
        // toolkit.
        getToolkit().getSystemEventQueue().push(new SafeEventQueue());

        getContentPane().setLayout(new BorderLayout());

        // buildLoadingPanel and buildMainContent must run before the card panel is filled, because
        // they create loadingPanel and editorPanel; adding a null component to a container throws.
        toolPanel = new ToolBarPanel(program);
        buildLoadingPanel();
        buildMainContent();

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        // Card names are the strings "0" and "1"; open() selects card 1 by building the same
        // string with Integer.toString(1).
        String cards[] = {
                Integer.toString(0),
                Integer.toString(1)
        };
        cardPanel.add(loadingPanel, cards[0]);
        cardPanel.add(editorPanel, cards[1]);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(cardPanel, BorderLayout.CENTER);

        if (showLoading) {
            cardLayout.show(cardPanel, cards[0]);
            if (flag != 0) { cardLayout.show(cardPanel, cards[1]); }
        } else {
            cardLayout.show(cardPanel, cards[1]);
        }

        // Must come after buildMainContent, because loadPreferences positions the split divider
        // and selects a tab on components created there.
        loadPreferences();

        if (AppContext.debugEnabled) {
            flag++;
            SwingUtils.tooltipFlag = flag;
        }
    }

    /**
     * Completes the window after construction: the title, toolbar and menu bar are added here
     * rather than in the constructor, then the editor card is shown.
     */
    public void open() {
        updateTitle();
        getContentPane().add(toolPanel, BorderLayout.NORTH);
        // menuBar stays null until this runs, so addSong and removeExtraMenu are only usable after
        // open().
        buildMenuBar();
        show();

        cardLayout.show(cardPanel, Integer.toString(1));
        // A fresh model is created before the first reloadView, which reads
        // document.selectedItem() to decide the page to build.
        resetDocument();
        reloadView();
    }

    /**
     * Shutdown order: the help pane is disposed and the status timer stopped, then the current
     * page's tab state is saved, then window geometry is written to preferences.
     */
    public void shutdown() {
        padView.dispose();
        controlPanel.stopTimer();

        if (currentScreen != null) {
            currentScreen.saveTabState();
        }

        // Reads the split divider and tab index, so it needs the components built in
        // buildMainContent.
        savePreferences();
    }

    /**
     * Lays out the loading card: vertical glue above and below the 400-pixel-wide box centres it
     * vertically, and CENTER_ALIGNMENT centres it horizontally within the Y-axis BoxLayout.
     */
    private void buildLoadingPanel() {
        loadingPanel = new JPanel();
        loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.Y_AXIS));
        loadingPanel.add(Box.createVerticalGlue());

        // Local panel that shadows the controlPanel field; the StatusPanel field is only created
        // later, in buildMainContent.
        JPanel controlPanel = new JPanel(new BorderLayout(24, 24));
        controlPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(Color.darkGray, 1),
                        BorderFactory.createEmptyBorder(24, 24, 24, 24)));
        JLabel title = new JLabel(
                bundle.getString(decode("")));
        title.setFont(Fonts.headingFont);
        controlPanel.add(title, BorderLayout.NORTH);

        // A three-row label column on the west, paired with a three-row value column in the
        // centre, so each label lines up with its value row by row.
        JPanel p2 = new JPanel(new GridLayout(3, 1, 6, 6));
        JLabel credits = new JLabel(bundle.getString(decode("")));
        credits.setFont(Fonts.boldFont);
        p2.add(credits);
        credits = new JLabel(bundle.getString(decode("")));
        credits.setFont(Fonts.boldFont);
        p2.add(credits);
        credits = new JLabel(bundle.getString(decode("")));
        credits.setFont(Fonts.boldFont);
        p2.add(credits);
        controlPanel.add(p2, BorderLayout.WEST);

        p2 = new JPanel(new GridLayout(3, 1, 6, 6));
        // The first two value rows show the names of program.eventBus and program.eventHandler,
        // which therefore must already be set when the frame is constructed.
        p2.add(new JLabel(program.eventBus.name));
        p2.add(new JLabel(program.eventHandler.name));
        // Updated later through setStatusText while the loading card is visible.
        statusLabel = new JLabel("");
        p2.add(statusLabel);
        controlPanel.add(p2, BorderLayout.CENTER);

        p2 = new JPanel(new GridLayout(2, 1, 6, 6));
        loadingLabel = new JLabel(
                bundle.getString(decode("")));
        loadingLabel.setFont(Fonts.boldFont);
        p2.add(loadingLabel);
        // Argument 0 is SwingConstants.HORIZONTAL; the bar is indeterminate, so it animates
        // without a value.
        progressBar = new JProgressBar(0);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setString("");
        p2.add(progressBar);
        controlPanel.add(p2, BorderLayout.SOUTH);

        SwingUtils.fixHeight(controlPanel);
        // Width is pinned to 400 in both preferred and maximum size; without the maximum,
        // BoxLayout would stretch the box across the whole window.
        controlPanel.setPreferredSize(
                new Dimension(400, controlPanel.getPreferredSize().height));
        controlPanel.setMaximumSize(
                new Dimension(400, controlPanel.getPreferredSize().height));
        controlPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        loadingPanel.add(controlPanel);

        loadingPanel.add(Box.createVerticalGlue());
    }

    /**
     * Updates the label and then calls Thread.yield, which only hints that other threads may run;
     * the label's repaint itself is scheduled by Swing.
     */
    public void setStatusText(String status) {
        statusLabel.setText(status);
        Thread.yield();
    }

    public void setLoadingText(String status) {
        loadingLabel.setText(status);
        Thread.yield();
    }

    /**
     * Builds the editor card: split pane with centerPanel on the left and rightPanel on the right,
     * plus the StatusPanel along the bottom. It also creates document and listView through
     * createListPane, so it must run before any method reading them.
     */
    private void buildMainContent() {
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setUI(new BasicSplitPaneUI());
        splitPane.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));

        rightPanel = new JPanel(new BorderLayout(0, 0));
        // Scroll bars are disabled in both directions; reloadView instead computes a preferred
        // size for each page from the viewport size.
        scrollPane = new JScrollPane(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);

        // Placeholder view until reloadView installs the first page.
        scrollPane.setViewportView(new JPanel());
        rightPanel.add(scrollPane, BorderLayout.CENTER);

        tabs = new JTabbedPane(JTabbedPane.TOP);
        tabs.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        // createListPane assigns document and listView as a side effect, which is why the list tab
        // is built first.
        tabs.addTab(
                bundle.getString(decode("")),
                createListPane());

        JPanel p = new JPanel(new BorderLayout(5, 5));
        padView = new HelpPane();
        p.add(new JScrollPane(padView), BorderLayout.CENTER);

        JPanel cp = new JPanel();
        cp.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));

        // Carries command 404, so a click goes through actionPerformed and prints the page the
        // model currently has selected.
        JButton backHistButton = new JButton(bundle.getString(decode("")));
        backHistButton.setToolTipText(bundle.getString(decode("")));
        backHistButton.setActionCommand(Integer.toString(404));
        backHistButton.addActionListener(this);
        cp.add(backHistButton);
        cp.add(Box.createRigidArea(new Dimension(5, 5)));

        JButton zoomInButton = new JButton(IconCache
                .getIcon(decode("")));
        zoomInButton.setMargin(new Insets(2, 2, 2, 2));
        zoomInButton.setToolTipText(bundle.getString(decode("")));
        zoomInButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The zoom buttons act on the help pane directly through the static
                // getScrollContent accessor rather than through actionPerformed.
                getScrollContent((MainFrame) MainFrame.this).increaseZoom();
            }
        });
        cp.add(zoomInButton);
        cp.add(Box.createRigidArea(new Dimension(2, 0)));

        JButton zoomOutButton = new JButton(IconCache
                .getIcon(decode("")));
        zoomOutButton.setMargin(new Insets(2, 2, 2, 2));
        zoomOutButton.setToolTipText(bundle.getString(decode("")));
        zoomOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getScrollContent((MainFrame) MainFrame.this).decreaseZoom();
            }
        });
        cp.add(zoomOutButton);

        cp.add(Box.createHorizontalGlue());
        p.add(cp, BorderLayout.NORTH);
        tabs.addTab(bundle.getString(decode("")), p);

        centerPanel = new JPanel(new BorderLayout(0, 0));
        centerPanel.add(tabs, BorderLayout.CENTER);
        centerPanel.add(contentView, BorderLayout.SOUTH);

        // Zero minimum widths let the one-touch divider collapse either side fully; heights keep
        // their computed minimums.
        tabs.setMinimumSize(
                new Dimension(0, tabs.getMinimumSize().height));
        rightPanel.setMinimumSize(
                new Dimension(0, rightPanel.getMinimumSize().height));

        splitPane.setLeftComponent(centerPanel);
        splitPane.setRightComponent(rightPanel);
        splitPane.setDividerSize(17);
        splitPane.setOneTouchExpandable(true);

        // Created here, not in the constructor, so editorPanel can put its panel along the bottom;
        // reloadView, shutdown and the log methods all depend on it.
        controlPanel = new StatusPanel(program);

        editorPanel = new JPanel(new BorderLayout());
        editorPanel.add(splitPane, BorderLayout.CENTER);
        editorPanel.add(controlPanel.getPanel(), BorderLayout.SOUTH);
    }

    /**
     * Moves the model's selection to the previous item and rebuilds the page; redo mirrors it with
     * selectNext.
     */
    public void undo() {
        document.selectPrevious();
        reloadView();
    }

    public void redo() {
        document.selectNext();
        reloadView();
    }

    /**
     * Builds the six menus whose order fixes EXTRA_MENU_INDEX. Anonymous listeners cannot see
     * private fields of this frame, so they go through the static accessors getProgram, getBundle
     * and getCurrentScreen.
     */
    private void buildMenuBar() {
        menuBar = new JMenuBar();

        JMenu docMenu = new JMenu(bundle.getString(decode("")));
        docMenu.setMnemonic(68);
        JMenuItem menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LibraryFrame.showWindow();
            }
        });
        docMenu.add(menuItem);
        menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When the licence mode does not allow saving, a message is shown and the save is
                // skipped entirely.
                if (!LicenseManager.getMode().canSave()) {
                    JOptionPane.showMessageDialog(null,
                            Application.getStrings()
                                    .getString((decode(""))));
                    return;
                }

                // Logs to the status bar only when ProjectManager reports success; a false result
                // leaves the status bar unchanged.
                if (ProjectManager.getInstance().save(getProgram((MainFrame) MainFrame.this), 2)) {
                    logMessage(decode(""));
                }
            }

            // each character is XOR-ed with a key repeating every five positions
            private static String decode(String yekod) {
                // Each anonymous class has its own private decode with its own key table, so a
                // decode call resolves to the nearest enclosing class; moving a call between
                // classes changes its result.
                char[] dekoder = yekod.toCharArray();
                final int length = dekoder.length;
                int i = 0;
                // The guard keeps the do-while from running on a zero-length array, where the body
                // would otherwise index past the end once.
                if (i < length) do {
                    int key = (i % 5) == 0 ? 112 : (i % 5) == 1 ? 124 : (i % 5) == 2 ? 116 : (i % 5) == 3 ? 106 : 101;
                    // XOR with the same key twice gives back the original character, so one
                    // routine both encodes and decodes.
                    dekoder[i] = (char) (dekoder[i] ^ key);
                    i++;
                } while (i < length);

                return new String(dekoder);
            }
        });
        docMenu.add(menuItem);
        menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!LicenseManager.getMode().canSave()) {
                    JOptionPane.showMessageDialog(null,
                            Application.getStrings()
                                    .getString((decode(""))));
                    return;
                }

                // A cancelled dialog returns null; the check below treats that the same as a blank
                // name.
                String name = JOptionPane.showInputDialog(null,
                        getBundle((MainFrame) MainFrame.this).getString(decode("")),
                        getBundle((MainFrame) MainFrame.this).getString(decode(""))
                );
                // Blank names are ignored: an input of three spaces trims to an empty string and
                // nothing is saved.
                if (!((name == null) || name.trim().equals(""))) {
                    if (ProjectManager.getInstance().saveAs(
                            getProgram((MainFrame) MainFrame.this),
                            (2),
                            (name),
                            true)) {
                        logMessage(decode(""));
                    }
                }
            }

            // each character is XOR-ed with a key repeating every five positions
            private static String decode(String yekod) {
                char[] dekoder = yekod.toCharArray();
                final int length = dekoder.length;
                int i = 0;
                if (i < length) do {
                    int key = (i % 5) == 0 ? 107 : (i % 5) == 1 ? 10 : (i % 5) == 2 ? 1 : (i % 5) == 3 ? 54 : 29;
                    dekoder[i] = (char) (dekoder[i] ^ key);
                    i++;
                } while (i < length);

                return new String(dekoder);
            }
        });
        docMenu.add(menuItem);
        menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The suggested name ends with a space and the current number of sequences;
                    // with three sequences in program.eventBus the default ends in " 3".
                    String name = JOptionPane.showInputDialog(
                            getProgram((MainFrame) MainFrame.this).getHost(),
                            getBundle((MainFrame) MainFrame.this).getString(decode("")),
                            getBundle((MainFrame) MainFrame.this).getString(decode("")) + " " +
                                    (getProgram((MainFrame) MainFrame.this).eventBus.sequences.size()));
                    if ((name == null) || name.trim().equals("")) return;
                    // Any exception from create is caught below and shown in a dialog owned by the
                    // host frame, and the success message is not logged.
                    ProjectManager.getInstance().create(name, getProgram((MainFrame) MainFrame.this));
                    logMessage(decode(""));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(
                            getProgram((MainFrame) MainFrame.this).getHost(),
                            decode("")
                                    + ex + decode(""));
                }
            }

            // each character is XOR-ed with a key repeating every five positions
            private static String decode(String yekod) {
                char[] dekoder = yekod.toCharArray();
                final int length = dekoder.length;
                int i = 0;
                if (i < length) do {
                    int key = (i % 5) == 0 ? 49 : (i % 5) == 1 ? 26 : (i % 5) == 2 ? 51 : (i % 5) == 3 ? 60 : 127;
                    dekoder[i] = (char) (dekoder[i] ^ key);
                    i++;
                } while (i < length);

                return new String(dekoder);
            }
        });
        docMenu.add(menuItem);

        // A second bundle, separate from the frame's own, supplies the print and export labels,
        // again in the locale of Application.getStrings().
        ResourceBundle rb = ResourceBundle.getBundle(decode(""),
                Application.getStrings().getLocale());
        docMenu.addSeparator();
        JMenuItem printItem = new JMenuItem(rb.getString(decode
                ("")),
                IconCache.getIcon(decode("")));
        printItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pending edits on the current page are applied before the licence check, so they
                // reach the model even when printing is refused.
                getCurrentScreen((MainFrame) MainFrame.this).applyChanges();

                if (!LicenseManager.getMode().canPrint()) {
                    return;
                }

                try {
                    // The wait cursor is set on this frame; the finally block restores the default
                    // through program.getHost(), which the constructor made this same frame.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    ProgressDialog2 progress2d = new ProgressDialog2(getProgram((MainFrame) MainFrame.this));
                    PrintController po = new PrintController(getProgram((MainFrame) MainFrame.this));
                    progress2d.closeDialog();
                    // Exceptions from building the dialog or printing are only written to standard
                    // error, and the cursor is still reset in finally.
                    po.startPrint(getProgram((MainFrame) MainFrame.this));
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                } finally {
                    getProgram((MainFrame) MainFrame.this).getHost().setCursor(
                            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
        docMenu.add(printItem);

        JMenu exportMenu = new JMenu(rb.getString(decode("")));
        exportMenu.setIcon(IconCache.getIcon(decode("")));
        // The three export items differ only in the format number (1, 2 or 3) they pass to
        // ExportDialogs.saveWithDialog, each after applying the page's edits.
        menuItem = new JMenuItem(decode(""));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getCurrentScreen((MainFrame) MainFrame.this).applyChanges();
                ExportDialogs.saveWithDialog(getProgram((MainFrame) MainFrame.this),
                        1);
            }
        });
        exportMenu.add(menuItem);
        menuItem = new JMenuItem(decode(""));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getCurrentScreen((MainFrame) MainFrame.this).applyChanges();
                ExportDialogs.saveWithDialog(getProgram((MainFrame) MainFrame.this),
                        2);
            }
        });
        exportMenu.add(menuItem);
        menuItem = new JMenuItem(decode(""));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getCurrentScreen((MainFrame) MainFrame.this).applyChanges();
                ExportDialogs.saveWithDialog(getProgram((MainFrame) MainFrame.this),
                        3);
            }
        });
        exportMenu.add(menuItem);
        docMenu.add(exportMenu);
        docMenu.addSeparator();
        menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same path as closing the window with its title bar button.
                ProjectManager.getInstance().close(getProgram((MainFrame) MainFrame.this));
            }
        });
        docMenu.add(menuItem);
        menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Application.confirmExit();
            }
        });
        docMenu.add(menuItem);
        menuBar.add(docMenu);

        JMenu editMenu = new JMenu(bundle.getString(decode("")));
        editMenu.setMnemonic(66);

        // DefaultEditorKit actions work on whichever text component has focus, so these entries
        // need no reference to a specific editor.
        Action a = new DefaultEditorKit.CutAction();
        a.putValue(decode(""), bundle.getString(decode("")));
        // Modifier value 2 is InputEvent.CTRL_MASK, so this binds Ctrl+X; copy and paste below use
        // Ctrl+C and Ctrl+V in the same way.
        a.putValue(decode(""), KeyStroke.getKeyStroke(KeyEvent.VK_X, (2)));
        a.putValue(decode(""), (new Integer((65))));
        a.putValue(decode(""), IconCache.getIcon(decode("")));
        a.putValue(decode(""),
                bundle.getString(decode("")));
        editMenu.add(a);

        a = new DefaultEditorKit.CopyAction();
        a.putValue(decode(""), bundle.getString(decode("")));
        a.putValue(decode(""), KeyStroke.getKeyStroke(KeyEvent.VK_C, (2)));
        a.putValue(decode(""), (new Integer((75))));
        a.putValue(decode(""), IconCache.getIcon(decode("")));
        a.putValue(decode(""),
                bundle.getString(decode("")));
        editMenu.add(a);

        a = new DefaultEditorKit.PasteAction();
        a.putValue(decode(""), bundle.getString(decode("")));
        a.putValue(decode(""), KeyStroke.getKeyStroke(KeyEvent.VK_V, (2)));
        a.putValue(decode(""), (new Integer((69))));
        a.putValue(decode(""), IconCache.getIcon(decode("")));
        a.putValue(decode(""),
                bundle.getString(decode("")));
        editMenu.add(a);
        menuBar.add(editMenu);

        menuBar.add(new UndoRedoMenu(this.program));

        menuBar.add(new LanguageMenu());
        menuBar.add(new DisplaySizeMenu());

        JMenu helpMenu = new JMenu(bundle.getString(decode("")));
        helpMenu.setMnemonic(72);
        menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.setActionCommand(Integer.toString(402));
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);
        // The activation entry (command 406) is added only while the licence mode is not active;
        // its presence is fixed when the menu is built.
        if (!LicenseManager.getMode().isActive()) {
            menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                    .getIcon(decode("")));
            menuItem.setToolTipText(bundle.getString(decode("")));
            menuItem.setActionCommand(Integer.toString(406));
            menuItem.addActionListener(this);
            helpMenu.add(menuItem);
        }
        helpMenu.addSeparator();
        menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // A failure to launch the browser shows a localized error dialog instead of
                    // propagating.
                    BrowserLauncher2.openUrl(decode(""));
                } catch (Exception x) {
                    JOptionPane.showMessageDialog(getProgram((MainFrame) MainFrame.this).getHost(),
                            getBundle((MainFrame) MainFrame.this).getString(decode("")));
                }
            }

            // each character is XOR-ed with a key repeating every five positions
            private static String decode(String yekod) {
                char[] dekoder = yekod.toCharArray();
                final int length = dekoder.length;
                int i = 0;
                if (i < length) do {
                    int key = (i % 5) == 0 ? 109 : (i % 5) == 1 ? 63 : (i % 5) == 2 ? 73 : (i % 5) == 3 ? 121 : 28;
                    dekoder[i] = (char) (dekoder[i] ^ key);
                    i++;
                } while (i < length);

                return new String(dekoder);
            }
        });
        helpMenu.add(menuItem);
        menuItem = new JMenuItem(bundle.getString(decode("")), IconCache
                .getIcon(decode("")));
        menuItem.setToolTipText(bundle.getString(decode("")));
        menuItem.setActionCommand(Integer.toString(403));
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);
        menuBar.add(helpMenu);

        setJMenuBar(menuBar);
    }

    /**
     * Inserts an OptionsMenu for the tab panel at EXTRA_MENU_INDEX and shows the panel's content
     * in the toolbar area, returning the text-style toolbar that ToolBarPanel supplies. Each call
     * should be paired with one removeExtraMenu.
     */
    public TextStyleToolBar addSong(ImageTabPanel tabPanel) {
        OptionsMenu optMenu = new OptionsMenu(tabPanel);
        menuBar.add(optMenu, EXTRA_MENU_INDEX);

        TextStyleToolBar tsbar = toolPanel.showContent(tabPanel);
        return tsbar;
    }

    /**
     * Removes whatever menu is at index 5; without a preceding addSong that is the Help menu, so
     * call it only while an extra menu is present.
     */
    public void removeExtraMenu() {
        menuBar.remove(EXTRA_MENU_INDEX);
        toolPanel.hideContent();
    }

    public void addToolBar(JToolBar t) {
        toolPanel.showToolBar(t);
    }

    public void removeToolBar(JToolBar t) {
        toolPanel.hideToolBar(t);
    }

    /**
     * Creates the model and the tree that shows it; both fields are first assigned here.
     */
    private JScrollPane createListPane() {
        document = new OptionsTreeModel(program);
        listView = new BrowserTree(program, document);
        return new JScrollPane(listView);
    }

    /** Runs the window's command with the given id, as its menu item would. */
    public void execute(String command) {
        // A fresh JMenuItem carries the command so actionPerformed takes its menu-item branch; the
        // command must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException. For example, execute("500") switches to the other tab.
        JMenuItem source = new JMenuItem();
        source.setActionCommand(command);
        actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
    }

    /**
     * The command number comes from the source's action command; a source that is neither a menu
     * item nor a button leaves -1, which matches no case and does nothing.
     */
    public void actionPerformed(ActionEvent e) {
        int command = -1;
        if (e.getSource() instanceof JMenuItem) {
            command = Integer.parseInt(((JMenuItem) e.getSource()).getActionCommand());
        }
        if (e.getSource() instanceof JButton) {
            command = Integer.parseInt(((JButton) e.getSource()).getActionCommand());
        }
        // JRadioButtonMenuItem extends JMenuItem, so this branch parses the same value the first
        // branch already did.
        if (e.getSource() instanceof JRadioButtonMenuItem) {
            command = Integer.parseInt(((JRadioButtonMenuItem) e.getSource()).getActionCommand());
        }

        switch (command) {
            case (402):
                HelpDialog.show3();
                break;

            case (403):
                new AboutDialog2(program);
                break;

            case (404):
                // Prints the help page of the model's selected item, using its resource URL.
                URL url = document.selectedItem().getResourceUrl();
                new HtmlPrinter(url,
                        bundle.getString(decode("")));
                break;

            case (406):
                LicenseManager.isActivated();
                break;

            case (500): {
                // Toggles between the two tabs: from tab 0 it selects 1, and from any other index
                // it selects 0.
                if (tabs.getSelectedIndex() == 0) {
                    tabs.setSelectedIndex(1);
                } else {
                    tabs.setSelectedIndex(0);
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the right-hand page from document.selectedItem(). The old page first applies its
     * edits and saves its tab state, the navigation buttons are enabled from the item's siblings,
     * and the new page is sized, installed and has its tab state restored.
     */
    public void reloadView() {
        if (currentScreen != null) {
            currentScreen.applyChanges();
            currentScreen.saveTabState();
        }

        controlPanel.setPreviousEnabled(
                document.selectedItem().getNextSibling() != null);
        controlPanel.setNextEnabled(
                document.selectedItem().getPrevSibling() != null);

        if (currentScreen != null) {
            scrollPane.remove(currentScreen);
        }

        currentScreen = document.selectedItem().createPage();
        JComponent content = currentScreen;
        // Worked example with an 800x600 viewport, a page minimum of 900x700 and 17-pixel scroll
        // bars: the height 700 exceeds 600, so w = 800 - 17 = 783, which is below 900, so w
        // becomes 900.
        int w = scrollPane.getViewport().getSize().width;
        if ((content.getMinimumSize().height >
                scrollPane.getViewport().getSize().height)) {

            w -= scrollPane.getVerticalScrollBar()
                    .getPreferredSize().width;
        }
        // Clamping to the minimum wins over the viewport fit; a page with minimum 300x200 keeps w
        // = 800 and simply fills the viewport.
        if (w < content.getMinimumSize().width) {
            w = content.getMinimumSize().width;
        }

        // Height follows the same rule: in the example the width 900 exceeds 800, so h = 600 - 17
        // = 583, clamped up to 700, giving a preferred size of 900x700.
        int h = scrollPane.getViewport().getSize().height;

        if ((content.getMinimumSize().width >
                scrollPane.getViewport().getSize().width)) {

            h -= scrollPane.getHorizontalScrollBar()
                    .getPreferredSize().height;
        }
        if (h < content.getMinimumSize().height) {
            h = content.getMinimumSize().height;
        }

        content.setPreferredSize(new Dimension(w, h));

        try {
            // A help page that fails to load is only logged, so the editor page is still shown.
            padView.loadPage(document.selectedItem().getResourceUrl());
        } catch (Exception e) {
            System.err.println(decode(""));
            e.printStackTrace(System.err);
        }

        scrollPane.setViewportView(content);
        // Keeps the tree's highlighted node in step with the model when the selection changed
        // through undo, redo or a menu rather than a click in the tree.
        listView.selectNode(document.selectedItem());

        // Runs after the page is in the viewport, restoring the tab state saved for it on an
        // earlier visit.
        currentScreen.loadTabState();
    }

    /**
     * Same teardown as clearCurrent followed by reloadView; since currentScreen is null on entry,
     * reloadView skips its own apply and save step. Requires a current page, or apply throws
     * NullPointerException.
     */
    public void resetView() {
        currentScreen.apply();
        currentScreen.saveTabState();
        scrollPane.remove(currentScreen);
        currentScreen = null;
        invalidate();
        reloadView();
    }

    /**
     * Applies the current page's edits without saving tab state or removing it; it does nothing
     * when there is no page.
     */
    public void pauseView() {
        if (currentScreen != null) {
            currentScreen.apply();
        }
    }

    public void flush() {
        document.saveState();
    }

    /**
     * The old model is dropped and the tree is pointed at the new one; the page on screen stays
     * until the next reloadView.
     */
    public void resetDocument() {
        document = new OptionsTreeModel(program);
        listView.setBrowserModel(document);
    }

    public void showError(String error) {
        JOptionPane.showMessageDialog(this, error,
                bundle.getString(decode("")),
                JOptionPane.ERROR_MESSAGE);
    }

    public void logMessage(String comment) {
        controlPanel.showMessage(comment, Color.black);
    }

    public void logColoredMessage(String comment, Color c) {
        controlPanel.showMessage(comment, c);
    }

    /**
     * The title joins the event bus name and the event handler name with a separator string
     * between them.
     */
    public void updateTitle() {
        this.setTitle(program.eventBus.name + decode("") +
                program.eventHandler.name);
    }

    /**
     * Stores location as doubles and size, extended state, divider position and tab index as ints
     * under a node below Application.getPrefsPath(); the key strings must match those in
     * loadPreferences one for one.
     */
    private void savePreferences() {
        Preferences prefs = Preferences.userRoot()
                .node(Application.getPrefsPath() + decode(""));
        prefs.putDouble(decode(""), this.getLocation().getX());
        prefs.putDouble(decode(""), this.getLocation().getY());
        prefs.putInt(decode(""), this.getSize().width);
        prefs.putInt(decode(""), this.getSize().height);
        prefs.putInt(decode(""), this.getExtendedState());
        prefs.putInt(decode(""), splitPane.getDividerLocation());
        prefs.putInt(decode(""), tabs.getSelectedIndex());
    }

    /**
     * Missing keys fall back to location 0,0, the full screen size, MAXIMIZED_BOTH, a 230-pixel
     * divider and tab 0.
     */
    private void loadPreferences() {
        Preferences prefs = Preferences.userRoot()
                .node(Application.getPrefsPath() + decode(""));

        Dimension screenSize = getToolkit().getScreenSize();

        // Location was saved as a double and is cast back to int, dropping any fraction.
        this.setLocation(
                (int) prefs.getDouble(decode(""), 0),
                (int) prefs.getDouble(decode(""), 0));
        this.setSize(
                prefs.getInt(decode(""), screenSize.width),
                prefs.getInt(decode(""), screenSize.height));
        // The frame is made visible here, during construction, before the extended state and
        // divider are applied.
        show();
        this.setExtendedState(prefs.getInt(decode(""),
                JFrame.MAXIMIZED_BOTH));
        splitPane.setDividerLocation(
                prefs.getInt(decode(""), 230));
        tabs.setSelectedIndex(prefs.getInt(decode(""), 0));
    }

    /**
     * Teardown without rebuilding: the page applies its edits, saves its tab state and leaves the
     * viewport, and currentScreen becomes null. The language and display-size menus call this
     * before changing settings and reloadView afterwards.
     */
    public void clearCurrent() {
        currentScreen.apply();
        currentScreen.saveTabState();
        scrollPane.remove(currentScreen);
        currentScreen = null;
        invalidate();
    }

    /**
     * Static accessors let the anonymous listeners reach private fields of the enclosing frame.
     */
    static HelpPane getScrollContent(MainFrame x0) {
        return x0.padView;
    }

    static AppContext getProgram(MainFrame x0) {
        return x0.program;
    }

    static ResourceBundle getBundle(MainFrame x0) {
        return x0.bundle;
    }

    static BaseTabbedPane getCurrentScreen(MainFrame x0) {
        return x0.currentScreen;
    }

    /**
     * Radio items for each locale in LocaleProfile.NAMES, then a separator and two panel-mode
     * items, each in its own ButtonGroup so only one per group is selected.
     */
    class LanguageMenu extends JMenu implements ItemListener {

        private JRadioButtonMenuItem[] languageItems;
        private JRadioButtonMenuItem[] panelItems;
        /**
         * True only while the constructor sets the initial selections, so the listeners ignore
         * those programmatic changes.
         */
        private boolean updating = false;

        public LanguageMenu() {
            super(bundle.getString(decode("")));

            languageItems = new JRadioButtonMenuItem[LocaleProfile.NAMES.length];
            ButtonGroup group = new ButtonGroup();


            updating = true;
            for (int i = 0; i < languageItems.length; ++i) {
                languageItems[i] = new JRadioButtonMenuItem(LocaleProfile.NAMES[i]);
                languageItems[i].addItemListener(this);
                // Language i gets Alt plus the key whose code is VK_1 + i: the first name gets
                // Alt+1, the third Alt+3.
                languageItems[i].setAccelerator(KeyStroke.getKeyStroke((KeyEvent.VK_1 + i), InputEvent.ALT_DOWN_MASK));
                group.add(languageItems[i]);
                this.add(languageItems[i]);
            }
            // The initial selection comes from the sequencer's language key; LocaleProfile.indexOf
            // must return a valid index into NAMES, or the array access throws.
            languageItems[LocaleProfile.indexOf(program.data.sequencer.getLanguageKey())].setSelected(true);

            this.addSeparator();
            group = new ButtonGroup();
            panelItems = new JRadioButtonMenuItem[(2)];

            panelItems[(0)] = new JRadioButtonMenuItem(
                    bundle.getString(decode("")));
            panelItems[(0)].setToolTipText(bundle.getString(decode("")));
            panelItems[(0)].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Ignores the DESELECTED event a ButtonGroup fires for the item losing
                    // selection, so each switch calls applyPanelChoice once, for the SELECTED
                    // item.
                    if ((updating) || (e.getStateChange() == ItemEvent.DESELECTED)) {
                        return;
                    } else {
                        applyPanelChoice();
                    }
                }
            });

            group.add(panelItems[(0)]);
            this.add(panelItems[(0)]);

            panelItems[(1)] = new JRadioButtonMenuItem(bundle.getString(decode("")));
            panelItems[(1)].setToolTipText(bundle.getString(decode("")));
            panelItems[(1)].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if ((updating) || (e.getStateChange() == ItemEvent.DESELECTED)) {
                        return;
                    } else {
                        applyPanelChoice();
                    }
                }
            });

            group.add(panelItems[(1)]);
            this.add(panelItems[(1)]);
            if (program.data.displaySettings.panelMode.current() == 1) {
                panelItems[(0)].setSelected(true);
                if (SwingUtils.tooltipFlag != 0) {
                    panelItems[(1)].setSelected(true);
                }
            } else {
                panelItems[(1)].setSelected(true);
            }
            // Listeners react from here on.
            updating = false;
        }

        /**
         * Finds the first selected language item by scanning, defaulting to index 0 if none is
         * selected, and switches to it.
         */
        public void itemStateChanged(ItemEvent e) {
            if (updating || (e.getStateChange() == ItemEvent.DESELECTED)) {
                return;
            }
            int choice = (0);
            for (int i = 0; i < languageItems.length; ++i) {
                if (languageItems[i].isSelected()) {
                    choice = i;
                    break;
                }
            }
            selectLanguage(choice);
        }

        private void selectLanguage(int choice) {
            // The current page applies its edits under the old language before the key changes and
            // is rebuilt by reloadView at the end.
            clearCurrent();
            program.data.sequencer.setLanguageKey(LocaleProfile.KEYS[choice]);
            program.locale = new LocaleProfile(choice);
            program.data.trackGroup.reload();
            program.data.projectFile.setName(LocaleProfile.KEYS[choice]);
            // After the locale, track group and project file name are updated, an engine event
            // with code 0 is dispatched, before the page is rebuilt.
            program.engineState.dispatch((0), decode(""));
            reloadView();
        }

        /**
         * Maps the selected item to a panel mode number and compares it with
         * program.data.displaySettings.panelMode.current().
         */
        private void applyPanelChoice() {
            int choice;

            if (panelItems[(0)].isSelected()) {
                choice = 1;
                if (SwingUtils.tooltipFlag != 0) {
                    ++choice;
                }
            } else {
                choice = 1 + 1;
            }

            // panelMode is changed with toggle, not set, so this early return is what keeps a
            // repeated selection from flipping the mode away from the one chosen.
            if (choice == program.data.displaySettings.panelMode.current()) {
                return;
            }

            clearCurrent();
            program.data.displaySettings.panelMode.toggle();
            reloadView();
        }

        // each character is XOR-ed with a key repeating every five positions
        private static String decode(String dk) {
            // This decode belongs to LanguageMenu, so calls inside the menu use its key table
            // rather than the outer class's.
            char[] keyChars = dk.toCharArray();
            final int ldk = keyChars.length;
            int index = 0;
            // The guard skips the loop for a zero-length input.
            if (index < ldk) do {
                int key = (index % 5) == 0 ? 13 : (index % 5) == 1 ? 25 : (index % 5) == 2 ? 83 : (index % 5) == 3 ? 71 : 122;
                keyChars[index] = (char) (keyChars[index] ^ key);
                index++;
            } while (index < ldk);

            return new String(keyChars);
        }
    }

    /**
     * Three radio items for display sizes 0 to 2, kept in sync with
     * program.data.displaySettings.displaySize, guarded by the same updating flag pattern as
     * LanguageMenu.
     */
    class DisplaySizeMenu extends JMenu implements ItemListener {

        private JRadioButtonMenuItem[] options;
        private boolean updating = false;

        public DisplaySizeMenu() {
            super(bundle.getString(decode("")));

            options = new JRadioButtonMenuItem[(3)];
            ButtonGroup group = new ButtonGroup();

            updating = true;
            String s[] = {
                    bundle.getString(decode("")),
                    bundle.getString(decode("")),
                    bundle.getString(decode("")),
            };
            for (int i = 0; i < options.length; ++i) {
                options[i] = new JRadioButtonMenuItem(s[i]);
                // The char '1' + i widens to int, so the keyCode overload of getKeyStroke is
                // chosen; '1' equals the code of VK_1, giving Ctrl+1, Ctrl+2 and Ctrl+3.
                options[i].setAccelerator(KeyStroke.getKeyStroke((char) ('1' + i), InputEvent.CTRL_DOWN_MASK));
                options[i].addItemListener(this);
                group.add(options[i]);
                this.add(options[i]);
            }
            // displaySize is used directly as an index, so it must be 0, 1 or 2.
            options[program.data.displaySettings.displaySize].setSelected(true);
            updating = false;
        }

        public void itemStateChanged(ItemEvent e) {
            if (updating || (e.getStateChange() == ItemEvent.DESELECTED)) {
                return;
            }
            int choice = (0);
            for (int i = 0; i < options.length; ++i) {
                if (options[i].isSelected()) {
                    choice = i;
                    break;
                }
            }
            // Reselecting the size already in force does nothing, avoiding a needless page
            // rebuild.
            if (choice != program.data.displaySettings.displaySize) {
                selectOption(choice);
            }
        }

        /**
         * Same cycle as a language change: clear the page, store the new size, dispatch engine
         * event 0, rebuild the page.
         */
        private void selectOption(int choice) {
            clearCurrent();
            program.data.displaySettings.displaySize = choice;
            program.engineState.dispatch((0), decode(""));
            reloadView();
        }

        // each character is XOR-ed with a key repeating every five positions
        private static String decode(String dk) {
            char[] keyChars = dk.toCharArray();
            final int ldk = keyChars.length;
            int index = 0;
            if (index < ldk) do {
                // Key table for DisplaySizeMenu calls only; the outer frame's decode below uses a
                // different one.
                int key = (index % 5) == 0 ? 126 : (index % 5) == 1 ? 8 : (index % 5) == 2 ? 115 : (index % 5) == 3 ? 101 : 51;
                keyChars[index] = (char) (keyChars[index] ^ key);
                index++;
            } while (index < ldk);

            return new String(keyChars);
        }
    }

    // each character is XOR-ed with a key repeating every five positions
    private static String decode(String dk) {
        char[] keyChars = dk.toCharArray();
        final int ldk = keyChars.length;
        int index = 0;
        // The guard skips the loop for a zero-length input, where a bare do-while would read past
        // the end.
        if (index < ldk) do {
            int key = (index % 5) == 0 ? 32 : (index % 5) == 1 ? 113 : (index % 5) == 2 ? 43 : (index % 5) == 3 ? 95 : 69;
            keyChars[index] = (char) (keyChars[index] ^ key);
            index++;
        } while (index < ldk);

        return new String(keyChars);
    }
}
