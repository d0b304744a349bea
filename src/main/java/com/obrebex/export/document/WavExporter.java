/*
 * Writes the project as a zip archive of several text entries plus one entry per embedded image,
 * and export runs every step in a fixed order. writeStyles sets separator before writeDocument
 * reads it. writeDocument walks each rich-text page one character at a time. As it goes, it fills
 * the images vector, the span and table style text in body, and the font declarations in fontCss.
 * writeDocument writes these before the content it has built, and writeImageList and
 * writeImageFiles then read the filled images vector. Nothing resets this state, so each instance
 * serves one export only.
 */
package com.obrebex.export.document;

import com.obrebex.engine.AppContext;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.RichTextDocument;
import com.obrebex.ui.Item;
import com.obrebex.ui.Section2;
import com.obrebex.ui.TextStyle;
import com.obrebex.ui.common.CachedTableModel;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.PrintableTable;
import com.obrebex.h.display.ChartItem;
import com.obrebex.h.display.ImageItem;
import com.obrebex.h.display.ItemPanel;
import com.obrebex.h.display.TableItem;
import com.obrebex.h.display.ViewItem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Keeps its style-tracking state in instance fields, so writeParagraph, appendStyleSpan,
 * writeTable and writeCell must all run on the same instance during a single export.
 */
public class WavExporter {
    /**
     * Static, so it is shared by every instance; writeImageFiles checks it after each image and
     * stops writing further image entries once it is set.
     */
    public static boolean cancelled;

    private AppContext project;
    private String language;
    private ResourceBundle bundle;

    /**
     * Collects style definitions for spans, tables and cells while the content is built;
     * writeDocument prints it ahead of the content.
     */
    private String body;
    /**
     * Holds the bitmaps of embedded images in the order met; an image's 1-based position is used
     * for its reference, its list line and its zip entry name.
     */
    private Vector images;
    /**
     * Counts the styled spans opened so far; it is incremented before use, so the first span gets
     * number 1.
     */
    private int paragraphCount;

    /**
     * Set at the start of writeStyles and grown with each distinct part font family there;
     * appendStyleSpan and writeCell read it afterwards.
     */
    private String separator;
    /**
     * Indexed by the style value read from each character, so that value must lie between 0 and 2;
     * index 2 is the default when a character carries no such attribute.
     */
    private final String[] alignClasses = new String[] { decodeString(""), decodeString(""), decodeString("") };
    private String fontFamily;
    private int fontSize;
    private Color foreground;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    /**
     * Style index of the paragraph currently open; -1 means none is open, so nothing is closed
     * before the next paragraph is opened.
     */
    private int lastStyleIndex;
    /**
     * One presence flag for each tracked character attribute, in this order: font family, size,
     * foreground, bold, italic, underline; appendStyleSpan writes only the attributes whose flag
     * is set.
     */
    private boolean[] styleChanged;
    /**
     * True while a styled span written by appendStyleSpan is still open in the content and must be
     * closed before a new span or paragraph begins.
     */
    private boolean spanOpen;

    /**
     * Families that already have a font declaration in fontCss; a substring test against it stops
     * a family from being declared twice.
     */
    private String fontFamilies;
    private StringBuffer fontCss;
    /**
     * Starts at -1 and writeTable increments it before use, so the first table written gets number
     * 0.
     */
    private int tableCount;

    /**
     * Sets up the tracking state with every style flag cleared, no open paragraph and no open
     * span, then reads the project file name and loads a resource bundle for the context's locale.
     */
    public WavExporter(AppContext context) {
        fontFamily = "";
        fontSize = -1;
        foreground = null;
        bold = false;
        italic = false;
        underline = false;
        lastStyleIndex = -1;
        styleChanged = new boolean[] { false, false, false, false, false, false, };
        spanOpen = false;
        fontFamilies = "";
        fontCss = new StringBuffer(1000);
        tableCount = -1;

        paragraphCount = 0;
        images = new Vector(5, 5);
        body = "";

        project = context;
        language = context.data.projectFile.getName();
        // Supplies the localized labels that writeHead and writeFooter place into the content.
        bundle = ResourceBundle.getBundle(decodeString(""), context.locale.getLocale());
    }

