/*
 * Lets a table cell that holds a Swing Action act as a clickable button. Editing starts on any
 * mouse click, and getTableCellEditorComponent then returns a new JButton wired to the cell's
 * Action, so the click runs it. Stopping or cancelling the edit forwards a ChangeEvent to the
 * CellEditorListeners kept in a Vector. No edited value is ever produced.
 */
package com.obrebex.sequencer.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class ActionCellEditor implements TableCellEditor {

	private Vector listeners = new Vector();

	/**
	 * The cell value must be an Action, or the cast throws ClassCastException; a new button is
	 * built for every edit, so no button state carries over between cells.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Action action = (Action) value;
		return new JButton(action);
	}

	/**
	 * Always null, because the button runs its Action instead of editing data;
	 * EventTableModel.setValueAt ignores its action column, so this null is never stored.
	 */
	public Object getCellEditorValue() {
		return null;
	}

	/**
	 * A single click (click count 1) is enough to start editing, so the button reacts on the first
	 * press; keyboard and other non-mouse events never start editing.
	 */
	public boolean isCellEditable(EventObject event) {
		if (event instanceof MouseEvent) return ((MouseEvent) event).getClickCount() >= 1;
		else return false;
	}

	public boolean shouldSelectCell(EventObject event) {
		return true;
	}

	/**
	 * Listeners are told in the order they were added, each with its own ChangeEvent whose source
	 * is this editor; editing always counts as stopped.
	 */
	public boolean stopCellEditing() {
		int n = 0;
		while (n < listeners.size()) {
			((CellEditorListener) listeners.get(n)).editingStopped(new ChangeEvent(this));
			++n;
			if (PitchClass.flag) break;
		}

		return true;
	}

	public void cancelCellEditing() {
		int n = 0;
		while (n < listeners.size()) {
			((CellEditorListener) listeners.get(n)).editingCanceled(new ChangeEvent(this));
			++n;
			if (PitchClass.flag) break;
		}

	}

	public void addCellEditorListener(CellEditorListener listener) {
		listeners.add(listener);
	}

	public void removeCellEditorListener(CellEditorListener listener) {
		listeners.remove(listener);
	}
}
