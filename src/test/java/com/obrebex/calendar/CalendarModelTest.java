/*
 * Builds a calendar from 2024 to 2025 with one year before and one after, then checks the cell
 * array and the links between neighbouring cells. Three rows of 12 give 36 cells. getCellOrdinal's
 * first argument runs 0 to 11 within a row, and its second picks row 0, 1 or 2.
 */
package com.obrebex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obrebex.engine.AppContext;

import org.junit.Test;

/** A plan year from April 2024 to March 2025 with one year before and one after it. */
public class CalendarModelTest {

	@Test
	public void periodSpanningTwoYearsGivesLinkedMonths() throws Exception {
		AppContext context = PlanContext.create();
		CalendarModel calendar = context.data.tempo;
		calendar.firstWeekday = 3;
		calendar.daysInMonth = 2;
		calendar.currentYear = 2024;
		calendar.endYear = 2025;
		// Index 1 makes the middle row the current period: row 0 starts in 2023, row 1 runs from
		// 2024 to 2025, and row 2 starts in 2025.
		calendar.setCurrentIndex(1);
		calendar.monthsAfter = 1;
		calendar.buildCalendar();

		assertEquals(3, calendar.totalMonths);
		assertEquals(12, calendar.cellsPerRow);
		CalendarCell[] cells = calendar.buildCells();
		assertEquals(36, cells.length);
		CalendarCell first = cells[calendar.getCellOrdinal(0, 1)];
		assertEquals(3, first.getWeekday());
		assertEquals(2024, first.getDayNumber());
		CalendarCell last = cells[calendar.getCellOrdinal(11, 1)];
		assertEquals(2, last.getWeekday());
		assertEquals(2025, last.getDayNumber());
		assertEquals(2023, cells[calendar.getCellOrdinal(0, 0)].getDayNumber());
		assertEquals(3, cells[calendar.getCellOrdinal(0, 2)].getWeekday());
		assertEquals(2025, cells[calendar.getCellOrdinal(0, 2)].getDayNumber());
		// Links run across row ends: the last cell of row 0 leads to the first cell of row 1, and
		// the first cell of row 2 points back to the last cell of row 1.
		assertSame(first, cells[calendar.getCellOrdinal(11, 0)].getNext());
		assertSame(last, cells[calendar.getCellOrdinal(0, 2)].getPrevious());
	}
}
