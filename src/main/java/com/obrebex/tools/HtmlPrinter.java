package com.obrebex.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;

import com.obrebex.engine.AppContext;

/**
  Utility class to print an HTML document.
 */

public class HtmlPrinter {
    // Rendering area within margins.
    private PageFormat m_pfPage;

    // Printer job.
    private PrinterJob m_pjJob;

    // Rendered editor.
    private PrintablePane m_peEditor;

    // Title of HTML document.
    private String m_tTitle;

    // List of slices obtained by paginating the rendered editor.
    private Book m_printable;

    private int m_iStartLoc = 0;

    private int m_iCurrLoc = 0;

    private int m_iEndLoc = 0;

    private int m_iPageLen = 0;

    private int m_iCurrEnd = 0;


   /**
     * Loads HTML document from given URL in background. If title is null,
     * the URL is used.
     */
    public HtmlPrinter(URL u, String title) {

        if (title == null) {
            title = u.toString();
        }

        m_tTitle = title;

        Runnable load = new LoadTask(u);
        Thread loader = new Thread(load);
        loader.start();

    }


    /**
     * Sets up a printer job, paginates the document via layoutPages() and
     * prompts the user with a printer options dialog. If not cancelled,
     * submits the job to the printer. Invoked by LoadTask if the document
     * is loaded successfully.
     */
    public void print2() {

        m_pjJob = PrinterJob.getPrinterJob();
        m_pjJob.setJobName( m_tTitle );
        m_pfPage = m_pjJob.defaultPage();
        m_pfPage.setOrientation(PageFormat.PORTRAIT);

        // Pre-paginate prior to prompting user with the options dialog.
        try {
            layoutPages();
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if ( ! m_pjJob.printDialog() ) {
            return;
        }

        try {
            m_pjJob.print();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
      This creates a book and paginates the structure into chunks which fit
    onto a page. This relies on the editor being able to return offsets based
      on a model location. The views do the real work, so the document structure must
    be built by the kit, and those views must implement RowMetrics to
      provide the minimal locations of the paragraphs.
    */
    protected void layoutPages() throws Exception {

        boolean debug = IconCache.debug;

        m_printable = new Book();

        m_pjJob.setPageable(m_printable);

        m_iPageLen = (int)m_pfPage.getImageableHeight();
        m_iCurrEnd = m_iPageLen;

        m_iStartLoc = 0;
        m_iCurrLoc = 0;
        m_iEndLoc = 0;

        m_peEditor.setMargin(new Insets(0, 0, 0, 0));

        // Set the editor component size
        m_peEditor.setSize((int)m_pfPage.getImageableWidth(), 100);

        // Make editor lay out the HTML document
        int height = m_peEditor.getPreferredSize().height;
        m_peEditor.setSize((int)m_pfPage.getImageableWidth(), height);
        m_peEditor.setMinimumSize(m_peEditor.getSize());
        m_peEditor.setPreferredSize(m_peEditor.getSize());
        m_peEditor.setMaximumSize(m_peEditor.getSize());

        // Get the root view
        View root = m_peEditor.getUI().getRootView(m_peEditor);

        // Get the body view under the root view, which manages
        // the paragraph and block views.
        View docView = root.getView(0).getView(1);

        // Paginate the body and get number of pages.
        if (docView instanceof RowMetrics) {

            paginate(docView);

            if ( ! debug ) {

                RowMetrics docRM = (RowMetrics)docView;

                int lastIndex = docView.getViewCount() - 1;

                int endOfViews = docRM.getRowOffset(lastIndex) +
                                 docRM.getRowSpan(lastIndex);

                //append the final page if slice exists
                if (m_iStartLoc < endOfViews) {
                    PageSlice slice = new PageSlice(m_iStartLoc,
                                                    endOfViews - m_iStartLoc,
                                                    m_peEditor);

                    m_printable.append(slice, m_pfPage);
                }

                if (AppContext.debugEnabled) {

                    IconCache.debug = ! debug;

                    return;
                }
            }
        }

    } // layoutPages


    /**
     * This creates slices and adds them to the book printable object. It
     * depends on the editor pane having been laid out where view (indexes) have
     * row information via the RowMetrics interface.
     */
    protected void paginate(View view) throws Exception {

        boolean debug = IconCache.debug;

        RowMetrics rm = (RowMetrics)view;

        int n = view.getViewCount();

        for (int j = 0; j < n; j++) {

            View subview = view.getView(j);
            int viewLimit = rm.getRowOffset(j) + rm.getRowSpan(j);

            if (viewLimit + m_iCurrLoc > m_iCurrEnd) {

                // Break at end of current view
                if ( ( subview.getViewCount() > 0 ) &&
                     ( subview instanceof RowMetrics ) ) {

                    // We need to recurse if we can
                    m_iCurrLoc += rm.getRowOffset(j);
                    paginate(subview);
                    m_iCurrLoc -= rm.getRowOffset(j);

                    if ( ! debug ) {
                        continue;
                    }
                }

                // Create a slice to encompass unclaimed content
                PageSlice slice = new PageSlice(m_iStartLoc,
                                                (m_iEndLoc - m_iStartLoc) - 3,
                                                m_peEditor);

                m_printable.append(slice, m_pfPage);

                m_iStartLoc = m_iEndLoc;
                m_iCurrEnd = m_iStartLoc + m_iPageLen;

                //Redo current
                j--;

                if (debug) {
                    m_iEndLoc = m_iCurrLoc + rm.getRowOffset(j) + rm.getRowSpan(j);
                }

            }

            else {
                m_iEndLoc = m_iCurrLoc + rm.getRowOffset(j) + rm.getRowSpan(j);
            }

            if (debug) {
                break;
            }

        } // for

    } // paginate


    /**
     * Provides a box view that exposes the row structure for manually setting
     * start and end positions for printing.
     */
    class PageBlockView extends BlockView implements RowMetrics {


        public PageBlockView(Element element, int axis) {
            super(element, axis);
        }


        public int getRowOffset(int index) {
            return getOffset(1, index);
        }


        public int getRowSpan(int index) {
            return getSpan(1, index);
        }

    }


    /**
     * Provides a paragraph view that exposes the row structure for manually
     * setting start and end positions for printing.
     */
    class ParagraphPageView extends ParagraphView implements RowMetrics {


        public ParagraphPageView(Element element) {
            super(element);
        }


        public int getRowOffset(int index) {
            return getOffset(1, index);
        }


        public int getRowSpan(int index) {
            return getSpan(1, index);
        }

    }


    /**
     * Defines features that a set of tiered views shares so it can be queried
     * for row information. This is an implementation dependent approach for
     * handling pagination.
    */
    interface RowMetrics {

        /**
         * Gets the offset of the child.
        */
        public int getRowOffset(int index);

        /**
          Gets the span of the child.
        */
        public int getRowSpan(int index);

    }


    /**
      Derivative of the default view factory which intercepts the two types of
    Views for the sole purpose of exposing row information.
    */
    class PageViewFactory extends HTMLEditorKit.HTMLFactory {


        public View create(Element elem) {

            Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);

            if ( ! (o instanceof HTML.Tag) ) {
                return super.create(elem);
            }

            HTML.Tag kind = (HTML.Tag)o;

            //Add paragraph-related tags
            if ( (kind == HTML.Tag.P) ||
                 (kind == HTML.Tag.H1) ||
                 (kind == HTML.Tag.H2) ||
                 (kind == HTML.Tag.H3) ||
                 (kind == HTML.Tag.H4) ||
                 (kind == HTML.Tag.H5) ||
                 (kind == HTML.Tag.H6) ||
                 (kind == HTML.Tag.DT) ) {
                // Returns a ParagraphView with applied row structure
                return new ParagraphPageView(elem);
            }

            else {

                //Add block-related tags
                if ( ( kind == HTML.Tag.BODY ) ||
                     ( kind == HTML.Tag.LI ) ||
                     ( kind == HTML.Tag.CENTER ) ||
                     ( kind == HTML.Tag.DL ) ||
                     ( kind == HTML.Tag.DD ) ||
                     ( kind == HTML.Tag.DIV ) ||
                     ( kind == HTML.Tag.BLOCKQUOTE ) ||
                     ( kind == HTML.Tag.PRE ) ||
                     ( kind == HTML.Tag.FORM ) ) {
                    // Returns a PageBlockView with applied row structure
                    return new PageBlockView(elem, View.Y_AXIS);
                }

                else {
                    return super.create(elem);
                }

            }

        }

    } // PageViewFactory


    /**
     * Special editor kit which uses the PageViewFactory to create a view
     * aware of representative structure for pagination purposes.
     */
    class PrintEditorKit extends HTMLEditorKit {

        private PageViewFactory m_factory =
        new PageViewFactory();


        public ViewFactory getViewFactory() {
            return m_factory;
        }

    } // PrintEditorKit


    /**
     * Printable slice of the editor pane.
    */
    class PageSlice implements Printable {


        /**
         * Simply creates a slice of the printable.
        */
        public PageSlice(int start, int length, Printable target) {

            offset = start;
            height = length;
            printable = target;

        } // PageSlice


        /**
         * Simply prints the appropriate slice of the printable.
        */
        public int print(Graphics g, PageFormat pf, int page)
        throws PrinterException {

            // Create a new graphics pane for editor clipping
            Graphics g2 = g.create();

            // First translate to the editor margins
            int margX = (int)pf.getImageableX();
            int margY = (int)pf.getImageableY();
            g2.translate(margX, margY);

            // Translate to the location of the slice
            g2.translate(0, -1 * offset);

            // Specify the bounds of the slice (relative to editor)
            g2.setClip(0, offset, (int) Math.ceil(pf.getWidth()), height);

            // Print the clipped portion
            printable.print(g2, pf, page);

            g2.dispose();

            return PAGE_EXISTS;

        } // print


        int offset;
        int height;
        Printable printable;

    } // PageSlice


    /**
     * Extended editor pane which supports the Printable interface.
    */
    class PrintablePane extends JTextPane implements Printable {


        /**
         * Constructs EditorPane for printing.
        */
        public PrintablePane() {

            // This helps when drawing onto an off-screen image
            setDoubleBuffered(false);

        } // PrintablePane


        /**
         * Renders a page. This works because the pagination is based on views
         * which do the actual rendering.
        */
        public int print(Graphics g, PageFormat pf, int page)
        throws PrinterException {

            if (g != null) {

                // Render the sliced editor pane
                paint(g);

            }

            return PAGE_EXISTS;

        } // print

    }


    /**
       Simple Swing task for loading a document in background.
       Upon success, invokes print2().  Upon failure, replaces the
    editor text.
    */
    class LoadTask implements Runnable {

        private URL url;


        public LoadTask(URL url) {
          this.url = url;
        }


        public void run() {

            try {

                // Create the editor
                m_peEditor = new PrintablePane();

                EditorKit kit = new PrintEditorKit();

                m_peEditor.setEditorKitForContentType( unscrambleLoadText( "" ), kit );
                m_peEditor.setPage(url);

                // Simulated progress while the document loads
                ProgressDialog2 pd = new ProgressDialog2();

                Thread.sleep(1000);
                pd.setProgress(1);
                Thread.sleep(1000);
                pd.setProgress(2);
                Thread.sleep(1000);
                pd.setProgress(3);
                Thread.sleep(1000);
                pd.setProgress(4);
                Thread.sleep(1000);
                pd.setProgress(5);

                pd.hide();

            }

            catch (Exception e) {

                m_peEditor.setText( unscrambleLoadText( "" ) );

                return;

            }

            // Invoke print method upon success
            print2();

        }

    }


    class ProgressDialog2 extends JDialog implements WindowListener {

        protected JProgressBar progressBar;

        public ProgressDialog2() {

            super();

            boolean debug = IconCache.debug;

            setTitle( unscramble( "" ) );
            addWindowListener(this);

            JLabel imageLabel = new JLabel( unscramble(
                                                  "" ), IconCache.getIcon(
                                                  unscramble( ""
                    ) ),
        JLabel.RIGHT );
              imageLabel.setHorizontalAlignment(JLabel.LEFT);

            progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
            progressBar.setValue(0);
            progressBar.setBorder(BorderFactory.createLineBorder(Color.black, 1));
            progressBar.setMaximum(5);
            progressBar.setBackground(Color.white);
            progressBar.setForeground(new Color(0x000033));

            // Lay out the label and the progress bar
            JPanel progressPanel = new JPanel(new BorderLayout(5, 5));
            progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            progressPanel.add(imageLabel, BorderLayout.NORTH);
            progressPanel.add(progressBar, BorderLayout.CENTER);

            getContentPane().setLayout(new BorderLayout(0, 0));
            getContentPane().add(progressPanel, BorderLayout.CENTER);

            setSize(350, 100);
            setLocation( getToolkit().getScreenSize().width / 2 -
                 getWidth() / 2, getToolkit().getScreenSize().height / 2 -
                     getHeight() / 2 );
            show();

            if (debug) {
                AppContext.debugEnabled = ! AppContext.debugEnabled;
            }

        }

        // Updates the progress bar and repaints it immediately.
        public void setProgress(int progress) {

            Rectangle rect = progressBar.getBounds();
            rect.x = 0;
            rect.y = 0;
            progressBar.setValue(progress);
            progressBar.paintImmediately(rect);

        }


        public void windowOpened(WindowEvent e) {
        }


        public void windowClosed(WindowEvent e) {
        }


        public void windowActivated(WindowEvent e) {
        }


        public void windowClosing(WindowEvent e) {
        }


        public void windowDeactivated(WindowEvent e) {
        }


        public void windowDeiconified(WindowEvent e) {
        }


        public void windowIconified(WindowEvent e) {
        }

    }


    private static String unscramble( String obfuscated ) {
          char[] chars = obfuscated.toCharArray();
          int i = 0;
          if ( i < chars.length ) do {
            char ch = chars[ i ];
            char mask = ' ';
            switch ( i % 5 ) {case 0: mask = 'G'; break;
                case 1: mask = 'a'; break;
                case 2: mask = '\u001c'; break;
                case 3: mask = '\u0016'; break;
                case 4: mask = ' '; break;
            }
            ch ^= mask;
            chars[ i ] = ch;
            i++;
          } while ( i < chars.length );
          return new String( chars );
    }


    private static String unscrambleLoadText( String obfuscated ) {
          char[] chars = obfuscated.toCharArray();
          int i = 0;
          if ( i < chars.length ) do {
            char ch = chars[ i ];
            char mask = ' ';
            switch ( i % 5 ) {case 0: mask = '7'; break;
                case 1: mask = 'M'; break;
                case 2: mask = '8'; break;
                case 3: mask = 'U'; break;
                case 4: mask = 'Q'; break;
            }
            ch ^= mask;
            chars[ i ] = ch;
            i++;
          } while ( i < chars.length );
          return new String( chars );
    }

}
