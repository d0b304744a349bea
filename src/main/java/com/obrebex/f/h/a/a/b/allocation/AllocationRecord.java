/*
 * Plain holder of a value, count, scale, closed flag, PitchClass period and rank, exposed through
 * getters and setters. Its process method does nothing, and the constructor toggles the global
 * AppContext.debugEnabled flag whenever AllocationTable.active is set.
 */
package com.obrebex.f.h.a.a.b.allocation;

import com.obrebex.engine.AppContext;
import com.obrebex.calendar.CalendarCell;
import com.obrebex.fibu.anlagefinanz.dialog.Processor;
import com.obrebex.sequencer.table.PitchClass;

public class AllocationRecord implements Processor {
	private double value = 0.0D;
	private int count = 0;
	/**
	 * Scale starts at 1 rather than 0, but the setter accepts any int, including zero or
	 * negatives.
	 */
	private int scale = 1;
	private boolean closed = false;
	
	private PitchClass period = PitchClass.of(0);
	private int rank = 0;
	
	public AllocationRecord() {
		// Each record built while the flag is set flips debugEnabled again, so creating two
		// records restores the earlier value.
		if (AllocationTable.active) {
			AppContext.debugEnabled = !AppContext.debugEnabled;
		}
	}

	@Override
	public void process(CalendarCell[] cells) {
	}

	public double getValue() {
		return this.value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getCount() {
		return this.count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public int getScale() {
		return this.scale;
	}
	
	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isClosed() {
		return this.closed;
	}
	
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public PitchClass getPeriod() {
		return this.period;
	}
	
	public void setPeriod(PitchClass period) {
		this.period = period;
	}
	
	public int getRank() {
		return this.rank;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}

}
