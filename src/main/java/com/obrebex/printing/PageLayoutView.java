/*
 * Breaks the vertically laid-out views of a text pane's document into printed pages, with one call
 * to nextPage per page. The constructor lays out the root element at the given size and flags the
 * top-level rows that carry a marker attribute. nextPage then walks rows from currentRow, fills up
 * to pageSize pixels, and leaves pageOffset and pageHeight describing the slice to print. Rows
 * that overflow are broken between their child cells, and a tall cell holding a JTable is broken
 * between table rows through RowPaginator. As rows are placed, each row carrying a key attribute
 * reports the current page number to ProgramTableModel, which fills the page column of the
 * contents table.
 */
package com.obrebex.printing;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.View;

import com.obrebex.document.view.BlockView;
import com.obrebex.document.view.EmbeddedComponentView;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.table.ProgramTableModel;

class PageLayoutView extends BoxView {
    private AppContext sequence;
    /**
     * Index of the first top-level row not yet fully placed; each nextPage call starts from here
     * and moves it forward.
     */
    private int currentRow = 0;
    /**
     * Child index inside the row at currentRow where the next page resumes; 0 means that row
     * starts from its top.
     */
    private int cellIndex = 0;
    /**
     * Non-null only while a JTable inside the resumed cell is being split between pages; its block
     * end is added to the next page's start offset, and it is cleared once the cell or the row is
     * finished.
     */
    private RowPaginator tableSplit;
    /**
     * Top of the current page along the vertical axis; it stays -1 until nextPage first reaches
     * its page-producing branch.
     */
    public int pageOffset = -1;
    /**
     * Height of the current page's slice, pageEnd minus pageOffset, which is less than pageSize
     * when the page ends early.
     */
    public int pageHeight = -1;
    private int pageSize;
    /**
     * Cells no taller than this are moved whole to the next page instead of being split; with
     * pageSize 1000 the threshold is 200.
     */
    private int threshold;
    /**
     * Number handed to the contents table for rows placed during the next nextPage call; it is
     * incremented after each page that is produced.
     */
    public int pageNumber = -1;
    ProgramTableModel tableModel;
    JTextPane textPane;
    /**
     * One entry per top-level row: 1 when the row's element defines the marker attribute, which
     * makes the row a candidate for being pushed to the next page when it falls among the last
     * rows of a page.
     */
    private int[] blockFlags;
    private static String forbiddenChars = decrypt("");

    public PageLayoutView(AppContext sequence, Element element, JTextPane textPane, int width, int height, int pageSize, int pageNumber, ProgramTableModel tableModel) {
        // Axis 1 is View.Y_AXIS, so the element's child views stack top to bottom and getOffset(1,
        // i) gives the top of row i.
        super(element, 1);
        boolean abort = PrintController.abortRequested;
        this.sequence = sequence;
        this.textPane = textPane;
        // The pane's root view becomes the parent so child views can reach the document and host
        // container, and layout must run before getOffset or getSpan return real positions.
        this.setParent(textPane.getUI().getRootView(textPane));
        this.setSize(width, height);
        this.layout(width, height);
        this.pageSize = pageSize;
        this.threshold = pageSize / 5;
        this.pageNumber = pageNumber;
        this.tableModel = tableModel;
        this.blockFlags = new int[this.getViewCount()];
        int i = 0;

        while(i < this.blockFlags.length) {
            // The flags are read once here, so attribute changes made after construction do not
            // affect page breaking.
            if(this.getView(i).getElement().getAttributes().isDefined(decrypt(""))) {
                this.blockFlags[i] = 1;
                if(abort) {
                    this.blockFlags[i] = 0;
                }
            } else {
                this.blockFlags[i] = 0;
            }

            ++i;
            if(abort) {
                break;
            }
        }

    }

