/*
 * Matches allocations to calendar cells the same way AllocationList does, but each cell's CellData
 * gets the running total as its note length and the per-cell amount added as velocity. It also
 * owns the static active flag that this class and AllocationList read before their loops; when the
 * flag is true, they stop after the first element or cell.
 */
package com.obrebex.f.h.a.a.b.allocation;

import com.obrebex.calendar.CalendarCell;
import com.obrebex.finance.planning.balance.sheet.model.Allocation;
import com.obrebex.finance.planning.balance.sheet.model.CellData;
import com.obrebex.fibu.anlagefinanz.dialog.Processor;

import java.util.Vector;

public class AllocationTable implements Processor {
	private final Vector allocations = new Vector(10, 10);
	
	/**
	 * Public and writable from anywhere; AllocationList.totalAmount toggles it in debug mode and
	 * AllocationRecord's constructor reads it.
	 */
	public static boolean active = false;

	public double totalAmount() {
		boolean chk = active;
		
		double total = 0.0D;
		
		for (int i = 0; i < this.allocations.size(); i++) {
			total += ((Allocation) this.allocations.get(i)).getWeight();
			
			if (chk) break;
		}
		
		return total;
	}
	
	public Vector getAllocations() {
		return this.allocations;
	}

	@Override
	public void process(CalendarCell[] cells) {
		boolean chk = active;
		double totalAmount = 0.0D;
		for (int nCell = 0; nCell < cells.length; nCell++) {
			double amount = 0.0D;
			int wDay = cells[nCell].getWeekday();
			int day = cells[nCell].getDayNumber();
			for (int i = 0; i < this.allocations.size(); i++) {
				Allocation a;
				a = (Allocation) this.allocations.get(i);
				if (a.getIndex() == day && a.getTrack().getCount() == wDay) {
					amount += a.getWeight();
				}
				
				if (chk) break;
			}
			totalAmount += amount;
			CellData cellData = (CellData) cells[nCell].getData();
			// Overwrites the note length with the cumulative total, so the last cell processed
			// ends with the sum of all matched weights.
			cellData.setNoteLength(totalAmount);
			cellData.addVelocity(amount);
			
			if (chk) break;
		}
	}
}
