/*
 * Wraps a dragged node so the drag system can carry it. getTransferData and getData return the
 * wrapped object whatever flavor is asked for. The single flavor is built once in the static
 * initializer from a string that decode produces. isDataFlavorSupported compares the MIME type
 * against the same decoded string.
 */
package com.obrebex.ui.view.tree.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class NodeTransferable implements Transferable {
	public NodeTransferable(Object data) {
		this.data = data;
	}

	public Object getData() {
		return this.data;
	}

	public DataFlavor[] getTransferDataFlavors() {
		try {
			return new DataFlavor[] { flavor };
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
		return null;
	}

	public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
		if (dataFlavor.getMimeType().equals(decode("")))
			return true;
		return false;
	}

	public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
		return this.data;
	}

	// XOR-decodes a string constant with a five-value key
	private static String decode(String encoded) {
		// Each character is XORed with the key value chosen by its index modulo 5. The pending
		// flag alternates between the bounds check and one character step, and the array is
		// returned as a String once index reaches length.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		int pending = (length == 1) ? 0 : 1;
		while (true) {
			if (pending != 0) {
				if (index >= length)
					return new String(chars);
				pending = 0;
				continue;
			}
			char[] target = chars;
			int position = index;
			while (true) {
				char current = target[position];
				int key;
				switch (index % 5) {
				case 0:
					key = 57;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 84;
				}
				target[position] = (char) (current ^ key);
				index++;
				if (length != 0) {
					pending = 1;
					break;
				}
				target = chars;
				position = length;
			}
		}
	}

	public static DataFlavor flavor;
	private Object data;

	static {
		try {
			// If this constructor throws, the exception is printed and flavor stays null.
			flavor = new DataFlavor(decode(""));
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

}