    public boolean nextPage() {
        boolean abort = PrintController.abortRequested;
        // All rows are placed, so there is no further page.
        if(this.currentRow >= this.getViewCount()) {
            return false;
        }

        // The page starts at the top of currentRow, plus the offset of the resumed cell, plus how
        // far a split table has already printed; for example, a row top of 1200, a cell offset of
        // 150 and a table block end of 300 give 1650.
        this.pageOffset = this.getOffset(1, this.currentRow);
        if(this.cellIndex != 0) {
            BlockView rowView = (BlockView)this.getView(this.currentRow);
            this.pageOffset += rowView.getChildOffset(this.cellIndex);
        }

        if(this.tableSplit != null) {
            this.pageOffset += this.tableSplit.getBlockEnd();
        }

        // Everything whose bottom lies at or above limit fits; with pageOffset 1650 and pageSize
        // 1000 the limit is 2650.
        int limit = this.pageOffset + this.pageSize;
        int pageEnd = this.pageOffset;
        // Becomes 1 once the first row of this page is placed; until then a break-before row
        // cannot end the page, which keeps a page from ending empty.
        int started = 0;
        Rectangle rowBounds = new Rectangle();
        int row = this.currentRow;
        int left;
        int right;

        pages:
        while(true) {
            int check;
            lookBack:
            {
                rows:
                {
                    if(row < this.getViewCount()) {
                        check = started;
                        if(abort) {
                            break lookBack;
                        }

                        place:
                        {
                            // After the first row, a row whose element forces a break ends the
                            // page before it.
                            if(check != 0) {
                                if(!this.isBreakBefore(row)) {
                                    break place;
                                }

                                if(!abort) {
                                    break rows;
                                }
                            }

                            // a remainder with nothing to print is skipped instead of starting a page
                            if(this.canSplitRow(this.cellIndex, this.currentRow)) {
                                // The skipped row is logged with the current page number, and the
                                // search restarts from the next row with a fresh cell index.
                                System.out.println(decrypt("") + this.pageNumber);
                                ++this.currentRow;
                                this.cellIndex = 0;
                                return this.nextPage();
                            }

                            started = 1;
                        }

                        // The row's vertical extent is compared with limit; a row ending exactly
                        // at limit still fits.
                        rowBounds.y = this.getOffset(1, row);
                        rowBounds.height = this.getSpan(1, row);
                        if(rowBounds.y + rowBounds.height > limit) {
                            // A row that would cross limit is broken between its child cells,
                            // unless it carries the attribute that keeps it whole, in which case
                            // the page ends before it.
                            BlockView rowView = (BlockView)this.getView(row);
                            if(rowView.getElement().getAttributes().isDefined(decrypt("")) && !abort) {
                                break rows;
                            }

                            Rectangle cellBounds = new Rectangle();

                            do {
                                // Running out of cells ends the page at the last cell placed.
                                if(this.cellIndex >= rowView.getViewCount()) {
                                    break rows;
                                }

                                cellBounds.y = rowView.getChildOffset(this.cellIndex);
                                cellBounds.height = rowView.getChildSpan(this.cellIndex);
                                // left is the cell's bottom in document coordinates; for example,
                                // a row top of 2000, a cell offset of 500 and a height of 300 give
                                // 2800, which overflows a limit of 2650.
                                left = rowBounds.y + cellBounds.y + cellBounds.height;
                                right = limit;
                                if(abort) {
                                    break pages;
                                }

                                if(left > right) {
                                    // A small overflowing cell ends the page, so that cell starts
                                    // the next one.
                                    if(cellBounds.height <= this.threshold) {
                                        break rows;
                                    }

                                    // tall cells holding a table are split across pages
                                    if(this.tableSplit == null) {
                                        // The first JTable found under the row is paged by
                                        // RowPaginator, with the full page size available on each
                                        // page.
                                        JTable table = this.findTable(rowView);
                                        if(table != null) {
                                            this.tableSplit = new RowPaginator(table, this.pageSize);
                                        }
                                    }

                                    // A tall cell without a table cannot be split, so the page
                                    // ends before it.
                                    if(this.tableSplit == null) {
                                        break rows;
                                    }

                                    // The space left for table rows is limit minus the cell's top
                                    // minus what earlier pages already took; limit 2650, row top
                                    // 2000, cell offset 500 and block end 0 leave 150.
                                    this.tableSplit.advancePage(limit - rowBounds.y - cellBounds.y - this.tableSplit.getBlockEnd());
                                    // The page ends at the bottom of the table rows just assigned,
                                    // and cellIndex stays on this cell so the next page resumes
                                    // inside the table.
                                    pageEnd = rowBounds.y + cellBounds.y + this.tableSplit.blockStart + this.tableSplit.blockSize;
                                    if(!abort) {
                                        break rows;
                                    }
                                }

                                // The cell fits: any table split is finished, the page end moves
                                // to the cell's bottom, and the next cell is tried.
                                this.tableSplit = null;
                                pageEnd = rowBounds.y + cellBounds.y + cellBounds.height;
                                ++this.cellIndex;
                            } while(!abort);
                        }

                        // The whole row fits; a row with the key attribute passes that attribute's
                        // value as text to the contents table together with pageNumber, before
                        // pageNumber is incremented for this page.
                        AttributeSet attributes = this.getView(row).getElement().getAttributes();
                        if(attributes.isDefined(decrypt(""))) {
                            String key = String.valueOf(attributes.getAttribute(decrypt("")));
                            this.tableModel.setPageForKey(key, this.pageNumber);
                        }

                        // Progress is committed per whole row, so a later early break still
                        // resumes after this row.
                        this.currentRow = row + 1;
                        this.cellIndex = 0;
                        this.tableSplit = null;
                        pageEnd = rowBounds.y + rowBounds.height;
                        ++row;
                        if(!abort) {
                            continue;
                        }
                    }
                }

                // The lookback below uses this value so that it runs only when the page ended on a
                // row boundary.
                check = this.cellIndex;
            }

            // flagged blocks among the last rows of the page move on to the next page
            if(check == 0 && (this.tableSplit == null || this.tableSplit.getBlockEnd() == 0) && this.currentRow > 3 && this.currentRow < this.getViewCount()) {
                // At most three rows are checked, from currentRow down to currentRow - 2; with
                // currentRow 10, a flagged row 9 moves the break so the page ends with row 8 and
                // row 9 opens the next page.
                int candidate = this.currentRow;

                do {
                    if(candidate <= this.currentRow - 3) {
                        break;
                    }

                    left = this.blockFlags[candidate];
                    right = 1;
                    if(abort) {
                        break pages;
                    }

                    // Requiring the candidate to start below pageOffset keeps the page from being
                    // left with nothing on it.
                    if(left == right && this.getOffset(1, candidate) > this.pageOffset) {
                        this.currentRow = candidate;
                        pageEnd = this.getOffset(1, candidate - 1) + this.getSpan(1, candidate - 1);
                        if(!abort) {
                            break;
                        }
                    }

                    --candidate;
                } while(!abort);
            }

            left = pageEnd;
            right = this.pageOffset;
            break;
        }

        // A page end equal to the page start means nothing was placed, so a message is printed and
        // no page is produced.
        if(left == right) {
            System.out.println(decrypt(""));
            return false;
        } else {
            // pageHeight is the height actually used; for example, pageEnd 2600 minus pageOffset
            // 1650 gives 950.
            this.pageHeight = pageEnd - this.pageOffset;
            ++this.pageNumber;
            return true;
        }
    }

