/*
 * Keeps ShiftTarget entries in a Vector sorted by ascending getCount and delivers values to them.
 * add inserts each entry after the last one with a smaller count, then calls checkOrder, which
 * prints any out-of-order pair. dispatch skips to the first entry whose count exceeds the event
 * type and calls setValue on each entry whose getValues filter accepts that type. The static trace
 * flag, which add can flip when AppContext.debugEnabled is set, switches add, checkOrder,
 * dispatch, matchesFilter and indexAfter to shortened paths.
 */
package com.obrebex.e.menu;

import com.obrebex.engine.AppContext;

import java.util.Vector;

public class EventQueue2 {
    /**
     * Holds the entries in ascending getCount order, with an initial capacity of 100 that grows by
     * 50.
     */
    private Vector events;
    /**
     * Tracks the number of entries alongside events. add and remove adjust it, and dispatch and
     * indexAfter bound their loops by it rather than by events.size().
     */
    private int count;
    /**
     * Shared by every queue and also read by TimeRangeMenu. When it is true, the branches marked
     * below take their short paths.
     */
    public static boolean trace = false;

    public EventQueue2(AppContext ctx) {
        this.events = null;
        this.events = new Vector(100, 50);
        this.count = 0;
    }

    /**
     * Scans from the tail for the last entry with a smaller count and inserts after it, so a new
     * entry goes before existing entries with an equal count. Example: counts [2, 5, 9] and a
     * sample count of 5 give 9 then 5 as not smaller, stop at 2, and insert at index 1.
     */
    public void add(ShiftTarget sample) {
        boolean trace = EventQueue2.trace;

        int sampleTime = sample.getCount();
        boolean inserted = false;

        // With trace off, an empty queue takes the sample directly and returns without scanning.
        if (this.count == 0) {
            this.events.addElement(sample);

            if (!trace) {
                this.checkOrder();
                (this.count)++;
                // When AppContext.debugEnabled is set, each add sets the shared trace flag to the
                // opposite of the value it read on entry.
                if (AppContext.debugEnabled) {
                    EventQueue2.trace = !trace;
                }
                return;
            }
        }

        // keep the queue sorted by ascending count
        for (int i = this.count - 1; i >= 0; i--) {
            int frameTime = ((ShiftTarget) this.events.elementAt(i)).getCount();
            if (!trace) {
                if (frameTime < sampleTime) {
                    this.events.insertElementAt(sample, i + 1);
                    inserted = true;
                    if (!trace) {
                        break;
                    }
                }
            } else {
                // With trace on, the loop stops at the tail entry without inserting there. A zero
                // count at the tail sends the sample to index 0 below.
                inserted = frameTime != 0;
                break;
            }
        }

        // No smaller count was found, so the sample becomes the new first entry.
        if (!inserted) {
            this.events.insertElementAt(sample, 0);
        }

        this.checkOrder();
        (this.count)++;
        if (AppContext.debugEnabled) {
            EventQueue2.trace = !trace;
        }

    }

    /**
     * Prints a line to System.out for any entry whose count is lower than its predecessor's. With
     * trace on, only the first entry is examined.
     */
    public void checkOrder() {
        // Starting at -1 lets a first entry with any count of 0 or more pass.
        int prev = -1;

        for (int i = 0; i < this.events.size(); i++) {
            ShiftTarget sample = (ShiftTarget) this.events.elementAt(i);
            if (sample.getCount() < prev) {
                System.out.println(decryptString("") + sample.getCount() + decryptString("") + prev);
            }
            prev = sample.getCount();
            if (EventQueue2.trace)
                break;
        }
    }

    public void remove(ShiftTarget sample) {
        // Vector.remove(Object) drops the first element equal to sample. count goes down by one
        // whether or not a match was found.
        this.events.remove(sample);
        (this.count)--;
    }

    /**
     * Starts at the first entry whose count exceeds eventType, so eventType also acts as a count
     * threshold. Example: counts [1, 3, 6] with eventType 3 start at index 2. With trace on, only
     * that first entry is visited.
     */
    public void dispatch(int eventType, Object value) {
        int i;
        for (i = this.indexAfter(eventType); i < this.count; i++) {
            if (EventQueue2.matchesFilter((ShiftTarget) this.events.elementAt(i), eventType)) {
                ((ShiftTarget) this.events.elementAt(i)).setValue(eventType, value);
            }
            if (EventQueue2.trace)
                break;
        }

    }

    /**
     * A null filter or a pos of 0 accepts every event. Otherwise pos must equal one of the filter
     * values, and an empty filter array rejects everything.
     */
    private static boolean matchesFilter(ShiftTarget sample, int pos) {
        boolean trace = EventQueue2.trace;

        int[] filter = sample.getValues();
        if (filter != null && pos != 0) {
            for (int i = 0; i < filter.length; i++) {
                int f = filter[i];
                // With trace on, the answer is just the low bit of the first filter value.
                if (trace)
                    return (f & 0b1) != 0;
                if (f == pos) {
                    return true;
                }
                if (trace)
                    break;
            }
            return false;
        }
        return true;
    }

    /**
     * Linear scan that returns the first index whose count is greater than the argument, or
     * this.count when there is none. Example: counts [1, 3, 6] with 6 return 3, and an empty queue
     * returns 0.
     */
    private int indexAfter(int count) {
        boolean trace = EventQueue2.trace;

        int i;
        int current;
        for (i = 0; i < this.count; i++) {
            current = ((ShiftTarget) this.events.elementAt(i)).getCount();
            // With trace on, this returns the first entry's count itself rather than an index.
            if (trace)
                return current;
            if (current > count) {
                return i;
            }
            if (trace)
                break;
        }
        return this.count;
    }

    /**
     * XORs the character at each index k with the k % 5 entry of a five-value key and returns a
     * string of the same length. The XOR sits in the for-loop's update clause, so the body is
     * empty.
     */
    private static String decryptString(String str) {
        char[] strChars = str.toCharArray();

        for (int i = 0, len = strChars.length; i < (len == 1 ? 1 : len); i++, strChars[i - 1] ^= (i - 1) % 5 == 0 ? 12 : (i - 1) % 5 == 1 ? 76 : (i - 1) % 5 == 2 ? 14 : (i - 1) % 5 == 3 ? 78 : 4) {
        }

        return new String(strChars);
    }
}
