/*
 * Builds the single loader view: a PageTable whose data is an EntryTableModel for the given title
 * and source, wrapped in a TableItem. createTask accepts one decoded name; any other name, or an
 * exception while building, gives null.
 */
package com.obrebex.engine.factory;

import com.obrebex.engine.AppContext;
import com.obrebex.h.display.TableItem;
import com.obrebex.h.display.ViewItem;
import com.obrebex.table.model2.EntryTableModel;
import com.obrebex.ui.common.PageTable;

public class LoaderFactory {
	private static String[] names = new String[] {
			decode("")
	};
	private static String[] table = new String[] {
			decode("")
	};

	public static String[] getNames(){
		return names;
	}
	public static String lookup(int i){
		return table[i];
	}

	public static ViewItem createTask(AppContext appContext, String name, String display, String src) {
		if (name.equals(decode(""))) return buildFirst(appContext, display, src);
        System.out.println(decode("")+ name +"");
        return null;
	}

	private static ViewItem buildFirst(AppContext appContext, String title, String name) {
		try {
			// The table is created first because the model takes it as a constructor argument;
			// setData then attaches that model to the same table.
			PageTable table = new PageTable();
			table.setData(new EntryTableModel(appContext, table, title, name));
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String decode(String t) {
		int seed = 5;
		int seed1 = 55;
		int seed2 = 116; 
		int seed3 = 29; 
		int seed4 = 43;
		int seed5 = 124;
		char[] chars = t.toCharArray();
		int l = chars.length;
		int i = 0;
		// XOR every character with a repeating five-value key
		if (i < l) do {
			// The key order here differs from the other factories: i = 6 gives 6 % 5 = 1, so seed3
			// (29).
			chars[i] = (char) (chars[i] ^ 
			(i % seed == 0 ? seed4 : (i % seed == 1 ? seed3 : 
				(i % seed == 2 ? seed5 : (i % seed == 3 ? seed1 : seed2)
			))));
			i++;
		} while (i < l);
		return new String(chars);
	}
}
