/*
 * Writes the open project to a PDF file with the com.lowagie (iText-style) API. export binds a
 * Document to a PdfWriter and adds, in order, a title page, one chapter per project node with a
 * section for each child item, and a closing contents table. Each section's styled Swing text is
 * rendered character by character, and embedded tables, images and charts are drawn inline. While
 * chapters and sections are added, three parallel vectors record a title, level and page for each
 * contents entry. addSummaryTable turns these into the table, and reorderPages moves those pages
 * forward to sit right after the title page, using the page estimate from countPages.
 */
package com.obrebex.export.pdf;

import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.common.PrintableTable;
import com.obrebex.ui.common.CachedTableModel;
import com.obrebex.ui.RichTextDocument;
import com.obrebex.h.display.ChartItem;
import com.obrebex.h.display.ImageItem;
import com.obrebex.h.display.TableItem;
import com.obrebex.h.display.ItemPanel;
import com.obrebex.ui.Section2;
import com.obrebex.ui.Item;
import com.obrebex.ui.TextStyle;
import com.obrebex.swing.table.CellStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

import org.jfree.chart.ChartPanel;

/**
 * One instance serves one export: the three entry vectors are never cleared, so calling export
 * again on the same instance appends to the earlier entries.
 */
public class PdfExporter {
    private AppContext app;
    private ResourceBundle bundle;
    private String projectName;
    private Document document;
    private PdfWriter writer;
    /**
     * Page number for each contents entry. Index i in this vector, bookmarkTitles and
     * bookmarkLevels describes the same entry, so all three must be appended together and in the
     * same order.
     */
    private Vector pageNumbers;
    private Vector bookmarkTitles;
    /**
     * 1 for a chapter, 2 for a section. addSummaryTable uses the value directly as an index into
     * its three-font array, so only 0 to 2 are usable.
     */
    private Vector bookmarkLevels;

    /**
     * Static, so it is shared by every instance. Most methods copy it into a local on entry and
     * test only that copy, so a change takes effect from the next method call; addSequences alone
     * rereads the field after each node.
     */
    public static boolean abortFlag;


