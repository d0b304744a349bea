/*
 * Declares a single callback that receives an array of calendar cells.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.calendar.CalendarCell;

/**
 * consumes cells
 * 
 *   
 */
public interface Processor {

   public void process(CalendarCell[] cells);

}
