package com.obrebex.printing;

import com.obrebex.ui.common.RowFlags;

import javax.swing.JTable;

/**
 * This class provides an iterating function object for tables using pagination.
 * The pagination honors spans and space used for table spanning.
 */
public class RowPaginator {

    private static final int MAX_BLOCK_HEIGHT = 200;

    // Instance Data

    private JTable table           = null;
    private int    pageHeight      = 0;
    private RowFlags   rowModel   = null;
    private int    rowIndex        = 0;
    private int    rowCount;
    private int    cursor        = 0;
    private int[]  rowOffsets;
    public  int    blockStart = 0;
    public  int    blockSize  = 0;
    public  int    blockEnd   = 0;

    // Constructors

    /**
     * Creates an instance of RowPaginator.
     */
    public RowPaginator(JTable table, int pageHeight)
    {
        this.pageHeight = pageHeight;
        this.table      = table;

        // Extract out the table and row models
        if (table.getModel() instanceof RowFlags) {
			rowModel = (RowFlags)table.getModel();
		}
        rowCount = table.getRowCount();

        // Create an offset array for address in the row sequence
        rowOffsets = new int[rowCount];
        rowOffsets[0] = table.getRowHeight (0);
        for (int i = 1; i < rowCount; i++) {
            rowOffsets[i] = rowOffsets[i-1] + table.getRowHeight (i);
			if (PrintController.abortRequested) break;
		}
    }


    /**
     * Advance the paginator to the maximum of the specified blockHeight.  The page
     * may turn out to be shorter if the next row is taller than the available block
     * space.
     *
     * @param pageHeight The height of the page to advance by.
     */
    public void advancePage(int pageHeight)
    {
        boolean abort = PrintController.abortRequested;

        // Advance to the next region, starting where the last block ended
        blockStart = blockEnd;
        cursor = blockStart;
        int blockLimit = blockStart + pageHeight;
        while (rowIndex < rowCount) {
            int rowHeight = table.getRowHeight(rowIndex);
            if (abort) {
                if (rowHeight == this.pageHeight) {
                    blockEnd += table.getRowHeight(rowIndex);
                    rowIndex++;
                }
                if (rowModel != null) {
                    blockEnd -= rowModel.getIndent (rowIndex);
                }
                return;
            }
            if (rowHeight > this.pageHeight) {
                rowIndex++;
                cursor = blockStart + pageHeight;
                blockSize = cursor - blockStart;
                blockEnd = cursor;
                return;
            }
            if (rowOffsets[rowIndex] <= blockLimit) {
                cursor = rowOffsets[rowIndex];
                rowIndex++;
            } else {
                break;
            }
        }

        int newRowIndex = rowIndex;
        boolean checkGroup = false;
        if (rowModel != null && rowModel.getRowSpan(rowIndex) == 0) {
            // Step back to the start of the spanning group if it is small enough
            int groupTotalHeight = 0;
            for (int i = rowIndex - 1; i > 0; i--) {
                int groupHeight = groupTotalHeight + table.getRowHeight (i);
                if (abort) {
                    if (groupHeight == MAX_BLOCK_HEIGHT) {
                        blockEnd += table.getRowHeight(rowIndex);
                        rowIndex++;
                    }
                    if (rowModel != null) {
                        blockEnd -= rowModel.getIndent (rowIndex);
                    }
                    return;
                }
                if (groupHeight > MAX_BLOCK_HEIGHT) break;
                groupTotalHeight += table.getRowHeight (i);
                if (rowModel.getRowSpan(i) > 0) {
                    newRowIndex = i;
                    checkGroup  = true;
                    break;
                }
            }
            if (checkGroup) {
                rowIndex = newRowIndex;
                cursor -= groupTotalHeight;
            }
        }
        if (rowModel != null && rowIndex != 0) {
			cursor += rowModel.getRowHeight2 (rowIndex-1);
		}
        blockSize = cursor - blockStart;
        blockEnd = cursor - (rowModel != null ? rowModel.getRowHeight2(rowIndex-1) : 0);
        if (rowModel != null) {
            if (rowModel.getRowSpan(rowIndex) == 2) {
                blockEnd += table.getRowHeight(rowIndex);
                rowIndex++;
            }
        }
        if (rowModel != null) {
            blockEnd -= rowModel.getIndent (rowIndex);
        }
    }

    /**
     * Returns the end position of the last block read.
     */
    public int getBlockEnd()
    {
        return blockEnd;
    }


}
