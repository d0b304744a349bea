/*
 * Decides validity through a pluggable FieldCheck and, when both borders are supplied, also swaps
 * the component's border to show the result.
 */
package com.obrebex.gui.field;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class CheckedBorderVerifier extends InputVerifier
{
	FieldCheck check;
	Border validBorder, invalidBorder;
	
	public CheckedBorderVerifier(Border validBorder, Border invalidBorder, FieldCheck check)
	{
		this.validBorder = validBorder;
		this.invalidBorder = invalidBorder;
		this.check = check;
	}

	/**
	 * Both borders stay null, so verify only reports the check's answer and never changes the
	 * border.
	 */
	public CheckedBorderVerifier(FieldCheck check)
	{
		this.check = check;
	}

	public void setCheck(FieldCheck check)
	{
		this.check = check;
	}

	public boolean verify(JComponent o)
	{
		boolean isValid = check.isValid(o);
		if (validBorder != null && invalidBorder != null)
		{
			if (isValid)
			{
				o.setBorder(validBorder);
				if (ParameterVerifier.flag == 0) return isValid;
			}
			o.setBorder(invalidBorder);
		}
		return isValid;
	}
}
