/*
 * Builds one of eleven report views, each a PrintableTable around a different table model, and
 * wraps it in a TableItem labelled with a decoded prefix, the title and the source name. names and
 * table hold eleven entries each and are read through getNames() and lookup(int). createTask tests
 * eleven decoded keys in order and returns the result of the first matching builder. An unmatched
 * name can also flip the shared ChartSetup.toggled flag when AppContext.debugEnabled is set. Null
 * comes back for an unknown name or when a model or table constructor throws.
 */
package com.obrebex.engine.factory;

import com.obrebex.engine.AppContext;
import com.obrebex.h.display.TableItem;
import com.obrebex.h.display.ViewItem;
import com.obrebex.table.view.DetailTableModel;
import com.obrebex.table4.DrumListModel;
import com.obrebex.table4.GridTableModel;
import com.obrebex.table4.ListTableModel;
import com.obrebex.table4.PrintableTable;
import com.obrebex.table4.ProgramListModel;
import com.obrebex.table4.ReportTableModel;
import com.obrebex.table4.SampleListModel;
import com.obrebex.table4.SoundTableModel;
import com.obrebex.table4.StepTableModel;
import com.obrebex.table4.SummaryTableModel;
import com.obrebex.ui.tables.ParameterTableModel;

public class StepFactory {
	/**
	 * getNames() hands out this array itself, so a caller writing into it changes the names that
	 * every later caller sees.
	 */
	private static String[] names = new String[] {
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""),
			decode(""), decode(""),
			decode(""),decode("")
			,decode("")
	};
	private static String[] table = new String[] {
			decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""),
			decode(""), decode(""),
			decode(""),decode("")
			,decode("")
	};
	
	public static String[] getNames(){
		return names;
	}
	/**
	 * There is no bounds check: i must be 0 to 10, otherwise ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	public static String lookup(int i){
		return table[i];
	}
	
	public static ViewItem createTask(AppContext appContext, String name, String display, String src) {
		// The flag is captured on entry; matched names return before it is used, so only an
		// unmatched call can change it.
		boolean previous=ChartSetup.toggled; 
		// The first match wins; equals is called on name, so a null name throws
		// NullPointerException before any builder runs. display is passed as the builder's title
		// and src as its name.
		if (name.equals(decode(""))) return buildFirst(appContext, display, src);
		if (name.equals(decode(""))) return buildSecond(appContext, display, src);
		if (name.equals(decode(""))) return buildThird(appContext, display, src);
		if (name.equals(decode(""))) return buildFourth(appContext, display, src);
		if (name.equals(decode(""))) return buildFifth(appContext, display, src);
		if (name.equals(decode(""))) return buildSixth(appContext, display, src);
		if (name.equals(decode(""))) return buildSeventh(appContext, display, src);
		if (name.equals(decode(""))) return buildEighth(appContext, display, src);
		if (name.equals(decode(""))) return buildNinth(appContext, display, src);
		if (name.equals(decode(""))) return buildTenth(appContext, display, src);
		if (name.equals(decode(""))) return buildEleventh(appContext, display, src);

        System.out.println(decode("")+ name +"");
        // With debugEnabled set, each unmatched call flips the flag: false becomes true, and a
        // second unmatched call turns it back to false. Without debugEnabled the flag is left
        // untouched.
        if (AppContext.debugEnabled) ChartSetup.toggled = !previous;
        return null;
	}

	/**
	 * Every builder follows the same pattern. It builds the model from the context and source name
	 * and wraps it in a PrintableTable, passing null as the second argument and empty width and
	 * alignment arrays, then labels the result; only the model class differs between builders.
	 */
	private static ViewItem buildFirst(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			// The model is constructed inside the try, so an exception from the model, as well as
			// one from the table, is printed and turned into null.
			PrintableTable table = new PrintableTable(new ReportTableModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildSecond(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new SoundTableModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildThird(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new GridTableModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildFourth(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new ParameterTableModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	private static ViewItem buildFifth(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new DrumListModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildSixth(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new ProgramListModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildSeventh(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new SampleListModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static ViewItem buildEighth(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new ListTableModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildNinth(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new DetailTableModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildTenth(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			PrintableTable table = new PrintableTable(new StepTableModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static ViewItem buildEleventh(AppContext appContext, String title, String name) {
		try {
			int[] colWidth = new int[] {};
			int[] colAlignment = new int[] {};
			// createTask reaches the builders only through its string tests, so a new builder
			// needs its own test there.
			PrintableTable table = new PrintableTable(new SummaryTableModel(appContext, name), null, colWidth, colAlignment);
			return new TableItem(table, decode("")+ title +""+name, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * It relies only on locals, so the static array initializers above can call it while the class
	 * is still being initialized.
	 */
	private static String decode(String t) {
		int seed = 5;
		int seed0 = 30;
		int seed1 = 31;
		int seed2 = 81; 
		int seed3 = 127; 
		int seed4 = 66;
		char[] chars = t.toCharArray();
		int l = chars.length;
		int i = 0;
		// XOR every character with a repeating five-value key
		if (i < l) do {
			// The key order is seed0, seed1, seed4, seed2 and seed3 for residues 0 to 4; for i =
			// 8, 8 % 5 = 3 picks seed2 (81). The i < l guard matters because a do-while body runs
			// once before testing, and on an empty array that first run would read chars[0].
			chars[i] = (char) (chars[i] ^ 
			(i % seed == 0 ? seed0 : (i % seed == 1 ? seed1 : 
				(i % seed == 2 ? seed4 : (i % seed == 3 ? seed2 : seed3)
			))));
			i++;
		} while (i < l);
		return new String(chars);
	}
}
