/*
 * Wraps a JTable as a ViewItem whose deletability comes from the locked flag given at
 * construction. It can't be opened, expanded or exported. Both preferred dimensions are -1, so
 * ItemPanel sizes it from the table itself.
 */
package com.obrebex.h.display;

import javax.swing.JComponent;
import javax.swing.JTable;

public class TableItem extends ViewItem {
	
	private JTable table;
	
	private String entryName = "";
	
	/**
	 * When true, isDeletable returns false. ItemPanel then shows no delete button, and with the
	 * other flags false it builds no button row at all.
	 */
	private boolean locked = false;
	
	public TableItem(JTable table, String entryName, boolean locked) {
		this.table = table;
		this.entryName = entryName;
		this.locked = locked;
	}
	
	public String getLabel() { return decrypt4(""); }
	public JComponent getComponent() { return table; }
	public int getPreferredWidth() { return -1; }
	public int getPreferredHeight() { return -1; }
	public String getEntryName() { return entryName; }
	
	public boolean isDeletable() { return !locked; }
	public boolean isOpenable() { return false; }
	public boolean isExpandable() { return false; }
	public boolean isExportable() { return false; }
	
	/**
	 * The key comes from index mod 5, so index 6 uses case 1 (key 67). Applying the method twice
	 * restores the input.
	 */
	private static String decrypt4(String pass) {
		char[] characters = pass.toCharArray();
		int i = 0;
		
		// XOR each character with a repeating five-value key
		if (i < characters.length) do {
			int key;
			
			switch (i % 5) {
			case 0: key = 58; break;
			case 1: key = 67; break;
			case 2: key = 6; break;
			case 3: key = 42; break;
			default: key = 121; break;
			}
			
			characters[i] = (char)(characters[i] ^ key);
			i++;
		} while (i < characters.length);
		
		return new String(characters);
	}
	
}
