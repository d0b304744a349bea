/*
 * Wraps a JFreeChart ChartPanel as a ViewItem that can be deleted but not opened, expanded or
 * exported. Both preferred dimensions are -1, so ItemPanel sizes it from the ChartPanel's own
 * minimum, preferred and maximum sizes.
 */
package com.obrebex.h.display;

import javax.swing.JComponent;

import org.jfree.chart.ChartPanel;

public class ChartItem extends ViewItem {

	private ChartPanel chart;
	private String entryName = "";
	
	public ChartItem(ChartPanel chart, String entryName) {
		this.chart = chart;
		this.entryName = entryName;
	}
	
	/**
	 * The label is the output of decrypt2 applied to a constant.
	 */
	public String getLabel() { return decrypt2(""); }
	public JComponent getComponent() { return chart; }
	public int getPreferredWidth() { return -1; }
	public int getPreferredHeight() { return -1; }
	public String getEntryName() { return entryName; }
	
	public boolean isDeletable() { return true; }
	public boolean isOpenable() { return false; }
	public boolean isExpandable() { return false; }
	public boolean isExportable() { return false; }
	
	/**
	 * The key is picked by index mod 5, so index 7 uses case 2 (key 101). Because XOR undoes
	 * itself, running the method on its own output gives back the input. The if before the
	 * do-while keeps a zero-length input out of the loop.
	 */
	private static String decrypt2(String pass) {
		char[] characters = pass.toCharArray();
		int i = 0;
		
		// XOR each character with a repeating five-value key
		if (i < characters.length) do {
			int key;
			
			switch (i % 5) {
			case 0: key = 28; break;
			case 1: key = 84; break;
			case 2: key = 101; break;
			case 3: key = 55; break;
			default: key = 101; break;
			}
			
			characters[i] = (char)(characters[i] ^ key);
			i++;
		} while (i < characters.length);
		
		return new String(characters);
	}
	
}
