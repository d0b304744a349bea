/*
 * Checks EventQueue2's dispatch using four ShiftTarget stubs that record each setValue call as
 * "units:value". Each stub has a count and an optional filter of values. The assertions show that
 * a dispatch of 499 reaches only late and all, that a dispatch of 0 reaches all four stubs, and
 * that a removed stub receives nothing more.
 */
package com.obrebex.e.menu;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class EventQueue2Test {

    static class Target implements ShiftTarget {
        int count;
        int[] values;
        /**
         * Vector's toString gives the bracketed form that the assertions compare, for example
         * "[499:x]".
         */
        Vector received = new Vector();

        Target(int count, int[] values) {
            this.count = count;
            this.values = values;
        }

        public int getCount() {
            return count;
        }

        public int[] getValues() {
            return values;
        }

        public void setValue(int units, Object value) {
            received.add(units + ":" + value);
        }
    }

    @Test
    public void dispatchReachesLaterListenersWhoseFilterHoldsTheEvent() {
        EventQueue2 queue = new EventQueue2(null);
        Target late = new Target(900, new int[] { 499 });
        Target early = new Target(300, new int[] { 499 });
        Target other = new Target(600, new int[] { 799 });
        Target all = new Target(700, null);
        queue.add(late);
        queue.add(early);
        queue.add(other);
        queue.add(all);

        queue.dispatch(499, "x");

        // late (count 900) receives 499, but early (count 300) does not, even though its filter
        // also lists 499.
        assertEquals("[499:x]", late.received.toString());
        assertEquals("[499:x]", all.received.toString());
        assertEquals(0, early.received.size());
        assertEquals(0, other.received.size());

        // A value of 0 reaches every stub: early and other now hold one entry, late holds two and
        // all holds two.
        queue.dispatch(0, "y");
        assertEquals(1, early.received.size());
        assertEquals(1, other.received.size());

        queue.remove(late);
        queue.dispatch(499, "z");
        // late stays at two entries, x and y, because z came after its removal, while all gained z
        // for a total of three.
        assertEquals(2, late.received.size());
        assertEquals(3, all.received.size());
    }
}
