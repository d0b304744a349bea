/*
 * Builds the table's row list from the engine store. It takes rows from the sound node, the
 * program node and the sound page, then adds a header ParameterSet and a ParameterSet of level
 * parameters for the current page. rebuild clears the rows first, so each call starts from an
 * empty list, and it ends with buildCells so the cells match the new rows.
 */
package com.obrebex.table.model;

import com.obrebex.engine.AppContext;
import com.obrebex.levels.Levels;
import com.obrebex.engine.parameter.ParameterSet;
import com.obrebex.engine.parameter.track.LevelParameter;

public class ExtendedTableModel extends BaseTableModel {
	
	public ExtendedTableModel(AppContext app, boolean grouped) {
		super(app, grouped);
	}

	@Override
	public void rebuild() {
		rows.clear();
		app.data.effects.engineStore.getSoundNode().collectRows(rows, true, 0, grouped, true, true);
		app.data.effects.engineStore.getProgramNode().collectRows(rows, true, 0, grouped, true, true);
		app.data.effects.engineStore.addSoundPage(rows, grouped, true, true);
		
		// A failure while adding the level rows is printed and swallowed; the rows gathered above
		// stay, and buildCells still runs.
		try {
			rows.add(new ParameterSet(0, xorString3(""), 0));
			ParameterSet levels = new ParameterSet(0, xorString3(""), 4);
			Levels tempLevels = app.data.effects.engineStore.getCurrentPage();
			Levels otherTempLevels = null;
			// The current page is passed a second time only when the selected index is not 0; at
			// index 0 the second argument is null.
			if (app.data.effects.engineStore.getSelectedIndex() != 0) {
				otherTempLevels = tempLevels;
			}
			levels.fillParameters(app, new LevelParameter(app,
					2, grouped, 0),
					tempLevels, otherTempLevels, grouped, true);
			rows.add(levels);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
		
		buildCells();
	}

	// Decodes an obfuscated string literal by XOR with a five-character key
	private static String xorString3(String string) {
		char[] array = string.toCharArray();
		int j = 0;
		if (j < array.length) do {
			char c = array[j];
			char c2 = '0';
			switch (j % 5) {
			case 0:
				c2 = '\u007f';
				break;
			case 1:
				c2 = 'L';
				break;
			case 2:
				c2 = '~';
				break;
			case 3:
				c2 = '\t';
				break;
			case 4:
				c2 = '@';
				break;
			}
			array[j] = (char)(c ^ c2);
			j++;
		} while (j < array.length);
		return new String(array);
	}
}
