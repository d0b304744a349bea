/*
 * Builds the printable page book for a project and sends it to the printer. The constructor
 * restores the paper size and imageable area from user preferences, falling back to the printer
 * job's default page. It derives a landscape format sharing the same paper, then builds the pages.
 * rebuildPages assembles a new PageImageBook in a fixed order: cover page, table pages, then the
 * text pages of each project section. showPageSetup lets the user edit the format, saves it and
 * rebuilds. startPrint hands the job to a background PrintTask, and a static synchronized counter
 * of running tasks decides when Swing double buffering is switched off and back on.
 */
package com.obrebex.printing;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.Section2;
import com.obrebex.ui.table.ProgramTableModel;
import com.obrebex.ui.table.ResizableTable;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.RepaintManager;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class PrintController {
    /**
     * Messages for the progress dialog and job name, in the application's UI locale.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
    /**
     * Cover page text, looked up in the project's own locale.
     */
    private ResourceBundle localBundle;
    private AppContext app;
    private String projectName;
    /**
     * Number of PrintTask threads currently inside run. It is changed and read only through the
     * synchronized static methods below.
     */
    private static int currentPrintingThreads = 0;
    /**
     * Replaced by a new book on every rebuild and handed to printerJob.
     */
    protected PageImageBook pageable;
    protected PrinterJob printerJob;
    protected PageFormat portraitFormat;
    protected PageFormat landscapeFormat;
    /**
     * Set by appendTextPages from the table's program model and passed to every section's text
     * layout, so appendTextPages must run before appendItemPages.
     */
    protected ProgramTableModel layoutContext;
    /**
     * Shared by all controllers. The page builders read it once when they start.
     */
    public static boolean abortRequested;
    
    public PrintController(AppContext app) {
        this.app = app;
        this.projectName = app.data.projectFile.getName();
        this.localBundle = ResourceBundle.getBundle(decryptString(""), app.locale.getLocale());
        System.gc();
        this.printerJob = PrinterJob.getPrinterJob();
        this.printerJob.setJobName(this.bundle.getString(decryptString("")));
        try {
            final Preferences node = Preferences.userRoot().node(String.valueOf(Application.getPrefsPath()) + decryptString(""));
            // The stored byte array only marks that showPageSetup has saved a format, and the
            // doubles read next are those it wrote. Any missing key reads as 0.0.
            if (node.getByteArray(decryptString(""), (byte[])null) != null) {
                this.portraitFormat = new PageFormat();
                final Paper paper = new Paper();
                // Paper.setImageableArea takes x, y, width and height, and setSize takes width and
                // height.
                paper.setImageableArea(node.getDouble(decryptString(""), 0.0), node.getDouble(decryptString(""), 0.0), node.getDouble(decryptString(""), 0.0), node.getDouble(decryptString(""), 0.0));
                paper.setSize(node.getDouble(decryptString(""), 0.0), node.getDouble(decryptString(""), 0.0));
                this.portraitFormat.setPaper(paper);
                if (PrintController.abortRequested) {
                    this.portraitFormat = this.printerJob.defaultPage();
                }
            }
            else {
                this.portraitFormat = this.printerJob.defaultPage();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.portraitFormat = this.printerJob.defaultPage();
        }
        // 1 is PageFormat.PORTRAIT.
        this.portraitFormat.setOrientation(1);
        this.landscapeFormat = new PageFormat();
        // The landscape format shares the portrait Paper, so both orientations use the same sheet
        // and margins, only rotated. 0 is PageFormat.LANDSCAPE.
        this.landscapeFormat.setPaper(this.portraitFormat.getPaper());
        this.landscapeFormat.setOrientation(0);
        this.rebuildPages();
    }
    
    /**
     * All three counter methods synchronize on the class, so concurrent print threads cannot
     * interleave their updates.
     */
    public static synchronized int getActiveCount() {
        return PrintController.currentPrintingThreads;
    }
    
    public static synchronized void incrementActiveCount() {
        ++PrintController.currentPrintingThreads;
    }
    
    public static synchronized void decrementActiveCount() {
        --PrintController.currentPrintingThreads;
    }
    
    public void showPageSetup() {
        this.portraitFormat = this.printerJob.pageDialog(this.portraitFormat);
        this.app.getHost().toFront();
        // A null result falls back to the default page in portrait orientation.
        if (this.portraitFormat == null) {
            (this.portraitFormat = this.printerJob.defaultPage()).setOrientation(1);
        }
        try {
            final Preferences node = Preferences.userRoot().node(String.valueOf(Application.getPrefsPath()) + decryptString(""));
            // Writes the marker the constructor checks for, followed by the page size and
            // imageable area it reads back.
            node.putByteArray(decryptString(""), new String(decryptString("")).getBytes());
            node.putDouble(decryptString(""), this.portraitFormat.getHeight());
            node.putDouble(decryptString(""), this.portraitFormat.getWidth());
            node.putDouble(decryptString(""), this.portraitFormat.getImageableHeight());
            node.putDouble(decryptString(""), this.portraitFormat.getImageableWidth());
            node.putDouble(decryptString(""), this.portraitFormat.getImageableX());
            node.putDouble(decryptString(""), this.portraitFormat.getImageableY());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The landscape format is rebuilt from the new paper so both formats stay in step. Pages
        // are rebuilt because their sizes may have changed.
        this.landscapeFormat = new PageFormat();
        this.landscapeFormat.setPaper(this.portraitFormat.getPaper());
        this.landscapeFormat.setOrientation(0);
        this.rebuildPages();
    }
    
    /**
     * The order matters. appendTextPages sets layoutContext for appendItemPages, and each
     * section's first page number is taken from the book's current page count. The Thread.yield
     * calls between stages let other threads run during the long build.
     */
    protected void rebuildPages() {
        this.pageable = new PageImageBook();
        System.gc();
        this.appendCoverPage(this.pageable);
        try {
            Thread.yield();
        }
        catch (Exception ex) {}
        this.appendTextPages(this.pageable);
        try {
            Thread.yield();
        }
        catch (Exception ex2) {}
        this.appendItemPages(this.pageable);
        try {
            Thread.yield();
        }
        catch (Exception ex3) {}
        // A new book is created on each rebuild, so the job must be pointed at it again.
        this.printerJob.setPageable(this.pageable);
    }
    
    public ImageIcon[] getPageIcons() {
        return this.pageable.createThumbnails();
    }
    
    public ImageIcon getPageIcon(final int page, final float scale) {
        return this.pageable.createThumbnail(page, scale);
    }
    
    public int getPageCount() {
        return this.pageable.getNumberOfPages();
    }
    
    public void startPrint(final AppContext appContext) {
        // printDialog returns false when the user cancels, and then no thread is started.
        if (!this.printerJob.printDialog()) {
            return;
        }
        final Thread thread = new Thread(new PrintTask(appContext, this.printerJob));
        // Priority 3 is two below Thread.NORM_PRIORITY (5), so printing gives way to the UI
        // thread.
        thread.setPriority(5 - 2);
        thread.start();
    }
    
    /**
     * The cover uses a base style at 16 pt with two derived sizes, 20 pt and 30 pt. It also uses a
     * paragraph style that centers text (alignment 1 is StyleConstants.ALIGN_CENTER) and adds
     * space above and below.
     */
    protected void appendCoverPage(final Book book) {
        if (ProgressDialog2.dialogShowing) {
            ProgressDialog2.getInstance().setMessage(" " + this.bundle.getString(decryptString("")));
        }
        final PrintableTextPane printableTextPane = new PrintableTextPane();
        final DefaultStyledDocument defaultStyledDocument = (DefaultStyledDocument)printableTextPane.getStyledDocument();
        final Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(decryptString(""));
        final Style style = printableTextPane.addStyle(decryptString(""), defaultStyle);
        StyleConstants.setFontFamily(style, decryptString(""));
        StyleConstants.setFontSize(style, 16);
        final Style style2 = printableTextPane.addStyle(decryptString(""), style);
        StyleConstants.setFontSize(style2, 20);
        final Style style3 = printableTextPane.addStyle(decryptString(""), style);
        StyleConstants.setFontSize(style3, 30);
        final Style style4 = printableTextPane.addStyle(decryptString(""), style);
        StyleConstants.setAlignment(style4, 1);
        StyleConstants.setSpaceAbove(style4, 15.0f);
        StyleConstants.setSpaceBelow(style4, 10.0f);
        // Setting the logical style at the document end applies the centered paragraph style to
        // the text inserted after it.
        defaultStyledDocument.setLogicalStyle(defaultStyledDocument.getLength(), style4);
        try {
            defaultStyledDocument.insertString(defaultStyledDocument.getLength(), "\n" + this.localBundle.getString(decryptString("")) + "\n", style2);
            defaultStyledDocument.insertString(defaultStyledDocument.getLength(), String.valueOf(this.localBundle.getString(decryptString(""))) + "\n", style);
            defaultStyledDocument.insertString(defaultStyledDocument.getLength(), String.valueOf(this.localBundle.getString(decryptString(""))) + "\n", style3);
            defaultStyledDocument.insertString(defaultStyledDocument.getLength(), String.valueOf(this.localBundle.getString(decryptString(""))) + "\n", style);
            defaultStyledDocument.insertString(defaultStyledDocument.getLength(), String.valueOf(this.app.data.getSettings().getTitle()) + "\n", style3);
            defaultStyledDocument.insertString(defaultStyledDocument.getLength(), String.valueOf(this.app.data.getSettings().getAuthor()) + " " + this.app.data.getSettings().getNotes() + "\n", style2);
            defaultStyledDocument.insertString(defaultStyledDocument.getLength(), String.valueOf(this.localBundle.getString(decryptString(""))) + "\n", style);
            // The first and last short titles are joined by a separator. An empty array throws
            // here and is caught below, leaving the cover with the lines already inserted.
            final String[] values = this.app.data.tempo.shortTitles;
            defaultStyledDocument.insertString(defaultStyledDocument.getLength(), String.valueOf(values[0]) + decryptString("") + values[values.length - 1], style2);
        }
        catch (Exception ex) {}
        // The pane is sized to the full portrait imageable area, and the cover is always appended
        // in portrait.
        printableTextPane.setSize((int)this.portraitFormat.getImageableWidth(), (int)this.portraitFormat.getImageableHeight());
        book.append(new ClippedPrintable(this.app, printableTextPane, false), this.portraitFormat);
    }
    
    protected void appendTextPages(final Book book) {
        final boolean abortRequested = PrintController.abortRequested;
        if (ProgressDialog2.dialogShowing) {
            ProgressDialog2.getInstance().setMessage(" " + this.bundle.getString(decryptString("")));
        }
        try {
            // The table is laid out at portrait width, and its model becomes the shared
            // layoutContext.
            final ResizableTable table = new ResizableTable(this.app, (int)this.portraitFormat.getImageableWidth());
            this.layoutContext = table.programModel;
            // reserveHeaders is true, so space for both headers is taken from each table page.
            final Vector buildTablePages = PageBuilder.buildTablePages(this.app, table, this.portraitFormat, true);
            int i = 0;
            while (i < buildTablePages.size()) {
                book.append((ClippedPrintable) buildTablePages.elementAt(i), this.portraitFormat);
                ++i;
                if (abortRequested) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(decryptString(""));
            ex.printStackTrace();
        }
    }
    
    private void appendItemPages(final Book book) {
        final boolean abortRequested = PrintController.abortRequested;
        for (int i = 0; i < this.app.data.projectFile.getNodeCount(); ++i) {
            try {
                Thread.yield();
            }
            catch (Exception ex) {}
            // Each project node becomes its own run of pages, in node order.
            final Section2 section = this.app.data.projectFile.getNode(i);
            if (ProgressDialog2.dialogShowing) {
                final Object[] arguments = { section.getTitle() };
                ProgressDialog2.getInstance().setMessage(" " + MessageFormat.format(this.bundle.getString(decryptString("")), arguments));
            }
            try {
                // A section whose enabled flag is true is laid out in landscape, otherwise in
                // portrait. The same choice is repeated below so the layout and the format
                // recorded in the Book agree.
                final PrintableTextPane build = PageDocumentBuilder.build(this.app, section, section.enabled ? this.landscapeFormat : this.portraitFormat);
                // book.getNumberOfPages() + 1 is the 1-based number this section's first page will
                // get. For example, after a cover and 4 table pages it is 6.
                final Vector buildTextPages = PageBuilder.buildTextPages(this.app, build, section.enabled ? this.landscapeFormat : this.portraitFormat, true, this.layoutContext, book.getNumberOfPages() + 1);
                for (int j = 0; j < buildTextPages.size(); ++j) {
                    if (abortRequested) {
                        return;
                    }
                    book.append((ClippedPrintable) buildTextPages.elementAt(j), section.enabled ? this.landscapeFormat : this.portraitFormat);
                    if (abortRequested) {
                        return;
                    }
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace(System.err);
            }
            if (abortRequested) {
                break;
            }
        }
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decryptString(String s) {
        final char[] charArray = s.toCharArray();
        int length = 0;
        final int length2 = charArray.length;
        boolean checkEnd = false;
        decode: {
            // Each character is XORed once with one of five key characters chosen by its index
            // modulo 5. A one-character array enters the inner loop directly. Longer arrays reach
            // it through the outer loop, which handles one character per pass until length reaches
            // the array length.
            if (length2 == 1) {
                checkEnd = false;
            }
            else {
                checkEnd = true;
            }
            while (true) {
                while (!checkEnd) {
                    char key = ':';
                    switch (length % 5) {
                        case 1: {
                            key = 'a';
                            break;
                        }
                        case 2: {
                            key = 'W';
                            break;
                        }
                        case 3: {
                            key = 'P';
                            break;
                        }
                        case 4: {
                            key = 'Y';
                            break;
                        }
                    }
                    charArray[length] ^= key;
                    ++length;
                    if (length2 != 0) {
                        checkEnd = true;
                    }
                }
                if (length >= length2) {
                    break decode;
                }
                checkEnd = false;
                continue;
            }
        }
        s = new String(charArray);
        return s;
    }
    
    /**
     * Runs printerJob.print on its own thread so the caller returns at once.
     */
    class PrintTask implements Runnable
    {
        private ResourceBundle bundle;
        private AppContext app;
        protected PrinterJob printerJob;
        
        {
            this.bundle = ResourceBundle.getBundle(decryptString(""), Application.getStrings().getLocale());
        }
        
        public PrintTask(final AppContext app, final PrinterJob printerJob) {
            this.app = app;
            this.printerJob = printerJob;
        }
        
        @Override
        public void run() {
            try {
                // Only the first concurrent task turns double buffering off, checking before it
                // increments the counter.
                if (PrintController.getActiveCount() == 0) {
                    RepaintManager.currentManager(this.app.getHost()).setDoubleBufferingEnabled(false);
                }
                PrintController.incrementActiveCount();
                this.printerJob.print();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // After logging, the user is shown an error message from the bundle.
                this.app.getHost().showError(this.bundle.getString(decryptString("")));
            }
            finally {
                // Runs in finally, so even a failed print reaches it. Only the last running task,
                // seen as a count of 1 before decrementing, turns double buffering back on.
                if (PrintController.getActiveCount() == 1) {
                    RepaintManager.currentManager(this.app.getHost()).setDoubleBufferingEnabled(true);
                }
                PrintController.decrementActiveCount();
            }
        }
        
        // XOR-decodes an obfuscated string literal
        private static String decryptString(String s) {
            // Same character-by-character scheme as the outer class, with its own five keys.
            final char[] charArray = s.toCharArray();
            int length = 0;
            final int length2 = charArray.length;
            boolean checkEnd = false;
            decode: {
                if (length2 == 1) {
                    checkEnd = false;
                }
                else {
                    checkEnd = true;
                }
                while (true) {
                    while (!checkEnd) {
                        char key = 'd';
                        switch (length % 5) {
                            case 1: {
                                key = '\u001e';
                                break;
                            }
                            case 2: {
                                key = 'g';
                                break;
                            }
                            case 3: {
                                key = '\u0012';
                                break;
                            }
                            case 4: {
                                key = '$';
                                break;
                            }
                        }
                        charArray[length] ^= key;
                        ++length;
                        if (length2 != 0) {
                            checkEnd = true;
                        }
                    }
                    if (length >= length2) {
                        break decode;
                    }
                    checkEnd = false;
                    continue;
                }
            }
            s = new String(charArray);
            return s;
        }
    }
}