    public PdfExporter(AppContext appContext) {
        boolean wasAborted = abortFlag;
        // Each vector starts with room for 10 entries and grows by 10 at a time.
        this.pageNumbers = new Vector(10, 10);
        this.bookmarkTitles = new Vector(10, 10);
        this.bookmarkLevels = new Vector(10, 10);

        this.app = appContext;
        this.projectName = appContext.data.projectFile.getName();
        // getBundle throws MissingResourceException when no bundle matches, which makes
        // construction fail before any file is touched.
        this.bundle = ResourceBundle.getBundle(decodeString(""), appContext.locale.getLocale());

        if (wasAborted) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    /**
     * Returns true only when every step and the closing calls succeed. Any exception is printed to
     * standard error and turned into false, so callers never see the cause.
     */
    public boolean export(File file) {
        try {
            this.document = new Document();
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            this.writer = PdfWriter.getInstance(this.document, fos);
            // Linear page mode is set before anything is written because reorderPages at the end
            // of the export needs a linear page tree.
            this.writer.setLinearPageMode();

            try {
                // Margins and metadata are set before open so they apply from the first page
                // onward.
                setDocumentProperties();
                document.open();
                // Offsets the page numbering by the estimated contents pages plus one for the
                // title page. For example, 50 entries give countPages() = 2 and a count of 3, so
                // numbers recorded for body pages account for the contents pages that later move
                // in front of them.
                document.setPageCount(countPages() + 1);
                addTitlePage();
                // The two-phrase HeaderFooter constructor numbers pages, putting the page number
                // between the two phrases.
                addFooter();
                addSequences();
                // Must come last: it reads the page numbers that addSequences collected, and it
                // reorders the finished pages.
                addSummaryTable();
            } catch (Exception e) {
                e.printStackTrace(System.err);
                return false;
            }

            document.close();
            writer.close();
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return false;
        }
    }

    private void setDocumentProperties() {
        // 72 points is one inch on every side.
        document.setMargins(72.0F, 72.0F, 72.0F, 72.0F);
        document.addCreationDate();
        document.addCreator(decodeString("") + Application.version + decodeString(""));
        document.addTitle(app.eventBus.name);
    }

    private void addFooter() {
        HeaderFooter footer = new HeaderFooter(new Phrase(decodeString("")), new Phrase(decodeString("")));

        footer.setAlignment(Element.ALIGN_CENTER);
        footer.setBorder(0);

        this.document.setFooter(footer);
    }


    /**
     * Builds the whole title page as a single centred paragraph of chunks. Each chunk ends with a
     * newline and has its own fixed bold size, and the text comes from the bundle and the project
     * settings. app.data.tempo.shortTitles must hold at least one element; with exactly one, the
     * same title appears on both sides of the separator.
     */
    private void addTitlePage() throws DocumentException {
        Paragraph titlePage = newParagraph(Element.ALIGN_CENTER);
        // A fixed 45-point leading leaves enough room for the largest (30-point) chunks, and it
        // also applies to the smaller lines.
        titlePage.setLeading(45.0F);

        titlePage.add(new Chunk(decodeString("") + this.bundle.getString(decodeString("")) + "\n",
                FontFactory.getFont(decodeString(""), 20, Font.BOLD)));
        titlePage.add(new Chunk(this.bundle.getString(decodeString("")) + "\n", FontFactory
                .getFont(decodeString(""), 16, Font.BOLD)));
        titlePage.add(new Chunk(this.bundle.getString(decodeString("")) + "\n", FontFactory
                .getFont(decodeString(""), 30, Font.BOLD)));
        titlePage.add(new Chunk(this.bundle.getString(decodeString("")) + "\n", FontFactory
                .getFont(decodeString(""), 16, Font.BOLD)));

        String color = "\n" + app.data.getSettings().getTitle() + "\n";

        titlePage.add(new Chunk(color, FontFactory.getFont(decodeString(""), 30, Font.BOLD)));

        String date = app.data.getSettings().getAuthor() + " " + app.data.getSettings().getNotes() + "\n";

        titlePage.add(new Chunk(date, FontFactory.getFont(decodeString(""), 20, Font.BOLD)));
        titlePage.add(new Chunk("\n" + bundle.getString(decodeString("")) + "\n", FontFactory
                .getFont(decodeString(""), 16, Font.BOLD)));

        String[] tags = app.data.tempo.shortTitles;
        String t = tags[0] + decodeString("") + tags[tags.length - 1] + "\n";

        titlePage.add(new Chunk(t, FontFactory.getFont(decodeString(""), 20, Font.BOLD)));
        document.add(titlePage);
    }

    private Paragraph newParagraph(int paramInt) {
        Paragraph p = new Paragraph();
        p.setAlignment(paramInt);
        return p;
    }

    /**
     * Estimates how many pages the contents table will take. It counts one entry per node plus one
     * per child, then assumes 37 entries fit on the first page (which also carries the heading)
     * and 39 on each later page. The result is at least 1, even with no nodes.
     */
    private int countPages() {
        boolean wasAborted = abortFlag;
        int pages = 0;
        for (int seqno = 0; seqno < this.app.data.projectFile.getNodeCount(); seqno++) {
            pages++;
            pages += this.app.data.projectFile.getNode(seqno).childCount();
            if (wasAborted) {
                break;
            }
        }
        int numpages = 1;
        // Trace for 80 entries: over 37, so numpages becomes 2 and 43 entries remain; 43 is over
        // 39, so numpages becomes 3 and 4 remain; 4 fits, so the result is 3. Exactly 37 entries
        // give 1.
        if (pages > 37) {
            numpages++;
            pages -= 37;
            do {
                if (pages <= 39) {
                    break;
                }
                pages -= 39;
                numpages++;
            } while (!wasAborted);
        }
        return numpages;
    }

    /**
     * Writes the contents table on fresh pages and then calls reorderPages. Any failure inside the
     * try block is only printed, so export still returns true with the contents missing or in
     * place.
     */
    private void addSummaryTable() throws DocumentException {
        boolean wasAborted = abortFlag;
        // Clearing the footer before the new page leaves the contents pages unnumbered.
        this.document.setFooter(null);
        this.document.newPage();

        // Index 0 is for the heading. Indices 1 and 2 match the entry levels: 10-point bold for
        // chapters and 10-point normal for sections.
        Font[] fonts = {
                FontFactory.getFont(decodeString(""), 12, Font.BOLD),
                FontFactory.getFont(decodeString(""), 10, Font.BOLD),
                FontFactory.getFont(decodeString(""), 10, Font.NORMAL)
        };

        Paragraph content = new Paragraph();

        content.add(new Chunk(this.bundle.getString(decodeString("")) + "\n", fonts[0]));

        try {
            int numentries = this.pageNumbers.size();
            // The arguments are columns then rows: two columns and one row per recorded entry.
            Table t = new Table(2, numentries);
            t.setBorder(0);
            t.setBorderWidth(0.0F);
            t.setPadding(1.0F);
            // Relative widths, so the titles take 80% of the table and the page numbers 20%.
            t.setWidths(new int[] {
                    80, 20
            });
            t.setWidth(100.0F);
            for (int i = 0; i < numentries; i++) {
                String title = this.bookmarkTitles.elementAt(i).toString();
                String pagenum = Integer.toString(((Integer) this.pageNumbers.elementAt(i)).intValue());
                int level = ((Integer) this.bookmarkLevels.elementAt(i)).intValue();

                Cell cell1 = new Cell(new Chunk(title, fonts[level]));
                cell1.setLeading(15.0F);
                cell1.setBorder(0);

                Cell cell2 = new Cell(new Chunk(pagenum, fonts[level]));
                cell2.setLeading(15.0F);
                cell2.setBorder(0);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);

                t.addCell(cell1);
                t.addCell(cell2);

                if (wasAborted) {
                    return;
                }
            }
            content.add(t);
            document.add(content);
            // Runs only after the table is added, because reorderPages starts a new page to close
            // the last contents page.
            reorderPages();
        } catch(Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Builds the permutation that iText's reorderPages applies. Slot 0 keeps page 1 (the title
     * page) first. The next numpages slots take the contents pages counting up from startpage, and
     * the remaining slots take pages 2, 3, ... in their existing order. For example, with 5 pages,
     * numpages 1 and startpage 5, the order is [1, 5, 2, 3, 4].
     */
    private void reorderPages() throws DocumentException {
        boolean wasAborted = abortFlag;
        this.document.newPage();

        int numpages = countPages();
        // Depends on the same countPages estimate used for the page offset in export; if the
        // contents table really took a different number of pages, the chosen pages would be the
        // wrong ones.
        int startpage = this.writer.getPageNumber() - 2 * numpages;

        // Called with null, reorderPages only returns the number of pages and changes nothing,
        // which sizes the order array.
        int[] order = new int[this.writer.reorderPages(null)];
        int neg = 1;
        int pos = 2;

        int i = startpage;
        order[0] = 1;
        for (int j = 0; j < numpages; j++) {
            order[(neg++)] = i;
            i++;
            if (wasAborted) {
                return;
            }
        }
        while (neg < order.length) {
            order[(neg++)] = pos;
            pos++;
            if (wasAborted) {
                return;
            }
        }
        // iText expects a permutation of 1 to n here and throws a DocumentException otherwise;
        // addSummaryTable catches it and prints it.
        this.writer.reorderPages(order);
    }

    /**
     * Adds one chapter per project node, in node order, and checks the shared abortFlag after each
     * one.
     */
    private void addSequences() throws DocumentException {
        int seqcount = this.app.data.projectFile.getNodeCount();
        for (int i = 0; i < seqcount; i++) {
            Section2 seq = this.app.data.projectFile.getNode(i);

            addSequence(i, seq);
            if (abortFlag) {
                break;
            }
        }
    }

    /**
     * Adds one chapter for a node and records it as a level-1 contents entry, then writes each
     * child item as a section.
     */
    private void addSequence(int seqno, Section2 section) throws DocumentException {
        boolean wasAborted = abortFlag;
        if (section.enabled) {
            // Enabled nodes get landscape A4 and others portrait. The page size takes effect on
            // the next new page, which the chapter added below starts.
            this.document.setPageSize(PageSize.A4.rotate());
            if (wasAborted) {
                this.document.setPageSize(PageSize.A4);
            }
        } else {
            this.document.setPageSize(PageSize.A4);
        }

        // Every chapter heading takes its font and alignment from the same first-part style, not
        // from the node itself.
        TextStyle es = this.app.data.projectFile.getFirstPart();

        MutableAttributeSet sas = es.toAttributeSet();

        Paragraph textP = new Paragraph(section.translate(this.projectName), fontFromAttributes(sas));

        applyAlignment(es.alignmentAttributes(), textP);

        // getIndex2() is zero-based, so adding 1 gives chapter numbers that start at 1. The
        // bookmark is created collapsed.
        Chapter c = new Chapter(textP, section.getIndex2() + 1);
        c.setBookmarkOpen(false);
        document.add(c);

        // Read after the chapter is added, so the entry points at the page where the heading
        // landed.
        Integer pagenum = new Integer(this.writer.getPageNumber());
        this.pageNumbers.addElement(pagenum);
        // The number shown in the entry is the loop position seqno plus one, which can differ from
        // the chapter number set above.
        this.bookmarkTitles.addElement(new StringBuilder()
                .append(seqno + 1).append(decodeString("")).append(section.translate(this.projectName)).toString());
        this.bookmarkLevels.addElement(new Integer(1));
        int trackcount = section.childCount();
        for (int i = 0; i < trackcount; i++) {
            Item track = section.getChild(i);
            // For visible nodes, every child after the first starts on a new page; otherwise the
            // children run on.
            if (section.visible && i != 0) {
                this.document.newPage();
            }
            addTrack(track, c);
            if (wasAborted) {
                break;
            }
        }
    }

    /**
     * Turns one item's rich text into a level-2 section. The first line minus its leading word
     * becomes the section title, and the rest of the text follows as paragraphs. If any exception
     * occurs, the item is only printed to standard error and gets no contents entry, so countPages
     * may then overestimate.
     */
    private void addTrack(Item track, Chapter c) {
        boolean wasAborted = abortFlag;

        int cursorPos = -1;

        try {
            RichTextDocument trackDoc = track.getPage(this.projectName);

            String trackContent = trackDoc.getText(0, trackDoc.getLength());

            // Example: "2 Summary\nText" gives title_start 2 and title_end 9, so the title is
            // "Summary". With no space, title_start is 0. If the first space comes after the first
            // newline, the title range is empty.
            int title_start = trackContent.indexOf(" ") + 1;
            int title_end = trackContent.indexOf("\n");
            if (title_end == -1) {
                title_end = trackContent.length();
            }
            Paragraph p = buildParagraph(trackDoc, title_start, title_end, trackContent);
            p.setKeepTogether(true);

            Section trackSection = c.addSection(p, 2);
            this.document.add(trackSection);

            // Read after the heading is added, so the entry records the heading's page.
            int startpage = this.writer.getPageNumber();

            Paragraph p1 = new Paragraph();

            // Starts at the newline that ends the title, so the first step flushes an empty
            // paragraph and gives the next one the alignment of the body's first paragraph.
            for (int i = title_end; i < trackContent.length(); i++) {
                cursorPos = i;
                String text = trackContent.substring(i, i + 1);
                AttributeSet as = trackDoc.getCharacterElement(i)
                        .getAttributes();
                AttributeSet as_next = null;
                if (wasAborted) {
                    p1 = null;
                    break;
                }
                // Looks one character ahead because an embedded component is found through the
                // attributes of the following character; the last character never has a lookahead.
                if (cursorPos < trackContent.length() - 1) {
                    as_next = trackDoc.getCharacterElement(i + 1)
                            .getAttributes();
                }

                if ((as_next != null) && 
                        (StyleConstants.getComponent(as_next) instanceof ItemPanel)) {
                    addEmbeddedComponent(as_next, p1);
                    // skip the embedded component together with the characters on either side of it
                    i += 2;
                } else {
                    Chunk c1 = new Chunk(text, fontFromAttributes(as));
                    if (!text.equals("\n")) {
                        p1.add(c1);
                    }
                    // Each newline, except one in the last position, ends the current paragraph.
                    // The next paragraph takes its alignment from the paragraph element that
                    // starts at i + 1.
                    if ((text.equals("\n")) && (cursorPos < trackContent.length() - 1)) {
                        this.document.add(p1);
                        p1 = new Paragraph();
                        AttributeSet as_new = trackDoc.getParagraphElement(i + 1).getAttributes();

                        applyAlignment(as_new, p1);
                    }
                }
            }
            // Writes whatever text followed the last newline, or the trailing empty paragraph.
            if (p1 != null) {
                this.document.add(p1);
            }
            // Added only after the whole body has been written, so a failure part-way through
            // leaves no entry in any of the three vectors.
            this.bookmarkTitles.addElement(
                    new StringBuilder().append(track.getParentNode().getIndex2() + 1)
                    .append("").append(track.getIndex2() + 1).append(" ")
                    .append(
                            track.translate(this.projectName)).toString());
            this.bookmarkLevels.addElement(new Integer(2));
            Integer pnum = new Integer(startpage);
            this.pageNumbers.addElement(pnum);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Builds the title paragraph, with alignment from the paragraph element at title_start and one
     * chunk per character in that character's own font. An empty range returns an empty paragraph
     * that is still aligned.
     */
    private Paragraph buildParagraph(RichTextDocument doc, int title_start, int title_end, String fulltext) {
        boolean wasAborted = abortFlag;
        Paragraph p = new Paragraph();
        AttributeSet pas = doc.getParagraphElement(title_start).getAttributes();

        applyAlignment(pas, p);
        for (int i = title_start; i < title_end; i++) {
            String s = fulltext.substring(i, i + 1);
            AttributeSet as = doc.getCharacterElement(i).getAttributes();

            Chunk c = new Chunk(s, fontFromAttributes(as));
            if (wasAborted) {
                return p;
            }
            p.add(c);
        }
        return p;
    }

    /**
     * Renders an embedded item into the paragraph according to its type. Tables go through their
     * print model to addTable, images go straight to addImage, and charts are drawn at their
     * preferred size and then passed to addImage. An item of any other type adds nothing.
     */
    private void addEmbeddedComponent(AttributeSet as, Paragraph p) {
        boolean wasAborted = abortFlag;
        ItemPanel ip = (ItemPanel) StyleConstants.getComponent(as);

        if ((ip.getItem() instanceof TableItem)) {
            PrintableTable s = (PrintableTable) ((TableItem)ip.getItem()).getComponent();
            CachedTableModel ptm = s.createPrintModel();
            addTable(p, ptm);
            if (!wasAborted) {
                return;
            }
        }
        if ((ip.getItem() instanceof ImageItem)) {
            BufferedImage img = ((ImageItem)ip.getItem()).getImage();
            addImage(p, img);
            if (!wasAborted) {
                return;
            }
        }
        if ((ip.getItem() instanceof ChartItem)) {
            ChartPanel chartPanel = (ChartPanel) ((ChartItem)ip.getItem()).getComponent();
            Dimension chartSize = chartPanel.getPreferredSize();
            int width = (int) chartSize.getWidth();
            int height = (int) chartSize.getHeight();
            BufferedImage chartImage = chartPanel.getChart().createBufferedImage(width, height);

            Graphics2D g = (Graphics2D) chartImage.getGraphics();
            g.setColor(Color.black);
            // The width - 1 and height - 1 keep the right and bottom edges of the outline inside
            // the image.
            g.drawRect(0, 0, width - 1, height - 1);

            addImage(p, chartImage);
        }
    }

    /**
     * Builds one table with the model's dimensions and 100% width. The widths array from
     * getColumnIndices is used as relative column widths, so it needs one entry per column. A
     * failure is printed and the table is dropped.
     */
    private void addTable(Paragraph p, CachedTableModel ptm) {
        boolean wasAborted = abortFlag;
        try {
            int numrows = ptm.getRowCount();
            int numcols = ptm.getColumnCount();

            Table t = new Table(numcols, numrows);
            t.setBorder(0);
            t.setPadding(1.0F);
            t.setWidths(ptm.getColumnIndices());
            t.setWidth(100.0F);

            for (int j = 0; j < numrows; j++) {
                if (wasAborted) {
                    return;
                }
                for (int i = 0; i < numcols; i++) {
                    CellStyle theCellStyle = ptm.getCellStyle(j, i);

                    Object value = ptm.getValueAt(j, i);
                    if (wasAborted) {
                        break;
                    }
                    String s = value != null ? value.toString() : "";
                    if (wasAborted) {
                        s = "";
                    }
                    // A value equal to the fixed string from decodeString prints as an empty cell.
                    if (s.equals(decodeString(""))) {
                        s = "";
                    }
                    Chunk c = new Chunk(s, fontFromStyle(theCellStyle));

                    Cell cell = new Cell(c);

                    if (theCellStyle.getBackground() != null) {
                        cell.setBackgroundColor(theCellStyle.getBackground());
                    }
                    setCellAlignment(theCellStyle, cell);

                    applyBorders(theCellStyle, cell);

                    // A 7-point leading matches the 7-point default cell font from fontFromStyle.
                    cell.setLeading(7.0F);

                    // A spanning cell is added once, at spanStart, with the full colspan; the
                    // columns it covers are skipped. A spanCount of -1 means the whole row.
                    // Example with 5 columns, spanStart 1 and spanCount 3: column 0 is added,
                    // column 1 spans 3, columns 2 and 3 are skipped, and column 4 is added,
                    // filling all 5.
                    if (theCellStyle.spans) {
                        int spanStart = theCellStyle.spanStart;
                        int spanWidth = theCellStyle.spanCount;

                        if (spanWidth == -1) {
                            spanWidth = numcols;
                        }
                        if (spanStart == i) {
                            cell.setColspan(spanWidth);
                            if (!wasAborted) {
                                t.addCell(cell);
                                continue;
                            }
                        }
                        // cells covered by the span are left out
                        if (i <= spanStart || i >= spanStart + spanWidth || wasAborted) {
                            t.addCell(cell);
                        }
                    } else {
                        t.addCell(cell);
                    }
                    if (wasAborted) {
                        break;
                    }
                }
                if (wasAborted) {
                    break;
                }
            }
            p.add(t);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Sums the iText side bits: top 1, bottom 2, left 4, right 8. Any non-zero width turns that
     * side on, but the drawn width is always 0.5. Example: top and right give 9.
     */
    private void applyBorders(CellStyle cellStyle, Cell cell) {
        int borderMask = 0;

        if (cellStyle.borderTop != 0) {
            borderMask++;
        }
        if (cellStyle.borderLeft != 0) {
            borderMask += 4;
        }
        if (cellStyle.borderBottom != 0) {
            borderMask += 2;
        }
        if (cellStyle.borderRight != 0) {
            borderMask += 8;
        }
        cell.setBorder(borderMask);
        cell.setBorderColor(cellStyle.borderColor);
        cell.setBorderWidth(0.5F);
    }

    /**
     * Maps Swing alignment codes (LEFT 2, CENTER 0, RIGHT 4) to the iText constants. Any other
     * code leaves the cell's default alignment.
     */
    private void setCellAlignment(CellStyle cellStyle, Cell cell) {
        boolean wasAborted = abortFlag;
        switch (cellStyle.horizontalAlignment) {
        case 2:
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            if (!wasAborted) {
                break;
            }
        case 0:
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            if (!wasAborted) {
                break;
            }
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            break;
        case 4:
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            break;
        }
    }

    /**
     * Passes the image to iText through a temporary file written by ImageIO and loaded back by
     * URL, then scales it to 50%. The file is removed at JVM exit, and any failure only skips the
     * image.
     */
    private void addImage(Paragraph p, BufferedImage img) {
        try {
            File f = File.createTempFile(decodeString(""), decodeString(""));
            f.deleteOnExit();
            ImageIO.write(img, decodeString(""), f);
            Image i = Image.getInstance(f.toURL());
            i.scalePercent(50.0F);
            p.add(i);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Adds up iText style bits from the character attributes (bold 1, italic 2, underline 4) and
     * takes size and colour from them too. Example: bold and underline give 5.
     */
    private Font fontFromAttributes(AttributeSet as) {
        int fstyle = 0;
        if (StyleConstants.isBold(as)) {
            fstyle += 1;
        }
        if (StyleConstants.isItalic(as)) {
            fstyle += 2;
        }
        if (StyleConstants.isUnderline(as)) {
            fstyle += 4;
        }
        Font f = FontFactory.getFont(decodeString(""), StyleConstants.getFontSize(as), fstyle, StyleConstants.getForeground(as));

        return f;
    }

    /**
     * A cell without a font gets 7-point normal text. Otherwise the AWT font gives the size and
     * the bold and italic bits; no underline bit is ever set here.
     */
    private Font fontFromStyle(CellStyle cellStyle) {
        if (cellStyle.font == null) {
            return FontFactory.getFont(decodeString(""), 7.0F, 0, cellStyle.getForeground());
        }

        int flag = 0;
        if (cellStyle.font.isBold()) {
            flag++;
        }
        if (cellStyle.font.isItalic()) {
            flag += 2;
        }
        return FontFactory.getFont(decodeString(""), cellStyle.font.getSize(), flag, cellStyle.getForeground());
    }

    /**
     * Swing's alignment codes (left 0, centre 1, right 2, justified 3) have the same values as
     * iText's, so each case passes the number straight through.
     */
    private void applyAlignment(AttributeSet as, Paragraph p) {
        boolean wasAborted = abortFlag;
        switch (StyleConstants.getAlignment(as)) {
        case 0:
            p.setAlignment(0);
            if (!wasAborted) {
                break;
            }
        case 1:
            p.setAlignment(1);
            if (!wasAborted) {
                break;
            }
        case 2:
            p.setAlignment(2);
            if (!wasAborted) {
                break;
            }
        case 3:
            p.setAlignment(3);
        }
    }

    // strings are stored masked with a repeating five-value XOR key
    private static String decodeString(String value) {
        // Character i is XORed with the key value chosen by i % 5. XOR undoes itself, so applying
        // the method twice returns the input, and because every key value is below 128 only the
        // low seven bits of each character change.
        char[] charVersion = value.toCharArray();

        int length = charVersion.length;
        for (int i = 0; i < length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 86;
                break;
            case 1:
                mask = 61;
                break;
            case 2:
                mask = 121;
                break;
            case 3:
                mask = 110;
                break;
            default:
                mask = 71;
            }
            charVersion[i] = (char) (charVersion[i] ^ mask);
        }

        return new String(charVersion);
    }
}
