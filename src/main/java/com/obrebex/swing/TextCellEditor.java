/*
 * Wraps a DefaultCellEditor around a single JTextField, adding select-all when editing starts and
 * committing the edit when the field loses focus. Callers must use prepareEditor to get the
 * component. It records the table so the focus listener can tell an edit is in progress, and
 * stopCellEditing and cancelCellEditing clear that reference. The remaining CellEditor methods
 * pass straight to the delegate.
 */
package com.obrebex.swing;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * A text cell editor that uses JTextField as the editing component.
 */
class TextCellEditor implements CellEditor {
    private DefaultCellEditor delegate;
    private JTextField editorField;
    private JTable table;
    
    public TextCellEditor() {
        editorField = new JTextField();
        editorField.setMargin(new Insets(1, 3, 1, 3));
        editorField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // table is null outside an edit, so a focus loss after stop or cancel does
                // nothing.
                if (table == null) return;
                if (table.isEditing()) {
                    // Committing here keeps the typed value when the user clicks elsewhere,
                    // instead of leaving the cell in edit mode.
                    stopCellEditing();
                }
            }
        });
        
        this.delegate = new DefaultCellEditor(editorField);
    }
    
    public Component prepareEditor(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        Component component = delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Runs after the delegate has loaded the value, so the whole old text is selected and
        // typing replaces it.
        editorField.selectAll();
        return component;
    }

    public Object getCellEditorValue() {
        return delegate.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent) {
        return delegate.isCellEditable(anEvent);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return delegate.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
        // Cleared before delegating, so a focus loss caused by removing the editor finds null and
        // does not stop editing a second time.
        this.table = null;
        return delegate.stopCellEditing();
    }

    public void cancelCellEditing() {
        this.table = null;
        delegate.cancelCellEditing();
    }

    public void addCellEditorListener(CellEditorListener l) {
        delegate.addCellEditorListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        delegate.removeCellEditorListener(l);
    }
}
