/*
 * Builds a tabbed pane whose first tab holds preview, page setup and print buttons and, once
 * requested, a scrollable grid of page thumbnails. Its second and third tabs are a save panel and
 * a feedback page, each initialised only when first selected. Every button click reaches
 * actionPerformed, which checks the license mode's canPrint, creates one shared PrintController on
 * first need, and then builds the grid, opens page setup or starts printing. The preview button
 * builds the grid at most once, page setup rebuilds it once it exists, and clicking a thumbnail
 * opens a preview for that page index.
 */
package com.obrebex.output;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.activation.LicenseManager;
import com.obrebex.modules.ausgabe.PageFeedback;
import com.obrebex.modules.ausgabe.PreviewWindow;
import com.obrebex.printing.PrintController;
import com.obrebex.printing.ProgressDialog2;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.tabs.BaseTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OutputTabs extends BaseTabbedPane implements ActionListener {

    private ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
    /**
     * Created lazily by whichever of the three actions first needs it and then reused, so the page
     * icons, page setup and printing all share one controller.
     */
    private PrintController imageSource;
    /**
     * Set at the start of every grid build; once true, the preview button returns at once and page
     * setup rebuilds the grid instead.
     */
    private boolean gridBuilt = false;

    /**
     * Created on the first grid build and added to mainPanel; later builds only swap its viewport
     * view, so mainPanel never holds two scroll panes.
     */
    private JScrollPane gridScroll;
    private SaveFilePanel samplePanel;
    private PageFeedback feedbackPage;
    private JPanel mainPanel;

    public static int ready;

    public OutputTabs(AppContext ctx) {
        super(ctx, 21);
        buildTabs();
    }

    private void buildTabs() {
        // Make the top panel
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(15, 15));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // make the panel for the print buttons
        TitledBorder printGroupBorder = new TitledBorder(decodeString("") + bundle.getString(decodeString("")) + decodeString(""));
        printGroupBorder.setTitleColor(Color.black);
        printGroupBorder.setBorder(new LineBorder(Color.gray, 1));
        // With a fixed row count GridLayout ignores the column argument and derives columns from
        // the component count, so the three buttons below share one row as three equal cells.
        JPanel printGroupPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        printGroupPanel.setBorder(new CompoundBorder(printGroupBorder, new EmptyBorder(5, 10, 10, 10)));

        // Show the preview
        JButton previewBtn = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        previewBtn.setToolTipText(bundle.getString(decodeString("")));
        previewBtn.setActionCommand(decodeString(""));
        previewBtn.addActionListener(this);
        printGroupPanel.add(previewBtn);

        // Page setup
        JButton setupBtn = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        setupBtn.setToolTipText(bundle.getString(decodeString("")));
        setupBtn.setActionCommand(decodeString(""));
        setupBtn.addActionListener(this);
        printGroupPanel.add(setupBtn);
        
        JButton optionsBtn = new JButton(bundle.getString(decodeString("")), IconCache.getIcon(decodeString("")));
        optionsBtn.setToolTipText(decodeString(""));
        optionsBtn.setActionCommand(decodeString(""));
        optionsBtn.addActionListener(this);
        printGroupPanel.add(optionsBtn);

        mainPanel.add(printGroupPanel, decodeString(""));

        addTab(bundle.getString(decodeString("")), mainPanel);
        samplePanel = new SaveFilePanel(mainFrame);
        addTab(bundle.getString(decodeString("")), samplePanel);
        
        feedbackPage = new PageFeedback(mainFrame);
        addTab(bundle.getString(decodeString("")), feedbackPage);

        // Indexes 1 and 2 follow the order of the addTab calls above, so the save panel and
        // feedback page run their setup only when their tab is selected; index 0 needs nothing.
        addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent tpEvent) {
                    if (getSelectedIndex() == 1) {
                        samplePanel.ensureBuilt();
                    } else if (getSelectedIndex() == 2) {
                        feedbackPage.checkLazyInit();
                    }

                }
            });
    }

    private void buildPreviewGrid() {
        int debugBefore = ready;
        gridBuilt = true;

        // make the panel for the image grid
        TitledBorder gridBorder = new TitledBorder(decodeString("") + bundle.getString(decodeString("")) + decodeString(""));
        gridBorder.setTitleColor(Color.black);
        gridBorder.setBorder(new LineBorder(Color.gray, 1));
        // Zero rows with three columns lets the grid grow downward as needed: seven page icons
        // give three rows, the last holding a single icon.
        JPanel gridPanel = new JPanel(new GridLayout(0, 3, 40, 30));
        gridPanel.setBackground(Color.darkGray);
        gridPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        // Make new cursor
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Cursor openHand = toolkit.createCustomCursor((IconCache.getIcon(decodeString(""))).getImage(),
                new Point(1, 1), decodeString(""));

        ImageIcon[] images = imageSource.getPageIcons();
        int i = 0;
        while (i < images.length) {
            JLabel icon = new JLabel(images[i]);
            // Page numbers in tooltips are one-based, so the icon at index 0 shows 1.
            icon.setToolTipText(bundle.getString(decodeString("")) + " " + (i + 1));
            icon.setCursor(openHand);
            icon.setOpaque(false);

            // Copied to a final local so each label's listener keeps its own page index rather
            // than reading the changing loop counter.
            final int arg = i;

            icon.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent evt) {
                        showPreview(arg);
                    }
                });
            gridPanel.add(icon);
            i++;
            if (debugBefore != 0) {
                break;
            }
        }

        if (gridScroll == null) {
            gridScroll = new JScrollPane(gridPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 30);
            gridScroll.setBorder(new CompoundBorder(gridBorder, new EmptyBorder(5, 10, 10, 10)));
            mainPanel.add(gridScroll, decodeString(""));
        } else {
            gridScroll.getViewport().setView(gridPanel);
        }

        // Revalidates the host so a newly added scroll pane or replaced grid is laid out and
        // shown.
        mainFrame.hostContext.validate();
    }

    private void showPreview(int pageNr) {
        // The window gets the shared controller and the clicked index; once the constructor
        // returns it is hidden if still visible and then disposed, so no preview window is kept
        // between clicks.
        PreviewWindow prev = new PreviewWindow(mainFrame, imageSource, pageNr);
        if (prev.isVisible()) {
            prev.hide();
           
        }
        prev.dispose();
    }

    /**
     * Dispatches on the button's action command; each branch first checks the license mode and
     * returns without work if printing is not allowed.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getActionCommand().equals(decodeString(""))) {
                if (!LicenseManager.getMode().canPrint()) {
                    return;
                }
                // The preview button builds the grid only once; any later rebuild comes from the
                // page setup branch.
                if (gridBuilt) {
                    return;
                }

                mainFrame.hostContext.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Show that this action might take a while
                ProgressDialog2 pd2 = new ProgressDialog2(mainFrame);
                // Paints the progress dialog immediately, because the grid build below runs on
                // this same event thread and would otherwise hold up its repaint.
                pd2.paint(pd2.getGraphics());

                if (imageSource == null) {
                    imageSource = new PrintController(mainFrame);
                }

                buildPreviewGrid();
                pd2.closeDialog();
                mainFrame.hostContext.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } else if (e.getActionCommand().equals(decodeString(""))) {
                
                if (!LicenseManager.getMode().canPrint()) {
                    return;
                }
                
                mainFrame.hostContext.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                if (imageSource == null) {
                    imageSource = new PrintController(mainFrame);
                }

                imageSource.showPageSetup();

                // An existing grid is rebuilt from the controller's page icons after setup; if no
                // grid has been built yet, none is created here.
                if (gridBuilt) {
                    ProgressDialog2 pd2 = new ProgressDialog2(mainFrame);
                    buildPreviewGrid();
                    pd2.closeDialog();
                }

                mainFrame.hostContext.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } else if (e.getActionCommand().equals(decodeString(""))) {

                if (!LicenseManager.getMode().canPrint()) {
                    return;
                }

                mainFrame.hostContext.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // The progress dialog is only shown around creating the controller, not around the
                // print call itself.
                if (imageSource == null) {
                    ProgressDialog2 pd2 = new ProgressDialog2(mainFrame);
                    imageSource = new PrintController(mainFrame);
                    pd2.closeDialog();
                }

                imageSource.startPrint(mainFrame);

                mainFrame.hostContext.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e1) {
        	e1.printStackTrace();
        } finally {
            // Runs on every path, including the early license returns and any caught exception, so
            // the cursor is always reset and a progress dialog left showing is closed.
            mainFrame.hostContext.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (ProgressDialog2.dialogShowing) {
                ProgressDialog2.getInstance().closeDialog();
                
            }
        }

    }

    @Override
    public void applyChanges() {
    }

    // every char is XOR-ed with a key cycling over five values
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int i = 0;
        // The guard before the do-while lets a zero-length input skip the loop entirely.
        if (i < chars.length) do {
            int key;
            // The key depends on the position modulo 5, so index 6 uses 9 and index 10 uses 42
            // again; applying XOR with the same key twice restores the character.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
