/*
 * Holds one timed event: a pitch class, an integer tick and a double amount. It sorts by tick
 * first, then by pitch index, then by amount.
 */
package com.obrebex.sequencer.table;

public class EventEntry implements Comparable {

	private PitchClass pitchClass;
	private int tick;
	private double amount;

	public EventEntry(PitchClass pitchClass, int tick, double amt) {
		setPitchClass(pitchClass);
		setTick(tick);
		setAmount(amt);
	}

	public PitchClass getPitchClass() {
		return pitchClass;
	}

	public void setPitchClass(PitchClass newVal) {
		pitchClass = newVal;
	}

	public int getTick() {
		return tick;
	}

	public void setTick(int newVal) {
		tick = newVal;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double newVal) {
		amount = newVal;
	}

	/**
	 * The other object must be an EventEntry with a non-null pitch class. Example: tick 4 sorts
	 * before tick 7 whatever the pitch; with equal ticks, index 2 comes before index 5; 0 is
	 * returned only when all three fields are equal.
	 */
	public int compareTo(Object other) {
		EventEntry eventEntry = (EventEntry) other;
		if (eventEntry.getTick() > this.getTick()) return -1;
		if (eventEntry.getTick() < this.getTick()) return 1;
		if (eventEntry.getPitchClass().getIndex() > this.getPitchClass().getIndex()) return -1;
		if (eventEntry.getPitchClass().getIndex() < this.getPitchClass().getIndex()) return 1;
		if (eventEntry.getAmount() > this.getAmount()) return -1;
		return eventEntry.getAmount() < this.getAmount() ? 1 : 0;
	}
}
