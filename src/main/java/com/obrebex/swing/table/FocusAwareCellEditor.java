/*
 * Text-field cell editor that wraps a DefaultCellEditor around a JTextField whose margins match
 * CellStyle's default padding. JTable calls isCellEditable first, which records whether a mouse
 * event started the edit. getTableCellEditorComponent then selects all the text. For non-mouse
 * starts, it also queues a focus request so typing goes straight into the field. If the field
 * loses focus while the table is still editing, the edit is committed through stopCellEditing.
 * Stop and cancel clear both the table reference and the mouse flag for the next session.
 */
package com.obrebex.swing.table;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class FocusAwareCellEditor implements TableCellEditor {
    private DefaultCellEditor delegate;
    private JTextField textField;
    private JTable table;
    /**
     * Set to true only by isCellEditable on a MouseEvent, and reset only by stopCellEditing or
     * cancelCellEditing.
     */
    private boolean editedByMouse = false;

    public FocusAwareCellEditor() {
        this.textField = new JTextField();
        this.textField.setMargin(new Insets(1, 3, 1, 3)); // top, left, bottom, right
        this.textField.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // A mouse-started edit gets no programmatic focus request, so the text is selected
                // again when the click gives the field focus.
                if (editedByMouse)
                    textField.selectAll();
            }

            @Override
            public void focusLost(FocusEvent e) {
            	// Table is null outside an active edit, so focus changes after stop or cancel do
            	// nothing.
            	if (table == null) return;
                if (table.isEditing())
                    stopCellEditing();
            }
        });
        this.delegate = new DefaultCellEditor(textField);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component component = delegate.getTableCellEditorComponent(table, value,
                isSelected, row, column);
        // Stored so the focus listener can check whether this table is still editing.
        this.table = table;
        textField.selectAll();
        
        if (!editedByMouse) {
            Runnable requestFocus = new Runnable() {
                public void run() {
                    textField.requestFocus();
                }
            };
            // Deferred because JTable adds the editor component only after this method returns. An
            // immediate request could target a field that is not yet showing.
            SwingUtilities.invokeLater(requestFocus);
        }

        return component;
    }

    public Object getCellEditorValue() {
        return delegate.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent)
            editedByMouse = true;
        return delegate.isCellEditable(event);
    }

    public boolean shouldSelectCell(EventObject event) {
        return delegate.shouldSelectCell(event);
    }

    public boolean stopCellEditing() {
    	// Clearing table before delegating means a focusLost fired while the table removes the
    	// editor sees null and does not stop editing a second time.
    	table = null;
    	editedByMouse = false;
        return delegate.stopCellEditing();
    }

    public void cancelCellEditing() {
    	table = null;
    	editedByMouse = false;
        delegate.cancelCellEditing();
    }

    public void addCellEditorListener(CellEditorListener listener) {
        delegate.addCellEditorListener(listener);
    }

    public void removeCellEditorListener(CellEditorListener listener) {
        delegate.removeCellEditorListener(listener);
    }

    /**
     * Package-level static access to the private field, used by FocusRequester.
     */
    static JTextField getTextField(FocusAwareCellEditor editor) {
        return editor.textField;
    }
}
