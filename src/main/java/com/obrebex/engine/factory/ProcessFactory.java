/*
 * Chooses one of three views by name: an EqualWidthPrintTable, a PageTable backed by an
 * EditableRowTableModel, or a SimplePageTable, each wrapped in a TableItem with a decoded label.
 * Names come from getNames() or lookup(int), whose arrays both hold three entries. createTask
 * tests them in order and returns null when nothing matches or the build fails.
 */
package com.obrebex.engine.factory;

import com.obrebex.engine.AppContext;
import com.obrebex.h.display.TableItem;
import com.obrebex.h.display.ViewItem;
import com.obrebex.gui.editor.EditableRowTableModel;
import com.obrebex.gui.info.EqualWidthPrintTable;
import com.obrebex.ui.common.PageTable;
import com.obrebex.ui.table3.SimplePageTable;

public class ProcessFactory {
	private static String[] names = new String[] {
			decode(""), decode(""), decode("")
	};
	private static String[] table = new String[] {
			decode(""), decode(""), decode("")
	};
	
	public static String[] getNames(){
		return names;
	}
	/**
	 * An index of 3 or more, or a negative one, throws ArrayIndexOutOfBoundsException.
	 */
	public static String lookup(int i){
		return table[i];
	}

	public static ViewItem createTask(AppContext appContext, String name, String display, String src) {
		if (name.equals(decode(""))) return buildFirst(appContext, display, src);
		if (name.equals(decode(""))) return buildSecond(appContext, display, src);
		if (name.equals(decode("")))return buildThird(appContext, display, src);
        // The rejected name goes only to standard output; the caller sees just null.
        System.out.println(decode("")+ name +"");
        return null;
	}

	private static ViewItem buildFirst(AppContext appContext, String title, String name) {
		try {
			EqualWidthPrintTable printTable = new EqualWidthPrintTable(appContext, name);
			return new TableItem(printTable, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static ViewItem buildSecond(AppContext appContext, String title, String name) {
		try {
			// The table must exist before the model that receives it, and setData links the two
			// before they are wrapped.
			PageTable table = new PageTable();
			table.setData(new EditableRowTableModel(appContext, table, title, name));
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildThird(AppContext appContext, String title, String name) {
		try {
			SimplePageTable printTable = new SimplePageTable(appContext, name);
			return new TableItem(printTable, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static String decode(String t) {
		int seed = 5;
		int seed1 = 119;
		int seed2 = 82; 
		int seed3 = 34; 
		int seed4 = 16;
		int seed5 = 23;
		char[] chars = t.toCharArray();
		int l = chars.length;
		int i = 0;
		// XOR every character with a repeating five-value key
		if (i < l) do {
			// Residues 0 to 4 use seed1, seed4, seed2, seed5 and seed3; for i = 9, 9 % 5 = 4 picks
			// seed3 (34).
			chars[i] = (char) (chars[i] ^ 
			(i % seed == 0 ? seed1 : (i % seed == 1 ? seed4 : 
				(i % seed == 2 ? seed2 : (i % seed == 3 ? seed5 : seed3)
			))));
			i++;
		} while (i < l);
		return new String(chars);
	}
}
