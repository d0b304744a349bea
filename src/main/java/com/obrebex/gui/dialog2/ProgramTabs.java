/*
 * Builds a three-tab pane: a first tab with three buttons, then an export tab and a feedback tab
 * whose panels are initialised each time they are selected. The three buttons share this object as
 * listener and are told apart by action command; one builds a grid of page icons, one shows page
 * setup, one starts printing. All three lazily create one shared PrintController, which supplies
 * the page icons, so it must exist before buildPadGrid runs. The built flag and the reused scroll
 * pane let later page-setup calls rebuild the grid in place.
 */
package com.obrebex.gui.dialog2;

import com.obrebex.Application;
import com.obrebex.printing.PrintController;
import com.obrebex.printing.ProgressDialog2;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.activation.LicenseManager;
import com.obrebex.tools.IconCache;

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

public class ProgramTabs
    extends BaseTabbedPane
    implements ActionListener
{
    
    /**
     * The bundle's base name is decoded once per instance, using the locale of the application's
     * string table.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    
    private PrintController iconSource;
    
    /**
     * Set by buildPadGrid; after that the first-tab grid command does nothing, while a page-setup
     * command rebuilds the grid.
     */
    private boolean built = false;
    
    /**
     * Created by the first grid build and reused afterwards, with only its viewport view swapped.
     */
    private JScrollPane scrollPane;
    
    private ExportPanel firstPanel;
    
    private FeedbackPanel secondPanel;
    
    private JPanel mainPanel;
    
    public static int mode = 0;
    
    public ProgramTabs(AppContext main)
    {
        super(main, 21);
        buildUi();
    }
    
    private void buildUi()
    {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(15, 15));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        TitledBorder tb0 = new TitledBorder(decode("")
                + this.bundle.getString(decode("")) + decode(""));
        tb0.setTitleColor(Color.black);
        tb0.setBorder(new LineBorder(Color.gray, 1));
        
        // With rows fixed at 1, GridLayout ignores the column count of 2 and places the three
        // buttons in one row of three.
        JPanel btnContainer = new JPanel(new GridLayout(1, 2, 10, 10));
        btnContainer.setBorder(new CompoundBorder(tb0, 
                new EmptyBorder(5, 10, 10, 10)));
        
        JButton saveButton = new JButton(this.bundle.getString(decode("")), 
                IconCache.getIcon(decode("")));
        saveButton.setToolTipText(this.bundle.getString(decode("")));
        saveButton.setActionCommand(decode(""));
        // All buttons route to actionPerformed, which dispatches on the decoded command string set
        // just above.
        saveButton.addActionListener(this);
        btnContainer.add(saveButton);
        
        JButton pageButton = new JButton(this.bundle.getString(decode("")), 
                IconCache.getIcon(decode("")));
        pageButton.setToolTipText(this.bundle.getString(decode("")));
        pageButton.setActionCommand(decode(""));
        pageButton.addActionListener(this);
        btnContainer.add(pageButton);
        
        JButton printButton = new JButton(this.bundle.getString(decode("")), 
                IconCache.getIcon(decode("")));
        printButton.setToolTipText(decode(""));
        printButton.setActionCommand(decode(""));
        printButton.addActionListener(this);
        btnContainer.add(printButton);
        
        mainPanel.add(btnContainer, BorderLayout.NORTH);
        
        // Tab indices are 0 for this panel, 1 for export and 2 for feedback; the change listener
        // below depends on this order.
        addTab(this.bundle.getString(decode("")), mainPanel);
        
        firstPanel = new ExportPanel(mainFrame);
        addTab(this.bundle.getString(decode("")), firstPanel);
        
        secondPanel = new FeedbackPanel(mainFrame);
        addTab(this.bundle.getString(decode("")), secondPanel);
        
        addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // init runs on every selection of the tab, not only the first.
                if (ProgramTabs.this.getSelectedIndex() == 1) {
                    getExportPanel(ProgramTabs.this).init();
                }
                if (ProgramTabs.this.getSelectedIndex() == 2) {
                    getFeedbackPanel(ProgramTabs.this).init();
                }
            }
        });
    }
    
    /**
     * Needs iconSource to be non-null; each call builds a fresh grid from the controller's current
     * page icons.
     */
    private void buildPadGrid()
    {
        this.built = true;
        
        TitledBorder tb1 = new TitledBorder(decode("")
                + this.bundle.getString(decode("")) + decode(""));
        tb1.setTitleColor(Color.black);
        tb1.setBorder(new LineBorder(Color.gray, 1));
        
        // Zero rows means rows grow as needed with three columns, so 7 icons fill rows of 3, 3 and
        // 1.
        JPanel padGrid = new JPanel(new GridLayout(0, 3, 40, 30));
        padGrid.setBackground(Color.darkGray);
        padGrid.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.BLACK, 1), 
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        
        Cursor cur = Toolkit.getDefaultToolkit().createCustomCursor(
                IconCache.getIcon(decode("")).getImage(), 
                new Point(1, 1), decode(""));
        
        ImageIcon[] pageIcons = this.iconSource.getPageIcons();
        for (int i = 0; i < pageIcons.length; i++)
        {
            JLabel iconLabel = new JLabel(pageIcons[i]);
            // Tooltips number pages from 1, so index 0 shows suffix " 1".
            iconLabel.setToolTipText(this.bundle.getString(decode("")) + " " + (i + 1));
            iconLabel.setCursor(cur);
            iconLabel.setOpaque(false);
            
            // A final per-iteration copy lets each listener keep its own index.
            final int clickIndex = i;
            iconLabel.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    openDialogFor(ProgramTabs.this, clickIndex);
                }
            });
            padGrid.add(iconLabel);
        }
        // On the first call the scroll pane is added to the centre; later calls only replace its
        // view, so no second pane is stacked.
        if (this.scrollPane == null)
        {
            // 20 and 30 are the Swing constants for vertical and horizontal scroll bars shown as
            // needed.
            this.scrollPane = new JScrollPane(padGrid, 20, 30);
            this.scrollPane.setBorder(new CompoundBorder(tb1, 
                    new EmptyBorder(5, 10, 10, 10)));
            this.mainPanel.add(this.scrollPane, BorderLayout.CENTER);
        }
        else
        {
            this.scrollPane.getViewport().setView(padGrid);
        }
        
        // Validating the host lays out the newly added or replaced grid.
        this.mainFrame.getHost().validate();
    }
    
    private void openDialog(int padIndex)
    {
        // After the constructor returns, the dialog is hidden if still visible and then disposed.
        ImageViewerDialog ivd = new ImageViewerDialog(this.mainFrame, this.iconSource, padIndex);
        if (ivd.isVisible()) {
            ivd.hide();
        }
        ivd.dispose();
    }
    
    /**
     * Each command first checks the license mode and returns if printing is not allowed; the
     * finally block still runs on those early returns.
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getActionCommand().equals(decode("")))
            {
                if (!LicenseManager.getMode().canPrint()) {
                    return;
                }
                // The grid is built only once through this command.
                if (this.built) {
                    return;
                }
                
                // Cursor type 3 is the wait cursor; type 0 below is the default cursor.
                this.mainFrame.getHost().setCursor(Cursor.getPredefinedCursor(3));
                
                ProgressDialog2 progr = new ProgressDialog2(this.mainFrame);
                // Paints the progress dialog directly so it is drawn before buildPadGrid occupies
                // this thread.
                progr.paint(progr.getGraphics());
                if (this.iconSource == null) {
                    this.iconSource = new PrintController(this.mainFrame);
                }
                buildPadGrid();
                
                progr.closeDialog();
                this.mainFrame.getHost().setCursor(Cursor.getPredefinedCursor(0));
            }
            else if (e.getActionCommand().equals(decode("")))
            {
                if (!LicenseManager.getMode().canPrint()) {
                    return;
                }
                
                this.mainFrame.getHost().setCursor(Cursor.getPredefinedCursor(3));
                if (this.iconSource == null)
                {
                    this.iconSource = new PrintController(this.mainFrame);
                }
                // Page setup runs first; the grid is rebuilt afterwards only if it already exists,
                // so this command never creates it.
                this.iconSource.showPageSetup();
                if (this.built)
                {
                    ProgressDialog2 progr1 = new ProgressDialog2(this.mainFrame);
                    buildPadGrid();
                    progr1.closeDialog();
                }
                this.mainFrame.getHost().setCursor(Cursor.getPredefinedCursor(0));
            }
            else
            {
                // Any other command string is ignored.
                if (!e.getActionCommand().equals(decode(""))) {
                    return;
                }
                if (!LicenseManager.getMode().canPrint()) {
                    return;
                }
                this.mainFrame.getHost().setCursor(Cursor.getPredefinedCursor(3));
                if (this.iconSource == null)
                {
                    // The progress dialog covers only the controller's creation, not the print
                    // itself.
                    ProgressDialog2 pd = new ProgressDialog2(this.mainFrame);
                    this.iconSource = new PrintController(this.mainFrame);
                    pd.closeDialog();
                }
                this.iconSource.startPrint(this.mainFrame);
                this.mainFrame.getHost().setCursor(Cursor.getPredefinedCursor(0));
            }
        }
        catch (Exception ex)
        {
            // Exceptions are only printed, so the caller sees no failure.
            ex.printStackTrace();
        }
        finally
        {
            // Restores the default cursor on every path, including returns and exceptions.
            this.mainFrame.getHost().setCursor(Cursor.getPredefinedCursor(0));
            // Close a progress dialog left open by an interrupted action.
            if (ProgressDialog2.dialogShowing) {
                ProgressDialog2.getInstance().closeDialog();
            }
        }
    }
    
    /**
     * Only the feedback panel's settings are saved here.
     */
    public void applyChanges()
    {
        this.secondPanel.saveSettings();
    }
    
    /**
     * Static accessors let the anonymous listeners reach the private panels and dialog method.
     */
    static ExportPanel getExportPanel(ProgramTabs paramProgramTabs)
    {
        return paramProgramTabs.firstPanel;
    }
    
    static FeedbackPanel getFeedbackPanel(ProgramTabs paramProgramTabs)
    {
        return paramProgramTabs.secondPanel;
    }
    
    static void openDialogFor(ProgramTabs paramProgramTabs, int paramInt)
    {
        paramProgramTabs.openDialog(paramInt);
    }
    
    // XORs each character with a repeating five-value key; strings of length 0 or 1 skip the first bounds check.
    private static String decode(String value)
    {
        // toCharArray gives a copy, so the argument string is not changed.
        char[] chars = value.toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkBounds = length != 1;
        
        while (true)
        {
            if (checkBounds && index >= length) {
                return new String(chars);
            }
            int key;
            // The key is chosen by index modulo 5; index 7 gives 7 % 5 = 2 and key 79, and
            // positions 3 and 4 share 99.
            switch (index % 5)
            {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 99;
                    break;
            }
            // XOR is its own inverse, so applying decode twice restores the input.
            chars[index] = (char) (chars[index] ^ key);
            index++;
            checkBounds = true;
        }
    }
}
