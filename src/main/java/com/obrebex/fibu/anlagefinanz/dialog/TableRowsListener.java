/*
 * Callback interface that receives the new CalendarCell row array after rows change.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.calendar.CalendarCell;

public interface TableRowsListener
{
  void onRowsChanged(CalendarCell[] t);
}
