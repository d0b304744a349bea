package com.obrebex.printing;

import com.obrebex.engine.AppContext;

import javax.swing.JTable;

/**
 * This class provides an iterating function object for tables using pagination.
 */
class RowBlockIterator
{

	// Instance Data

	private AppContext context;

	protected int rowIndex    = 0;
	protected int cursor   = 0;
	public    int blockStart = 0;
	public    int blockSize = 0;
	protected JTable table;
	protected int maxHeight;

	/**
	 * Creates an instance of RowBlockIterator.
	 */
	public RowBlockIterator (AppContext context, JTable table, int maxHeight)
	{
		this.context = context;
		this.table = table;
		this.maxHeight  = maxHeight;
	}


	/**
	 * Advances to the next block of rows that fits within the maximum height.
	 *
	 * @return false when all rows have already been consumed
	 */
	public boolean nextBlock ()
	{
		boolean error = false;
		boolean abort = PrintController.abortRequested;
		if (rowIndex >= table.getRowCount())
			return (error);

		blockStart   = cursor;
		int maxEndLine = blockStart + maxHeight;

		// Advance to the next region
		while (rowIndex < table.getRowCount()) {
			int rowHeight = table.getRowHeight (rowIndex);
			if (abort) return ((rowHeight & 1) != 0);
			if (rowHeight > maxHeight) {
				rowIndex++;
				cursor = blockStart + maxHeight;
				break;
			}
			if (cursor + rowHeight > maxEndLine) {
				break;
            }
			cursor += rowHeight;
			rowIndex++;
		}
		blockSize = cursor - blockStart;
		return (!error);
	}

}
