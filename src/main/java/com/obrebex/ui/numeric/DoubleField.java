/*
 * Right-aligned 15-column text field whose double value is parsed from and formatted into text by
 * the midiConfig object in the context's data, which is also installed as the field's commit-time
 * verifier.
 */
package com.obrebex.ui.numeric;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.text.BaseTextField;

import javax.swing.InputVerifier;
import javax.swing.JTextField;

public class DoubleField extends BaseTextField  {
	
	private AppContext settings;
	
	public DoubleField(AppContext appContext) {
		super(15);
		this.settings = appContext;
		verifier = settings.data.midiConfig;
		this.setHorizontalAlignment(JTextField.RIGHT);
	}
	
	public void setInputVerifier(InputVerifier iv) {
		verifier = iv;
	}
	
	public double getValue() {
		try {
			return settings.data.midiConfig.parseValue(getText());
		} catch (Exception ex) {
			// Any exception from parsing yields 0, so a failed parse cannot be told apart from a
			// real zero.
			return 0;
		}
	}
	
	public void setValue(double value) {
		setText(settings.data.midiConfig.formatValue(value));
	}
}
