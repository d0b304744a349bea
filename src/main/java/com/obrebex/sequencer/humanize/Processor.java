/*
 * Contract for the processors: process transforms cell data, write saves settings, and load
 * restores them.
 */
package com.obrebex.sequencer.humanize;

import com.obrebex.calendar.CalendarCell;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;

public interface Processor {
	
	public void process(CalendarCell[] cells);
	public void write(PrintWriter writer);
	public void load(XmlElement element);

}