    /**
     * Writes the document as a zip archive to the given file.
     *
     * @param file a <code>File</code> value
     */
    public void export(File file) throws Exception {
        // Creates the target file when it is missing; FileOutputStream then truncates and
        // overwrites it.
        if (!file.exists()) {
            file.createNewFile();
        }

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)
                );
        // Each step below opens its own zip entry and flushes its writer before returning. The
        // order matters: writeStyles sets separator, and writeDocument must finish filling images
        // before writeImageList and writeImageFiles read it.
        writeHeader(out);
        writeStyles(out);
        writeDocument(out);
        writeImageList(out);
        writeSettings(out);
        writeImageFiles(out);
        // Flushing and closing the zip stream writes the central directory that makes the archive
        // readable.
        out.flush();
        out.close();
    }

    /**
     * Writes the first entry, embedding the escaped name taken from the context's event bus.
     */
    private void writeHeader(ZipOutputStream out) throws IOException {
        out.putNextEntry(new ZipEntry(decodeString("")));
        PrintWriter pw = new PrintWriter(out);
        String title = project.eventBus.name;

        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(new StringBuffer().append(decodeString("")).append(escapeXml(title)).append(decodeString("")).toString());
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));

        // The PrintWriter buffers its output, so it must be flushed before the next putNextEntry;
        // otherwise text would land in the following entry.
        pw.flush();
    }

    /**
     * Writes the styles entry: a font list built from the first three parts' families, followed by
     * fixed text with one style entry for each of those three parts.
     */
    private void writeStyles(ZipOutputStream out) throws IOException {
        out.putNextEntry(new ZipEntry(decodeString("")));

        PrintWriter pw = new PrintWriter(out);

        // Resets separator here so it collects only this export's part families; it must be set
        // before writeDocument runs.
        separator = decodeString("");

        String fontList = decodeString("");

        // Assumes parts has at least three entries. Each family is added once, the first time it
        // is not found in separator.
        for (int i = 0; i < 3; i++) {
            // The check is a substring test, so a family whose name occurs inside one already
            // listed counts as present and is skipped.
            if (separator.indexOf(project.data.projectFile.parts[i].fontFamily) == -1) {
                separator = new StringBuffer().append(separator).append(project.data.projectFile.parts[i].fontFamily).append("").toString();
                fontList = new StringBuffer().append(fontList).append(decodeString(""))
                        .append(project.data.projectFile.parts[i].fontFamily).append(decodeString(""))
                        .append(project.data.projectFile.parts[i].fontFamily).append(decodeString("")).toString();
            }
        }

        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(fontList);
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        // Parts 0, 1 and 2 each get one style entry, written between fixed lines in the same order
        // as the font loop above.
        writeStyleEntry(pw, project.data.projectFile.parts[0]);
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        writeStyleEntry(pw, project.data.projectFile.parts[1]);
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        writeStyleEntry(pw, project.data.projectFile.parts[2]);
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        // Flushed so the styles text is complete before writeDocument opens the next entry.
        pw.flush();
    }

    /**
     * Writes a single style line from a TextStyle: family, size, the colour as #rrggbb via toHex,
     * and one of two fixed values for each of bold, italic and underline.
     */
    private void writeStyleEntry(PrintWriter pw, TextStyle style) {
        pw.print(new StringBuffer().append(decodeString("")).append(style.fontFamily).append(decodeString("")).append(style.fontSize).append(decodeString("")).append(toHex(style.color)).append(decodeString("")).append(style.bold ? decodeString("") : decodeString("")).append(decodeString("")).append(style.italic ? decodeString("") : decodeString("")).append(decodeString("")).append(style.underline ? decodeString("") : decodeString(""))
                .append(decodeString("")).toString());
    }

    /**
     * Builds the whole content in memory before writing anything. Walking the pages fills fontCss
     * and body, and both must appear in the entry ahead of the content that refers to them.
     */
    private void writeDocument(ZipOutputStream out) throws Exception {
        ZipEntry entrydoc = new ZipEntry(decodeString(""));
        out.putNextEntry(entrydoc);
        PrintWriter pw = new PrintWriter(out);

        // Sized large up front because it holds all page text, tables and image references of the
        // project.
        StringBuffer head = new StringBuffer(2000000);

        // The head block and the footer block come before the sections, so they lead the content.
        writeHead(head);
        writeFooter(head);

        // Starts at node 1, so node 0 is never written; each later node becomes one section
        // through writeParagraph.
        for (int i = 1; i < project.data.projectFile.getNodeCount(); i++) {
            Section2 section = project.data.projectFile.getNode(i);
            writeParagraph(head, section);
        }

        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        // Font declarations gathered by appendStyleSpan and writeCell during the walk above; they
        // are complete only because the content was built first.
        pw.println(fontCss.toString());
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));

        // Span, table and cell style definitions collected during the walk, together with the
        // paragraph styles that writeHead added.
        pw.println(body);

        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        // The document content built above, placed after all the style definitions.
        pw.println(head.toString());
        pw.println(decodeString(""));
        pw.println(decodeString(""));

        pw.flush();
    }

    /**
     * Adds fixed paragraph style text to body, then appends localized labels, the project settings
     * (title, and author followed by notes) and a range line to the content.
     */
    private void writeHead(StringBuffer head) {
        StringBuffer buffer = new StringBuffer(200);
        buffer.append(decodeString(""));
        buffer.append(decodeString(""));
        buffer.append(decodeString(""));
        buffer.append(decodeString(""));
        buffer.append(decodeString(""));
        buffer.append(decodeString(""));
        buffer.append(decodeString(""));
        buffer.append(decodeString(""));
        buffer.append(decodeString(""));
        // Appends to body rather than replacing it, so text added earlier is kept.
        body = new StringBuffer().append(body).append(buffer.toString()).toString();

        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(bundle.getString(decodeString("")))).append(decodeString("")).toString());
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(bundle.getString(decodeString("")))).append(decodeString("")).toString());
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(bundle.getString(decodeString("")))).append(decodeString("")).toString());
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(bundle.getString(decodeString("")))).append(decodeString("")).toString());
        head.append(decodeString(""));
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(project.data.getSettings().getTitle())).append(decodeString("")).toString());
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(project.data.getSettings().getAuthor())).append(" ").append(escapeXml(project.data.getSettings().getNotes())).append(decodeString("")).toString());
        head.append(decodeString(""));
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(bundle.getString(decodeString(""))))
                .append(decodeString("")).toString());
        // Needs at least one element: the line joins the first and last entries with fixed text,
        // and an empty array would throw ArrayIndexOutOfBoundsException.
        String[] authors = project.data.tempo.shortTitles;
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(new StringBuffer().append(authors[0]).append(decodeString("")).append(authors[authors.length - 1]).toString())).append(decodeString("")).toString());
    }

    /**
     * Appends fixed footer content to the buffer, with one localized label taken from the bundle.
     */
    private void writeFooter(StringBuffer head) {
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(new StringBuffer().append(decodeString(""))
                .append(escapeXml(bundle.getString(decodeString("")))).append(decodeString("")).toString());
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));
    }

    /**
     * Writes one section: an opening chosen by enabled, a title line made from the 1-based index
     * and the label, then every child page converted character by character into paragraphs,
     * styled spans, image references and tables.
     */
    private void writeParagraph(StringBuffer head, Section2 p) throws Exception {
        if (p.enabled) {
            head.append(decodeString(""));
        } else {
            head.append(decodeString(""));
        }
        // Shows the index counted from 1, so a node with index 0 appears as 1; the label is
        // escaped together with it.
        head.append(new StringBuffer().append(escapeXml(new StringBuffer().append((p.getIndex2() + 1)).append(decodeString("")).append(p.getLabel()).toString())).append("\n").toString());
        head.append(decodeString(""));

        int numberOfchilds = p.childCount();
        for (int childindex = 0; childindex < numberOfchilds; childindex++) {
            Item child = p.getChild(childindex);
            // Looks up the child's page by the project file name; doc must not be null, because
            // its length is read next.
            RichTextDocument doc = child.getPage(project.data.projectFile.getName());
            // Clears the paragraph and style tracking for each child, so its first character
            // always opens a new paragraph and any styled span starts from clear flags.
            lastStyleIndex = -1;
            reset();

            int len = doc.getLength();
            for (int i = 0; i < len; i++) {
                String rawchar = doc.getText(i, 1);
                AttributeSet cAttr = doc.getCharacterElement(i).getAttributes();
                // Uses the paragraph that follows the character unless it is the last one. At a
                // newline, the paragraph opened next therefore takes the alignment of the text
                // after the break.
                AttributeSet pAttr = doc.getParagraphElement(
                        (i + 1) < len ? i + 1 : i).getAttributes();

                // A missing attribute falls back to index 2; a value that is present must be an
                // Integer between 0 and 2, because it indexes alignClasses.
                Object styleAttr = cAttr.getAttribute("");
                int align;
                if (styleAttr == null) {
                    align = 2;
                } else {
                    align = ((Integer) styleAttr).intValue();
                }

                // A change of style index closes any open span and any open paragraph, then opens
                // a new paragraph whose form depends on its alignment.
                if (align != lastStyleIndex) {
                    // reset clears the flags here so that the style checks below open a fresh span
                    // for the new paragraph.
                    if (spanOpen) {
                        head.append(decodeString(""));
                        spanOpen = false;
                        reset();
                    }

                    if (lastStyleIndex != -1) {
                        head.append(decodeString(""));
                    }

                    // At the start of every child after the first in a visible section, a separate
                    // set of openings is used, again chosen by enabled.
                    if (i == 0 && childindex != 0 && p.visible) {
                        if (p.enabled) {
                            // Alignment values 0 to 3 each get an opening; any other value writes
                            // no opening.
                            switch (StyleConstants.getAlignment(pAttr)) {
                            case 1: //StyleConstants.ALIGN_CENTER:
                                head.append(new StringBuffer().append(decodeString(""))
                                        .append(alignClasses[align])
                                        .append(decodeString(""))
                                        .append(align + 1).append(decodeString("")).toString());
                                break;
                            case 2: //StyleConstants.ALIGN_RIGHT:
                                head.append(new StringBuffer().append(decodeString(""))
                                        .append(alignClasses[align])
                                        .append(decodeString(""))
                                        .append(align + 1).append(decodeString("")).toString());
                                break;
                            case 3: //StyleConstants.ALIGN_JUSTIFIED:
                                head.append(new StringBuffer().append(decodeString(""))
                                        .append(alignClasses[align])
                                        .append(decodeString(""))
                                        .append(align + 1).append(decodeString("")).toString());
                                break;
                            case 0: //StyleConstants.ALIGN_LEFT:
                                head.append(new StringBuffer().append(decodeString(""))
                                        .append(alignClasses[align])
                                        .append(decodeString(""))
                                        .append(align + 1).append(decodeString("")).toString());
                                break;
                            }
                        } else {
                            switch (StyleConstants.getAlignment(pAttr)) {
                            case 1: //StyleConstants.ALIGN_CENTER:
                                head.append(new StringBuffer().append(decodeString(""))
                                        .append(alignClasses[align])
                                        .append(decodeString(""))
                                        .append(align + 1).append(decodeString("")).toString());
                                break;
                            case 2: //StyleConstants.ALIGN_RIGHT:
                                head.append(new StringBuffer().append(decodeString(""))
                                        .append(alignClasses[align])
                                        .append(decodeString(""))
                                        .append(align + 1).append(decodeString("")).toString());
                                break;
                            case 3: //StyleConstants.ALIGN_JUSTIFIED:
                                head.append(new StringBuffer().append(decodeString(""))
                                        .append(alignClasses[align])
                                        .append(decodeString(""))
                                        .append(align + 1).append(decodeString("")).toString());
                                break;
                            case 0: //StyleConstants.ALIGN_LEFT:
                                head.append(new StringBuffer().append(decodeString(""))
                                        .append(alignClasses[align])
                                        .append(decodeString(""))
                                        .append(align + 1).append(decodeString("")).toString());
                                break;
                            }
                        }
                    } else {
                        // The usual opening for a new paragraph. Each case writes the class from
                        // alignClasses and the index plus one, so style index 2 is written as 3.
                        switch (StyleConstants.getAlignment(pAttr)) {
                        case 1: //StyleConstants.ALIGN_CENTER:
                            head.append(new StringBuffer().append(decodeString(""))
                                    .append(alignClasses[align]).append(decodeString(""))
                                    .append(align + 1).append(decodeString("")).toString());
                            break;
                        case 2: //StyleConstants.ALIGN_RIGHT:
                            head.append(new StringBuffer().append(decodeString(""))
                                    .append(alignClasses[align]).append(decodeString(""))
                                    .append(align + 1).append(decodeString("")).toString());
                            break;
                        case 3: //StyleConstants.ALIGN_JUSTIFIED:
                            head.append(new StringBuffer().append(decodeString(""))
                                    .append(alignClasses[align]).append(decodeString(""))
                                    .append(align + 1).append(decodeString("")).toString());
                            break;
                        case 0: //StyleConstants.ALIGN_LEFT:
                            head.append(new StringBuffer().append(decodeString(""))
                                    .append(alignClasses[align]).append(decodeString(""))
                                    .append(align + 1).append(decodeString("")).toString());
                            break;
                        }
                    }

                    // Stored before the newline test below, so the newline branch can index
                    // alignClasses with this value.
                    lastStyleIndex = align;

                    // A newline that starts a new paragraph is dropped, so it does not open a
                    // second, empty paragraph in the newline branch further down.
                    if (rawchar.equals("\n")) {
                        rawchar = "";
                    }
                }

                // Each of the six checks below sets this when the attribute appears, disappears,
                // or keeps its presence but changes its value; any one of these starts a new span.
                boolean styleChanged2 = false;
                // Toggling the flag records whether the current span carries the attribute. The
                // stored value is refreshed at the same time, so appendStyleSpan writes the value
                // of this character.
                if (cAttr.containsAttribute(decodeString(""), "") != styleChanged[0]) {
                    styleChanged2 = true;
                    styleChanged[0] = !styleChanged[0];
                    fontFamily = StyleConstants.getFontFamily(cAttr);
                } else {
                    // While the attribute is present, a different family on this character also
                    // forces a new span.
                    if (styleChanged[0]) {
                        // check if the current char has the same fontFamily
                        if (!fontFamily.equals(StyleConstants.getFontFamily(
                                cAttr))) {
                            styleChanged2 = true;
                            fontFamily = StyleConstants.getFontFamily(cAttr);
                        }
                    }
                }

                // The same presence-and-value check as above, applied to font size.
                if (cAttr.containsAttribute(decodeString(""), "") != styleChanged[1]) {
                    styleChanged2 = true;
                    styleChanged[1] = !styleChanged[1];
                    fontSize = StyleConstants.getFontSize(cAttr);
                } else {
                    if (styleChanged[1]) {
                        // check if the current char has the same fontSize
                        if (fontSize != StyleConstants.getFontSize(cAttr)) {
                            styleChanged2 = true;
                            fontSize = StyleConstants.getFontSize(cAttr);
                        }
                    }
                }

                // The same check applied to foreground colour; the comparison uses Color.equals on
                // the stored value.
                if (cAttr.containsAttribute(decodeString(""), "") != styleChanged[2]) {
                    styleChanged2 = true;
                    styleChanged[2] = !styleChanged[2];
                    foreground = StyleConstants.getForeground(cAttr);
                } else {
                    if (styleChanged[2]) {
                        if (!foreground.equals(StyleConstants.getForeground(
                                cAttr))) {
                            styleChanged2 = true;
                            foreground = StyleConstants.getForeground(cAttr);
                        }
                    }
                }

                // The same check applied to bold; because the value is a boolean, a change in
                // presence and a change in value are tracked separately.
                if (cAttr.containsAttribute(decodeString(""), "") != styleChanged[3]) {
                    styleChanged2 = true;
                    styleChanged[3] = !styleChanged[3];
                    bold = StyleConstants.isBold(cAttr);
                } else {
                    if (styleChanged[3]) {
                        if (bold != StyleConstants.isBold(cAttr)) {
                            styleChanged2 = true;
                            bold = StyleConstants.isBold(cAttr);
                        }
                    }
                }

                // The same check applied to italic.
                if (cAttr.containsAttribute(decodeString(""), "") != styleChanged[4]) {
                    styleChanged2 = true;
                    styleChanged[4] = !styleChanged[4];
                    italic = StyleConstants.isItalic(cAttr);
                } else {
                    if (styleChanged[4]) {
                        if (italic != StyleConstants.isItalic(cAttr)) {
                            styleChanged2 = true;
                            italic = StyleConstants.isItalic(cAttr);
                        }
                    }
                }

                // The same check applied to underline.
                if (cAttr.containsAttribute(decodeString(""), "") != styleChanged[5]) {
                    styleChanged2 = true;
                    styleChanged[5] = !styleChanged[5];
                    underline = StyleConstants.isUnderline(cAttr);
                } else {
                    if (styleChanged[5]) {
                        if (underline != StyleConstants.isUnderline(cAttr)) {
                            styleChanged2 = true;
                            underline = StyleConstants.isUnderline(cAttr);
                        }
                    }
                }

                // appendStyleSpan closes any open span and opens a new one only when at least one
                // flag is still set.
                if (styleChanged2) {
                    appendStyleSpan(head);
                }

                // A character that holds a component is treated as an embedded item; the component
                // is cast to ItemPanel to reach its ViewItem.
                if (StyleConstants.getComponent(cAttr) != null) {
                    try {
                        ViewItem item = ((ItemPanel) StyleConstants.getComponent(
                                cAttr)).getItem();

                        // An image replaces its placeholder character: the character itself is
                        // never written, and continue skips the text handling below.
                        if ((item instanceof ImageItem)) {
                            ImageItem image = (ImageItem) item;
                            BufferedImage buffimage = image.getImage();

                            // embedded items replace the character at this position
                            if (buffimage == null) {
                                // With no bitmap, the placeholder character is skipped and nothing
                                // is written for it.
                                continue;
                            }

                            // Preferred sizes win when positive. For example, a preferred width of
                            // 0 with a 640-pixel bitmap gives a width of 640.
                            int width = image.getPreferredWidth() > 0
                                    ? image.getPreferredWidth()
                                    : buffimage.getWidth();
                            int height = image.getPreferredHeight() > 0
                                    ? image.getPreferredHeight()
                                    : buffimage.getHeight();

                            // Added before the reference is built, so images.size() is this
                            // image's 1-based number; writeImageList and writeImageFiles use the
                            // same i + 1 numbering.
                            images.add(buffimage);

                            // Adds a style definition for the image frame to body, keyed by the
                            // image number.
                            body = new StringBuffer().append(body).append(decodeString(""))
                                    .append(images.size()).append(decodeString(""))
                                    .append(decodeString(""))
                                    .append(decodeString("")).toString();
                            // Writes the image reference into the content using its number, width
                            // and height.
                            head.append(new StringBuffer().append(decodeString(""))
                                    .append(images.size()).append(decodeString(""))
                                    .append(images.size())
                                    .append(decodeString(""))
                                    .append(width).append(decodeString(""))
                                    .append(height)
                                    .append(decodeString(""))
                                    .append(images.size())
                                    .append(decodeString("")).toString());
                            continue;
                        }

                        // Tables are written by writeTable: their structure goes into the content
                        // and their styles into a local buffer, which is then appended to body.
                        if ((item instanceof TableItem)) {
                            StringBuffer bodyBuffer = new StringBuffer(10000);

                            head.append(decodeString(""));
                            writeTable((PrintableTable) item.getComponent(),
                                    head, bodyBuffer);
                            // Clearing the paragraph state makes the next character open a new
                            // paragraph after the table.
                            lastStyleIndex = -1;

                            body = new StringBuffer().append(body).append(bodyBuffer.toString()).toString();
                            continue;
                        }

                        // Chart items match no branch that writes anything, so control falls
                        // through to the text handling below.
                        if ((item instanceof ChartItem)) {
                            // charts are not exported
                        }
                    } catch (Exception e) {
                        // A failure in an embedded item is printed, and the character at that
                        // position is skipped.
                        System.out.println(e);
                        e.printStackTrace();
                        continue;
                    }
                }

                // A newline closes any open span and paragraph, then opens the next paragraph. Its
                // alignment comes from pAttr, which looked at the character after the newline.
                if (rawchar.equals("\n")) {
                    if (spanOpen) {
                        spanOpen = false;
                        head.append(decodeString(""));
                        reset();
                    }

                    if (lastStyleIndex != -1) {
                        head.append(decodeString(""));
                    }

                    // lastStyleIndex equals align at this point, because the change block above
                    // sets it on every style change.
                    switch (StyleConstants.getAlignment(pAttr)) {
                    case 1: //StyleConstants.ALIGN_CENTER:
                        head.append(new StringBuffer().append(decodeString(""))
                                .append(alignClasses[lastStyleIndex]).append(decodeString(""))
                                .append(align + 1).append(decodeString("")).toString());
                        break;
                    case 2: //StyleConstants.ALIGN_RIGHT:
                        head.append(new StringBuffer().append(decodeString(""))
                                .append(alignClasses[lastStyleIndex]).append(decodeString(""))
                                .append(align + 1).append(decodeString("")).toString());
                        break;
                    case 3: //StyleConstants.ALIGN_JUSTIFIED:
                        head.append(new StringBuffer().append(decodeString(""))
                                .append(alignClasses[lastStyleIndex]).append(decodeString(""))
                                .append(align + 1).append(decodeString("")).toString());
                        break;
                    case 0: //StyleConstants.ALIGN_LEFT:
                        head.append(new StringBuffer().append(decodeString(""))
                                .append(alignClasses[lastStyleIndex]).append(decodeString(""))
                                .append(align + 1).append(decodeString("")).toString());
                        break;
                    }
                } else if (rawchar.equals(" ")) {
                    // spaces are written with a fixed replacement
                    head.append(decodeString(""));
                } else {
                    // Other characters are escaped one at a time, so markup characters and
                    // characters outside the printable ASCII range are written as references.
                    head.append(escapeXml(rawchar));
                }
            }

            // Closes a span left open at the end of the page, so spans never cross from one child
            // into the next.
            if (spanOpen) {
                spanOpen = false;
                head.append(decodeString(""));
            }

            // Closes the page's last paragraph and writes a trailing paragraph with the default
            // class at index 2.
            head.append(decodeString(""));
            head.append(new StringBuffer().append(decodeString(""))
                    .append(alignClasses[2]).append(decodeString("")).toString());
        }
    }

    /**
     * Closes any open span, then opens a new one when any flag is set. It writes a numbered span
     * reference into the content and a matching style definition, holding only the flagged
     * attributes, into body.
     */
    private void appendStyleSpan(StringBuffer head) {
        // The open span is closed even when no new one follows, so text with no tracked attributes
        // stays outside any span.
        if (spanOpen) {
            spanOpen = false;
            head.append(decodeString(""));
        }

        boolean styleChanged2 = false;

        // When no attribute is present, nothing is opened and the text continues unstyled.
        for (int i = 0; i < styleChanged.length; i++) {
            if (styleChanged[i]) {
                styleChanged2 = true;
            }
        }

        // nothing to do here
        if (!styleChanged2) {
            return;
        }

        // there are real style changes, so open a new styled span
        paragraphCount++;
        // The span number goes into both the content reference and the style definition, so the
        // two stay paired.
        spanOpen = true;
        head.append(new StringBuffer().append(decodeString("")).append(paragraphCount).append(decodeString("")).toString());
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(new StringBuffer().append(decodeString(""))
                .append(paragraphCount).append(decodeString("")).toString());

        // A family not yet in fontFamilies also gets a single font declaration in fontCss.
        if (styleChanged[0]) {
            buffer.append(new StringBuffer().append(decodeString("")).append(fontFamily)
                    .append(decodeString("")).toString());

            if (fontFamilies.indexOf(fontFamily) == -1) {
                fontFamilies = new StringBuffer().append(fontFamilies).append((!separator.equals("") ? "" : "")).append(fontFamily).toString();
                fontCss.append(new StringBuffer().append(decodeString(""))
                        .append(fontFamily)
                        .append(decodeString(""))
                        .append(fontFamily)
                        .append(decodeString("")).toString());
            }
        }

        if (styleChanged[1]) {
            buffer.append(new StringBuffer().append(decodeString(""))
                    .append(fontSize).append(decodeString("")).toString());
        }

        if (styleChanged[2]) {
            buffer.append(new StringBuffer().append(decodeString("")).append(toHex(foreground))
                    .append(decodeString("")).toString());
        }

        if (styleChanged[3]) {
            buffer.append(new StringBuffer().append(decodeString(""))
                    .append(bold ? decodeString("") : decodeString("")).append(decodeString("")).toString());
        }

        if (styleChanged[4]) {
            buffer.append(new StringBuffer().append(decodeString(""))
                    .append(italic ? decodeString("") : decodeString("")).append(decodeString("")).toString());
        }

        if (styleChanged[5]) {
            buffer.append(new StringBuffer().append(decodeString(""))
                    .append(underline ? decodeString("") : decodeString(""))
                    .append(decodeString("")).toString());
        }

        buffer.append(decodeString(""));
        // Each span definition ends with a newline in body.
        body = new StringBuffer().append(body).append(buffer.toString()).append("\n").toString();
    }

    /**
     * Writes one table from its print model. Structure and cell text go into head, and the table,
     * column and cell styles go into body2. Nothing is written when the model is not a
     * CellStyleSource.
     */
    private void writeTable(PrintableTable ttable, StringBuffer head,
            StringBuffer body2) {
        CachedTableModel tmodel = ttable.createPrintModel();
        if (!(tmodel instanceof CellStyleSource)) {
            return;
        }

        // Incremented only when the table is actually written, so table numbers stay consecutive
        // among written tables.
        tableCount++;

        int rowCount = tmodel.getRowCount();
        int columnCount = tmodel.getColumnCount();
        int[] colWidths = tmodel.getColumnIndices();
        // Picks one of two fixed widths from the model's getRowCount2; the column widths below are
        // shares of it.
        double tableWidth = (tmodel.getRowCount2() == 1 ? 29.7d : 21d);

        // Sums the column weights; each column's width is then tableWidth * weight / total. For
        // example, weights {100, 300} with a width of 21 give 5.25 and 15.75.
        double total = 0.0;
        for (int i = 0; i < colWidths.length; i++) {
            total += (double) colWidths[i];
        }

        // table style
        body2.append(new StringBuffer().append(decodeString(""))
                .append(tableCount).append(decodeString("")).toString());

        // Table body width
        body2.append(new StringBuffer().append(decodeString(""))
                .append(tableWidth).append(decodeString(""))
                .toString());
        body2.append(decodeString(""));

        // open table
        head.append(new StringBuffer().append(decodeString(""))
                .append(tableCount).append(decodeString(""))
                .append(tableCount).append(decodeString("")).toString());

        // Reads colWidths[col] for every column, so getColumnIndices must return at least
        // columnCount entries.
        for (int col = 0; col < columnCount; col++) {
            head.append(new StringBuffer().append(decodeString(""))
                    .append(tableCount).append(decodeString("")).append(col).append(decodeString("")).toString());
            body2.append(new StringBuffer().append(decodeString(""))
                    .append(tableCount).append(decodeString("")).append(col).append(decodeString("")).toString());
            body2.append(new StringBuffer().append(decodeString(""))
                    .append(tableWidth * colWidths[col]
                            / total).append(decodeString("")).toString());
            body2.append(decodeString(""));
        }

        // Writes one content row per model row; each cell gets a style label built from the table,
        // row and column numbers.
        for (int row = 0; row < rowCount; row++) {
            head.append(decodeString(""));

            for (int col = 0; col < columnCount; col++) {
                // Cell values are cast to String, so a model value of any other type throws
                // ClassCastException here.
                String rawChar = (String) tmodel.getValueAt(row, col);
                CellStyle cell = tmodel.getCellStyle(row, col);

                // A null value becomes empty text, a null style becomes a default CellStyle, and a
                // null font becomes Fonts.tinyFont. The font is stored into the style object
                // returned by the model.
                if (rawChar == null) {
                    rawChar = "";
                }

                if (cell == null) {
                    cell = new CellStyle();
                }

                if (cell.font == null) {
                    cell.font = Fonts.tinyFont;
                }

                String attributesLabel = new StringBuffer().append(tableCount).append("").append(row).append("").append(col).toString();
                // A cell that is not merged is written with its own style and escaped text.
                if (!cell.spans) {
                    writeCell(body2, attributesLabel, cell);
                    head.append(new StringBuffer().append(decodeString(""))
                            .append(attributesLabel).append(decodeString("")).toString());
                    head.append(new StringBuffer().append(decodeString("")).append(attributesLabel).append(decodeString("")).append(escapeAttribute(rawChar))
                            .append(decodeString("")).toString());
                    head.append(decodeString(""));
                } else if (cell.spanStart == col) {
                    // merged cells are written once, at their first column
                    writeCell(body2, attributesLabel, cell);
                    head.append(new StringBuffer().append(decodeString(""))
                            .append(attributesLabel)
                            .append(decodeString(""))
                            .append(cell.spanCount == -1 ? columnCount : cell.spanCount).append(decodeString("")).toString());
                    head.append(new StringBuffer().append(decodeString("")).append(attributesLabel).append(decodeString("")).append(escapeAttribute(rawChar))
                            .append(decodeString("")).toString());
                    head.append(decodeString(""));
                } else {
                    // Covered cells of a merged range write only a placeholder; their text and
                    // style are not used.
                    head.append(decodeString(""));
                }
            }

            head.append(decodeString(""));
        }

        // close table
        head.append(decodeString(""));
    }

    /**
     * Writes the style for one cell into the given buffer: background, four borders sharing one
     * border colour, the cell font's family, size, colour, bold and italic, and centre or right
     * alignment when set.
     */
    private void writeCell(StringBuffer head, String attributesLabel,
            CellStyle cell) {
        head.append(new StringBuffer().append(decodeString(""))
                .append(attributesLabel)
                .append(decodeString("")).toString());
        // Every colour goes through toHex, so the background and border colours must be non-null.
        head.append(new StringBuffer().append(decodeString(""))
                .append(toHex(cell.getBackground())).append(decodeString(""))
                .append(decodeString("")).append(cell.borderLeft)
                .append(decodeString("")).append(toHex(cell.borderColor)).append(decodeString(""))
                .append(decodeString("")).append(cell.borderRight)
                .append(decodeString("")).append(toHex(cell.borderColor)).append(decodeString(""))
                .append(decodeString("")).append(cell.borderTop)
                .append(decodeString("")).append(toHex(cell.borderColor)).append(decodeString(""))
                .append(decodeString("")).append(cell.borderBottom)
                .append(decodeString("")).append(toHex(cell.borderColor)).append(decodeString(""))
                .toString());
        head.append(decodeString(""));
        head.append(decodeString(""));
        head.append(decodeString(""));

        // Declares a cell's font family in fontCss the first time it is seen, using the same check
        // as appendStyleSpan.
        if (fontFamilies.indexOf(cell.font.getFamily()) == -1) {
            fontFamilies = new StringBuffer().append(fontFamilies).append((!separator.equals("") ? "" : "")).append(cell.font.getFamily()).toString();

            fontCss.append(new StringBuffer().append(decodeString(""))
                    .append(cell.font.getFamily())
                    .append(decodeString(""))
                    .append(cell.font.getFamily())
                    .append(decodeString("")).toString());
        }

        head.append(new StringBuffer().append(decodeString(""))
                .append(attributesLabel)
                .append(decodeString("")).toString());

        head.append(new StringBuffer().append(decodeString(""))
                .append(cell.font.getFamily())
                .append(decodeString("")).toString());
        head.append(new StringBuffer().append(decodeString(""))
                .append(cell.font.getSize())
                .append(decodeString("")).toString());
        head.append(new StringBuffer().append(decodeString("")).append(toHex(cell.getForeground()))
                .append(decodeString("")).toString());
        head.append(new StringBuffer().append(decodeString(""))
                .append(cell.font.isBold() ? decodeString("") : decodeString(""))
                .append(decodeString("")).toString());
        head.append(new StringBuffer().append(decodeString(""))
                .append(cell.font.isItalic() ? decodeString("") : decodeString(""))
                .append(decodeString("")).toString());

        // Extra alignment text is written only for JLabel.CENTER and JLabel.RIGHT; any other value
        // keeps the default.
        if (cell.horizontalAlignment == JLabel.CENTER) {
            head.append(decodeString(""));
        }

        if (cell.horizontalAlignment == JLabel.RIGHT) {
            head.append(decodeString(""));
        }

        head.append(decodeString(""));
    }

    /**
     * Writes the entry that lists the archive contents. When there are images, a heading is
     * followed by one line per image numbered from 1, matching the entry names in writeImageFiles.
     */
    private void writeImageList(ZipOutputStream out) throws IOException {
        ZipEntry entrydoc = new ZipEntry(decodeString(""));
        out.putNextEntry(entrydoc);
        PrintWriter pw = new PrintWriter(out);

        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));

        // With no images, the heading and the image lines are left out.
        if (images.size() != 0) {
            pw.println(decodeString(""));

            for (int i = 0; i < images.size(); i++) {
                pw.println(
                        new StringBuffer().append(decodeString(""))
                                .append(i + 1).append(decodeString("")).toString());
            }
        }

        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.flush();
    }

    /**
     * Writes three fixed-text entries one after another. Each one gets a new PrintWriter that is
     * flushed before the next putNextEntry, so its text stays in its own entry.
     */
    private void writeSettings(ZipOutputStream out) throws IOException {
        ZipEntry entrydoc = new ZipEntry(decodeString(""));
        out.putNextEntry(entrydoc);
        PrintWriter pw = new PrintWriter(out);

        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));

        pw.flush();

        // Starts the second entry only after the first writer's flush above.
        entrydoc = new ZipEntry(decodeString(""));
        out.putNextEntry(entrydoc);
        pw = new PrintWriter(out);
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));

        pw.flush();

        // The third entry mixes fixed lines with empty lines.
        entrydoc = new ZipEntry(decodeString(""));
        out.putNextEntry(entrydoc);
        pw = new PrintWriter(out);

        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println("");
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println("");
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println("");
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));
        pw.println(decodeString(""));

        pw.flush();
    }

    /**
     * Writes each collected image as its own entry, named from its 1-based number so it matches
     * the references in the content and the lines in the list entry.
     */
    private void writeImageFiles(ZipOutputStream out) {
        for (int i = 0; i < images.size(); i++) {
            try {
                ZipEntry entrydoc = new ZipEntry(new StringBuffer().append(decodeString(""))
                        .append(i + 1).append(decodeString("")).toString());
                out.putNextEntry(entrydoc);
                // ImageIO writes straight into the current zip entry. A failure is printed and the
                // loop goes on with the next image.
                ImageIO.write((BufferedImage) images.elementAt(i),
                        decodeString(""), out);
            } catch (Exception e) {
                System.err.println(e);
                e.printStackTrace(System.err);
            }
            // Checked after each image has been written, so setting the flag stops the export
            // between images.
            if (cancelled) {
                break;
            }
        }
    }

    /**
     * Escapes text for the content. Newline and carriage return pass through, the five markup
     * characters are replaced with fixed text, and other characters outside 0x20 to 0x7E are
     * written as a fixed prefix followed by the hex code and a semicolon.
     */
    private static String escapeXml(String s) {
        final StringBuffer sb = new StringBuffer(s.length() + 10);
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
            case '\n':
            case '\r':
                sb.append(c);
                break;
            case '<':
                sb.append(decodeString(""));
                break;
            case '>':
                sb.append(decodeString(""));
                break;
            case '&':
                sb.append(decodeString(""));
                break;
            case '"':
                sb.append(decodeString(""));
                break;
            case '\'':
                sb.append(decodeString(""));
                break;
            default:
                // check the 7 bit ascii range only
                if ((c < 0x20) || (c > 0x7e)) {
                    // everything else (control sequences and utf-8 chars) are encoded
                    sb.append(decodeString(""));
                    // The code is written in lowercase hex without padding. For example, 'é'
                    // (0xE9) becomes the prefix followed by "e9;", and a tab becomes the prefix
                    // followed by "9;".
                    sb.append(Integer.toString(c, 16));
                    sb.append(';');
                } else {
                    sb.append(c);
                }
                break;
            }
        }

        s = sb.toString();

        return s;
    }

    /**
     * Does the same as escapeXml but also replaces spaces; it is used for table cell text, where
     * spaces are written with a fixed replacement.
     */
    private static String escapeAttribute(String s) {
        final StringBuffer sb = new StringBuffer(s.length() + 10);
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
            case '\n':
            case '\r':
                sb.append(c);
                break;
            case ' ':
                sb.append(decodeString(""));
                break;
            case '<':
                sb.append(decodeString(""));
                break;
            case '>':
                sb.append(decodeString(""));
                break;
            case '&':
                sb.append(decodeString(""));
                break;
            case '"':
                sb.append(decodeString(""));
                break;
            case '\'':
                sb.append(decodeString(""));
                break;
            default:
                // check the 7 bit ascii range only
                if ((c < 0x20) || (c > 0x7e)) {
                    // everything else (control sequences and utf-8 chars) are encoded
                    sb.append(decodeString(""));
                    sb.append(Integer.toString(c, 16));
                    sb.append(';');
                } else {
                    sb.append(c);
                }
                break;
            }
        }

        s = sb.toString();

        return s;
    }

    /**
     * Clears all six presence flags, so the next character showing any attribute counts as a
     * change and opens a new span.
     */
    private void reset() {
        // clear the style flags
        for (int i = 0; i < 6; i++) {
            styleChanged[i] = false;
        }
    }

    /**
     * Formats a colour as # followed by two lowercase hex digits each for red, green and blue. For
     * example, Color(10, 200, 255) gives "#0ac8ff". The colour must be non-null.
     */
    private static String toHex(Color c) {
        StringBuffer hex = new StringBuffer(7);
        hex.append('#');

        // Components below 16 get a leading zero so that each one takes exactly two digits.
        int r = c.getRed();

        if (r < 16) {
            hex.append('0');
        }

        hex.append(Integer.toString(r, 16));

        int g = c.getGreen();

        if (g < 16) {
            hex.append('0');
        }

        hex.append(Integer.toString(g, 16));

        int b = c.getBlue();

        if (b < 16) {
            hex.append('0');
        }

        hex.append(Integer.toString(b, 16));

        return hex.toString();
    }

    /**
     * Maps a string character by character: each character is XORed with one of five fixed values,
     * chosen by its position modulo 5. An empty string is returned unchanged.
     */
    private static String decodeString(String str) {
        char[] normal = str.toCharArray();
        final int normalLength = normal.length;
        if (normalLength == 0) return str;
        char[] encrypted = normal;
        char[] tmp;
        int i = 0, res, w = 0;
        do {
            // The value cycles every five characters, so positions 0 and 5 use the same value.
            res = (i % 5);
            switch (res) {
            default:
            case 4:
                w = 74;
                break;
            case 3:
                w = 66;
                break;
            case 2:
                w = 82;
                break;
            case 1:
                w = 45;
                break;
            case 0:
                w = 67;
                break;
            }
            // The result replaces the character in the array in place; toCharArray gave a new
            // array, so the argument string is not changed.
            encrypted[i] = (char) (encrypted[i] ^ w);
            res = i;
            if (normalLength == 0) {
                tmp = encrypted;
                continue;
            }
            tmp = normal;
            // Moves to the next position, and once past the end returns the mapped characters as a
            // new String.
            do {
                i++;
                if (i < normalLength) {
                    break;
                }
                return new String(encrypted);
            } while (true);
        } while (true);
    }
}
