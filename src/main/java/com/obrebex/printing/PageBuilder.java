/*
 * Splits a tall printable component into page-sized vertical slices. Both methods first size the
 * two header channels to the page's imageable width. They then work out the body height left per
 * page, minus both header heights when reserveHeaders is true. An iterator yields successive
 * vertical ranges, and each range is wrapped in a ClippedPrintable shifted up by its start offset.
 * buildTablePages walks a table with RowBlockIterator, while buildTextPages lays a text pane out
 * at page width and walks it with PageLayoutView. The returned Vector holds the slices top to
 * bottom, ready to append to a Book.
 */
package com.obrebex.printing;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.table.ProgramTableModel;

import java.awt.Insets;
import java.awt.print.PageFormat;
import java.util.Vector;

public class PageBuilder {
    public static Vector buildTablePages(final AppContext appContext, final PrintableTable printableTable, final PageFormat pageFormat, final boolean reserveHeaders) {
        // The abort flag is read once on entry, so the checks inside the loop test this snapshot
        // rather than later writes to the static field.
        final boolean abortRequested = PrintController.abortRequested;
        final Vector<ClippedPrintable> vector = new Vector<ClippedPrintable>(3, 3);
        // Headers are laid out at the page width before their heights are read below, because
        // their height depends on that width.
        appContext.data.leftChannel.updateHeader((int)pageFormat.getImageableWidth(), 100);
        appContext.data.rightChannel.updateHeader((int)pageFormat.getImageableWidth(), 100);
        int availableHeight;
        if (reserveHeaders) {
            // Example: an imageable height of 700 with header heights 20 and 15 leaves 665 per
            // page for table rows.
            availableHeight = (int)pageFormat.getImageableHeight() - (appContext.data.rightChannel.getHeaderHeight() + appContext.data.leftChannel.getHeaderHeight());
        }
        else {
            availableHeight = (int)pageFormat.getImageableHeight();
        }
        final int width = (int)pageFormat.getImageableWidth();
        // After each successful nextBlock, the iterator's blockStart and blockSize fields describe
        // the current slice.
        final RowBlockIterator iterator = new RowBlockIterator(appContext, printableTable, availableHeight);
        while (iterator.nextBlock()) {
            final int blockStart = iterator.blockStart;
            final int blockSize = iterator.blockSize;
            if (abortRequested) {
                return vector;
            }
            // The negative y offset moves the table up so the row at blockStart lands at the page
            // top. For example, blockStart 665 gives offset -665, and blockSize limits the visible
            // height.
            vector.add(new ClippedPrintable(appContext, printableTable, reserveHeaders, 0, -1 * blockStart, width, blockSize));
            if (abortRequested) {
                break;
            }
        }
        return vector;
    }
    
    public static Vector buildTextPages(final AppContext app, final PrintableTextPane view, final PageFormat pageFormat, final boolean reserveHeaders, final ProgramTableModel layoutContext, final int pageIndexOffset) {
        final boolean abortRequested = PrintController.abortRequested;
        final Vector<ClippedPrintable> vector = new Vector<ClippedPrintable>(3, 3);
        app.data.leftChannel.updateHeader((int)pageFormat.getImageableWidth(), 100);
        app.data.rightChannel.updateHeader((int)pageFormat.getImageableWidth(), 100);
        final int availableHeight = reserveHeaders ? ((int)pageFormat.getImageableHeight() - (app.data.leftChannel.getHeaderHeight() + app.data.rightChannel.getHeaderHeight())) : ((int)pageFormat.getImageableHeight());
        final int width = (int)pageFormat.getImageableWidth();
        // Setting the width with a placeholder height lets the pane wrap at page width, so the
        // preferred height read next covers the wrapped text. The pane is then resized to that
        // full height.
        view.setSize(width, 100);
        final int height = view.getPreferredScrollableViewportSize().height;
        view.setSize(width, height);
        // Zero margins keep the pane's content origin aligned with the page offsets the layout
        // view computes.
        view.setMargin(new Insets(0, 0, 0, 0));
        final PageLayoutView iterator = new PageLayoutView(app, view.getDocument().getDefaultRootElement(), view, width, height, availableHeight, pageIndexOffset, layoutContext);
        while (iterator.nextPage()) {
            final int pageOffset = iterator.pageOffset;
            final int pageHeight = iterator.pageHeight;
            if (abortRequested) {
                return vector;
            }
            // As with table pages, each slice is shifted up by its pageOffset and clipped to
            // pageHeight.
            vector.add(new ClippedPrintable(app, view, reserveHeaders, 0, -1 * pageOffset, width, pageHeight));
            if (abortRequested) {
                break;
            }
        }
        return vector;
    }
}
