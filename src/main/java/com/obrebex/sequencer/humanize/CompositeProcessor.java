/*
 * Base for processors whose settings are a list of weighted events. load appends events parsed
 * from XML children, and write prints the events between an opening line and a closing line.
 * Subclasses call sumWeight from process to total the weights that fall on each cell. The static
 * aborted flag is shared by every processor in the package; loops check it after each item and
 * stop early once it is set, some reading it once on entry and others on each pass.
 */
package com.obrebex.sequencer.humanize;

import com.obrebex.fibu.anlagefinanz.dialog.ScheduledEvent;
import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Vector;

public abstract class CompositeProcessor implements Processor {
	
	protected Vector events;
	/**
	 * Being static, one flag serves every processor instance at once.
	 */
	public static boolean aborted;
	
	public CompositeProcessor() {
		events = new Vector();
	}

	public Vector getEvents() {
		return events;
	}
	
	public void write(PrintWriter writer) {
		boolean wasAborted = aborted;
		writer.println(xorText(""));
		int i = 0;

		// With the flag clear, every event is written and then the closing line; with it set on
		// entry, the method returns right after the first event.
		while (true) {
			if (i < events.size()) {
				((ScheduledEvent) events.get(i)).writeTo(writer);
				++i;
				if (wasAborted) {
					return;
				}

				if (!wasAborted) {
					continue;
				}
			}

			writer.println(xorText(""));
			return;
		}
	}

	public void load(XmlElement element) {
		Vector children = element.getChildren();

		for (int i = 0; i < children.size(); ++i) {
			// Built with placeholder values and then filled by readFrom; events are appended to
			// any that were loaded before.
			ScheduledEvent event = new ScheduledEvent(PitchClass.of(0), 0, 0.0);
			event.readFrom((XmlElement) children.get(i));
			events.add(event);
			if (aborted) {
				break;
			}
		}

	}
	
	public double totalWeight() {
		boolean wasAborted = aborted;
		double total = 0.0;

		for (int i = 0; i < events.size(); ++i) {
			total += ((ScheduledEvent) events.get(i)).getWeight();
			if (wasAborted) {
				break;
			}
		}

		return total;
	}

	public ScheduledEvent minimum() {
		boolean wasAborted = aborted;
		// An empty list yields null; ties keep the earlier event, because only a strictly negative
		// compareTo result replaces min.
		if (events.size() == 0) {
			return null;
		} else {
			ScheduledEvent min = (ScheduledEvent) events.get(0);
			int i = 0;

			while (i < events.size()) {
				ScheduledEvent current = (ScheduledEvent) events.get(i);
				if (wasAborted) {
					break;
				}

				if (current.compareTo(min) < 0) {
					min = current;
				}

				++i;
				if (wasAborted) {
					break;
				}
			}

			return min;
		}
	}

	/**
	 * Adds the weight of every event whose index equals eventIndex and whose track index equals
	 * trackIndex, so duplicates all count and no match gives 0.0. Subclasses pass a cell's weekday
	 * as the track and its day number as the event index.
	 */
	protected double sumWeight(int trackIndex, int eventIndex) {
		double sum = 0.0;
		int i = 0;

		while (i < events.size()) {
			ScheduledEvent event = (ScheduledEvent) events.get(i);
			if (event.getIndex() == eventIndex && event.getTrack().getIndex() == trackIndex) {
				sum += event.getWeight();
			}
			++i;
			if (aborted) {
				break;
			}
		}

		return sum;
	}

	/**
	 * Builds a new list holding event.copy() of each event, for use by the subclasses' copy().
	 */
	protected Vector copyEvents() {
		boolean wasAborted = aborted;
		Vector copies = new Vector();

		for (int i = 0; i < events.size(); ++i) {
			ScheduledEvent event = (ScheduledEvent) events.get(i);
			if (wasAborted) {
				break;
			}

			copies.add(event.copy());
			if (wasAborted) {
				break;
			}
		}

		return copies;
	}
	
	// Decodes a string constant by XOR with a repeating five-value key.
	private static String xorText(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;
		int i = 0;
		if (i < length) do {
			int key;
			switch (i % 5) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 116;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
