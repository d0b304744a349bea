/*
 * Four-column, right-aligned year field using a DigitsDocument built from the given toolkit. On
 * commit, verifier2 expands short years to four digits. getYear reads the text back and falls back
 * to 1900 when it is blank or unparsable.
 */
package com.obrebex.ui.numeric;

import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.DigitsDocument;
import com.obrebex.ui.text.BaseTextField;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class YearField extends BaseTextField {

	public YearField(Toolkit toolkit) {
		super(4);
		int j = FormattedField.instances;
		setDocument(new DigitsDocument(toolkit));
		verifier = verifier2;
		this.setHorizontalAlignment(JTextField.RIGHT);
		if (j != 0)
			AppContext.debugEnabled = !AppContext.debugEnabled;
	}

	public void setInputVerifier(InputVerifier iv) {
		verifier = iv;
	}

	/**
	 * There is no range check here; any parsable integer is returned as is.
	 */
	public int getYear() {
		if (getText().trim().equals(""))
			return 1900;

		try {
			return Integer.parseInt(getText());
		}
		catch (Exception ex) {
			return 1900;
		}
	}

	public void setYear(int j) {
		setText(Integer.toString(j));
	}

	/**
	 * Works on the trimmed text. Blank passes unchanged. Values outside 0..9999 have their text
	 * replaced. Values below 30 gain 2000, so 5 becomes 2005. Values from 30 to 99 gain 1900, so
	 * 45 becomes 1945. Values from 100 to 9999 are kept. Each path that finishes returns true.
	 * Integer.parseInt throws NumberFormatException on non-numeric text.
	 */
	InputVerifier verifier2 = (new InputVerifier() {
		public boolean verify(JComponent jcomponent) {
			JTextField jtextfield = (JTextField) jcomponent;
			String s = jtextfield.getText().trim();
			if (s.equals("")) {
				return true;
			}
			int i = Integer.parseInt(s);
			if (i < 0 || i > 9999) {
				jtextfield.setText(decode(""));
				return true;
			}
			if (i < 30) {
				i += 2000;
				jtextfield.setText(Integer.toString(i));
				if (FormattedField.instances == 0)
					return true;
			}
			if (i < 100) {
				i += 1900;
				jtextfield.setText(Integer.toString(i));
				return true;
			}
			return true;
		}

		// XORs each character with a key that cycles through five values
		private static String decode(String s) {
			char c[] = s.toCharArray();
			int i = 0;
			if (i < c.length) do {
				int k;
				switch (i % 5) {
				case 0: // '\0'
					k = 27;
					break;

				case 1: // '\001'
					k = 101;
					break;

				case 2: // '\002'
					k = 62;
					break;

				case 3: // '\003'
					k = 100;
					break;

				default:
					k = 89;
					break;
				}
				c[i] ^= k;
				++i;
			} while (i < c.length);
			return new String(c);
		}
	});

}