    /**
     * Depth-first search of the view tree for the first JTable hosted in an EmbeddedComponentView;
     * it returns null when no such table is found.
     */
    public JTable findTable(View view) {
        if(view instanceof EmbeddedComponentView && ((EmbeddedComponentView)view).getComponent() instanceof JTable) {
            return (JTable)((EmbeddedComponentView)view).getComponent();
        } else if(view.getViewCount() == 0) {
            return null;
        } else {
            for(int i = 0; i < view.getViewCount(); ++i) {
                JTable table = this.findTable(view.getView(i));
                if(table != null) {
                    return table;
                }

                if(PrintController.abortRequested) {
                    break;
                }
            }

            return null;
        }
    }

    private boolean isBreakBefore(int row) {
        // An index past the last row counts as a forced break, so the final row is treated as
        // followed by a break.
        if(row >= this.getViewCount()) {
            return true;
        } else {
            AttributeSet attributes = this.getView(row).getElement().getAttributes();
            return attributes.isDefined(decrypt(""));
        }
    }

    // True when the following row forces a break and the rest of this row holds
    // no components or icons and only characters listed in forbiddenChars.
    private boolean canSplitRow(int cell, int row) {
        boolean abort = PrintController.abortRequested;
        // A table split in progress means the cell still has table rows to print.
        if(this.tableSplit != null) {
            return false;
        } else if(!this.isBreakBefore(row + 1)) {
            return false;
        } else {
            BlockView rowView = (BlockView)this.getView(row);
            // Cells are checked from the resume position to the end of the row; when a cell
            // passes, index advances and the scan starts over on the next cell.
            int index = this.cellIndex;

            while(true) {
                int probe = index;

                cells:
                while(true) {
                    if(probe < rowView.getViewCount()) {
                        View cellView = rowView.getView(index);
                        if(cellView != null || abort) {
                            int child = 0;

                            children:
                            while(true) {
                                int position = child;
                                int bound = cellView.getViewCount();

                                chars:
                                while(position < bound) {
                                    View childView = cellView.getView(child);
                                    probe = childView instanceof EmbeddedComponentView ? 1 : 0;
                                    if(abort) {
                                        continue cells;
                                    }

                                    if(probe != 0) {
                                        return false;
                                    }

                                    if(childView instanceof IconView) {
                                        return false;
                                    }

                                    try {
                                        // Each child view's text is read from the document using
                                        // its start and end offsets, and every character must
                                        // appear in forbiddenChars; a BadLocationException from
                                        // getText lands in the catch and the method answers false.
                                        int start = childView.getStartOffset();
                                        int len = childView.getEndOffset() - start;
                                        String text = rowView.getDocument().getText(start, len);
                                        int i = 0;

                                        do {
                                            if(i >= text.length()) {
                                                break;
                                            }

                                            position = forbiddenChars.indexOf(text.charAt(i));
                                            bound = -1;
                                            if(abort) {
                                                continue chars;
                                            }

                                            if(position == bound) {
                                                return false;
                                            }

                                            ++i;
                                        } while(!abort);
                                    } catch (Exception ex) {
                                        ex.printStackTrace(System.err);
                                        return false;
                                    }

                                    ++child;
                                    if(abort) {
                                        break;
                                    }

                                    continue children;
                                }

                                break;
                            }
                        }

                        ++index;
                        if(!abort) {
                            break;
                        }
                    }

                    // Reached once index passes the last cell, with every checked cell having
                    // passed.
                    return true;
                }
            }
        }
    }

    // Decodes the scrambled string constants.
    private static String decrypt(String e) {
        char[] chars = e.toCharArray();
        int i = 0;

        if (i < chars.length) do {
            int key;
            // Each character is XORed with a key chosen by its position modulo 5, so the five keys
            // repeat along the string; index 7 uses case 2. Running the routine twice restores the
            // input.
            switch(i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 55;
            }

            chars[i] = (char)(chars[i] ^ key);
            ++i;
        } while(i < chars.length);

        return new String(chars);
    }
}
