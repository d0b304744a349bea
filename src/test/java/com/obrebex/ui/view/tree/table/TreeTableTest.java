package com.obrebex.ui.view.tree.table;

import static org.junit.Assert.assertEquals;

import com.obrebex.calendar.PlanContext;
import com.obrebex.engine.AppContext;
import com.obrebex.mixer.table.LoanSchedule;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** A loan's schedule shown in the tree table: year rows that expand into months. */
public class TreeTableTest {

	private static void settle() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void scheduleRowsExpandAndCollapseWithTheirValues() throws Exception {
		AppContext context = PlanContext.create();
		// 12,000 paid out in January 2024 at 12 % a year, interest paid monthly, repaid at once in December 2025
		LoanSchedule loan = new LoanSchedule(context);
		loan.amount = 12000.0;
		loan.startMonth = 0;
		loan.startYear = 2024;
		loan.rateType = 0;
		loan.rate = 12.0;
		loan.endMonth = 11;
		loan.endYear = 2025;
		TreeTable table = new TreeTable(loan.getTreeModel());
		loan.reset();
		loan.refreshTree(LoanSchedule.MODE_BY_YEAR);
		settle();

		assertEquals(2, table.getRowCount());
		assertEquals(PlanContext.shown(context, 1440.0), table.getValueAt(0, 1));
		assertEquals(PlanContext.shown(context, 0.0), table.getValueAt(0, 2));
		assertEquals(PlanContext.shown(context, 12000.0), table.getValueAt(0, 3));
		assertEquals(PlanContext.shown(context, 1440.0), table.getValueAt(1, 1));
		assertEquals(PlanContext.shown(context, 12000.0), table.getValueAt(1, 2));
		assertEquals(PlanContext.shown(context, 0.0), table.getValueAt(1, 3));

		table.expandAll();
		assertEquals(2 + 24, table.getRowCount());
		// an open year shows its months instead of its sums
		assertEquals("", table.getValueAt(0, 1));
		assertEquals(PlanContext.shown(context, 120.0), table.getValueAt(1, 1));
		assertEquals(PlanContext.shown(context, 12000.0), table.getValueAt(1, 3));
		assertEquals(PlanContext.shown(context, 12000.0), table.getValueAt(25, 2));

		table.collapseAll();
		assertEquals(2, table.getRowCount());
		assertEquals(PlanContext.shown(context, 1440.0), table.getValueAt(0, 1));
	}
}
