/*
 * Focus listener that ends an in-progress edit in a SettingsPanel table when the listened
 * component loses focus. It reaches the editor through the panel's package-visible table and the
 * static cachedClass shared with SettingsPanel, so it stops the same editor that panel installed
 * for String cells.
 */
package com.obrebex.ui.options.view;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class CellEditFocusListener extends FocusAdapter {

	private final SettingsPanel settingsPanel;

	CellEditFocusListener(SettingsPanel settingsPanel) {
		this.settingsPanel = settingsPanel;
	}

	public void focusLost(FocusEvent e) {
		if (settingsPanel.table.isEditing()) {
			// Per the CellEditor contract, stopCellEditing accepts the partially edited value, so
			// typed text reaches the table model instead of staying in the editor.
			settingsPanel.table.getDefaultEditor(SettingsPanel.cachedClass == null ? (SettingsPanel.cachedClass = String.class) : SettingsPanel.cachedClass).stopCellEditing();
			System.out.println(xorDecode(""));
		}
	}

	// XORs each character with a repeating five-value key
	private static String xorDecode(String str) {
		char[] chars = str.toCharArray();
		int length = chars.length;
		int i = 0;
		if (i < length) do {
			int key;
			// The key repeats every five characters, so index 6 uses the same key as index 1; XOR
			// is its own inverse, so applying this twice returns the input.
			switch (i % 5) {
		        case 0: {
		            key = 65;
		            break;
		        }
		        case 1: {
		            key = 82;
		            break;
		        }
		        case 2: {
		            key = 124;
		            break;
		        }
		        case 3: {
		            key = 21;
		            break;
		        }
		        default: {
		            key = 98;
		            break;
		        }
			}
			chars[i] ^= key;
			i++;
		} while (i < length);
		return new String(chars);
	}
}
