/*
 * Holds one grid position (flat index, row, column), two values used for comparison, a free data
 * object, and links to the neighbouring cells. The links are set only through the protected
 * setters, so only code in this package or a subclass, such as CalendarModel.buildCells, can chain
 * cells into a list.
 */
package com.obrebex.calendar;

import com.obrebex.sequencer.table.PitchClass;

public class CalendarCell {

  private final int index;
  private CalendarCell previous;
  private CalendarCell next;
  private final int column;
  private final int row;
  private final int weekday;
  private final int dayNumber;
  private Object data;

  public CalendarCell(final int index, final int column, final int row, final int weekday, final int dayNumber) {
    this.index = index;
    this.column = column;
    this.row = row;
    this.weekday = weekday;
    this.dayNumber = dayNumber;
  }

  /**
   * Compares by day number first and weekday second, and is true when the given pair comes
   * strictly earlier. For a cell (weekday 4, day 2020) it gives true for (7, 2019) and for (2,
   * 2020), and false for (4, 2020).
   */
  public boolean isBefore(final int otherWeekday, final int otherDayNumber) {
    if(otherDayNumber > dayNumber) {
      return false;
    } else if(otherDayNumber < dayNumber) {
      return true;
    } else {
      return otherWeekday < weekday;
    }
  }

  public int getIndex() {
    return index;
  }

  public int getColumn() {
    return column;
  }

  public int getRow() {
    return row;
  }

  public int getWeekday() {
    return weekday;
  }

  public int getDayNumber() {
    return dayNumber;
  }

  public Object getData() {
    return data;
  }

  public void setData(final Object data) {
    this.data = data;
  }

  public String toString() {
    return (new StringBuffer()).append(PitchClass.of(weekday)).append(" ").append(dayNumber).toString();
  }

  public CalendarCell getPrevious() {
    return previous;
  }

  protected void setPrevious(final CalendarCell previous) {
    this.previous = previous;
  }

  public CalendarCell getNext() {
    return next;
  }

  protected void setNext(final CalendarCell next) {
    this.next = next;
  }

  /**
   * True only when both values equal this cell's; no ordering is used.
   */
  public boolean matches(final int otherWeekday, final int otherDayNumber) {
    if(weekday != otherWeekday) {
      return false;
    } else if(dayNumber != otherDayNumber) {
      return false;
    } else {
      return true;
    }
  }
}
