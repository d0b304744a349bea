/*
 * Right-aligned text field that reads and writes a double through one PercentSuffixVerifier, which
 * is also installed as the verifier that BaseTextField runs on Enter and on focus loss.
 */
package com.obrebex.ui.numeric;

import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.ui.text.BaseTextField;

import javax.swing.InputVerifier;
import javax.swing.JTextField;

public class FormattedField extends BaseTextField  {
	
	PercentSuffixVerifier formatter = new PercentSuffixVerifier(false);
	/**
	 * Shared by every instance; the constructor raises it only while AppContext.debugEnabled is
	 * true, and YearField reads it.
	 */
	public static int instances;
	
	public FormattedField() {
		super();
		int j = instances;
		verifier = formatter;
		this.setHorizontalAlignment(JTextField.RIGHT);
		if (AppContext.debugEnabled)
			instances = ++j;
	}
	
	/**
	 * Replaces the field's own verifier rather than Swing's, so the replacement runs on commit
	 * through BaseTextField.
	 */
	public void setInputVerifier(InputVerifier iv) {
		verifier = iv;
	}
	
	public double getValue() {
		try {
			return formatter.parse(getText());
		} catch (Exception ex) {
			// Text that fails to parse reads as 0.
			return 0;
		}
	}
	
	public void setValue(double value) {
		setText(formatter.format(value));
	}
}
