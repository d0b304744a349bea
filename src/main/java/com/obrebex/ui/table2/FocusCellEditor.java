/*
 * DefaultCellEditor for a text field, check box or combo box that also commits the edit when its
 * component loses focus. The editing flag is set when the table asks for the editor component and
 * cleared on stop or cancel. A focus loss outside an edit therefore does nothing.
 */
package com.obrebex.ui.table2;

import com.obrebex.engine.AppContext;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FocusCellEditor extends DefaultCellEditor implements FocusListener
{
	private boolean editing;

	public FocusCellEditor(JTextField jtextfield) {
		super(jtextfield);
		editing = false;
		jtextfield.addFocusListener(this);
	}

	public FocusCellEditor(JCheckBox jcheckbox)
	{
		super(jcheckbox);
		editing = false;
		jcheckbox.addFocusListener(this);
	}

	public FocusCellEditor(JComboBox jcombobox)
	{
		super(jcombobox);
		boolean flag = ColumnWidthModel.widthFlag;
		editing = false;
		jcombobox.addFocusListener(this);
		if (AppContext.debugEnabled)
			ColumnWidthModel.widthFlag = !flag;
	}

	public void focusGained(FocusEvent focusevent)
	{
	}

	/**
	 * Commits the pending value when the user moves focus elsewhere instead of leaving the edit
	 * open.
	 */
	public void focusLost(FocusEvent focusevent)
	{
		if (editing)
			stopCellEditing();
	}

	public Component getTableCellEditorComponent(JTable jtable, Object obj,
			boolean flag, int j, int i)
	{
		editing = true;
		return super.getTableCellEditorComponent(jtable, obj, flag, j, i);
	}

	public void cancelCellEditing()
	{
		editing = false;
		super.cancelCellEditing();
	}

	/**
	 * The flag is cleared before delegating, so a focus loss caused while stopping does not call
	 * stopCellEditing again.
	 */
	public boolean stopCellEditing()
	{
		editing = false;
		return super.stopCellEditing();
	}
}
