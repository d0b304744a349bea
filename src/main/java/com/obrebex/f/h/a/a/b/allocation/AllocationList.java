/*
 * Sums allocation weights and spreads them over calendar cells. The vector holds Allocation
 * objects, totalAmount adds their weights, and process matches each cell's day number and weekday
 * against the allocations, writing a per-cell amount and a running total into the cell's CellData.
 * Both loops read the static AllocationTable.active flag first; when it is set, each loop stops
 * after its first pass.
 */
package com.obrebex.f.h.a.a.b.allocation;

import com.obrebex.engine.AppContext;
import com.obrebex.calendar.CalendarCell;
import com.obrebex.finance.planning.balance.sheet.model.Allocation;
import com.obrebex.finance.planning.balance.sheet.model.CellData;
import com.obrebex.fibu.anlagefinanz.dialog.Processor;

import java.util.Vector;

public class AllocationList implements Processor{
	/**
	 * Raw Vector that starts at capacity 10 and grows by 10; callers fill it through
	 * getAllocations, and every element must be an Allocation or the casts below throw
	 * ClassCastException.
	 */
	private final Vector allocations = new Vector(10, 10);
	
	public double totalAmount() {
		double total;
		boolean chk = AllocationTable.active;
		
		total = 0.0;
		
		for (int i = 0; i < this.allocations.size(); i++) {
			total += ((Allocation) this.allocations.get(i)).getWeight();
			
			if (chk) break;
		}
		
		// With debugging on, this flips the shared AllocationTable.active flag, so the next loop
		// in either class takes the opposite path.
		if(AppContext.debugEnabled) AllocationTable.active = !chk;
		
		return total;
	}
	
	public Vector getAllocations() {
		return this.allocations;
	}

	@Override
	public void process(CalendarCell[] cells) {
		boolean chk = AllocationTable.active;
		double totalAmount = 0.0D;
		for (int nCell = 0; nCell < cells.length; nCell++) {
			double amount;
			amount = 0.0D;
			int wDay = cells[nCell].getWeekday();
			int day = cells[nCell].getDayNumber();
			for (int i = 0; i < this.allocations.size(); i++) {
				Allocation a;
				a = (Allocation) this.allocations.get(i);
				// A weight counts only when the index equals the cell's day number and the track
				// count equals its weekday; index 5 with track count 2 matches only a day-5 cell
				// on weekday 2.
				if (a.getIndex() == day && a.getTrack().getCount() == wDay) {
					amount += a.getWeight();
				}
				
				if (chk) break;
			}
			totalAmount += amount;
			CellData cellData = (CellData) cells[nCell].getData();
			// Subtracts the running total rather than this cell's amount, so with amounts 3 then 2
			// the first cell loses 3 and the second loses 5.
			cellData.setNoteLength(cellData.getNoteLength() - totalAmount);
			cellData.addCount(amount);
			
			if (chk) break;
		}
	}

}
