/*
 * Presents a Vector of ScheduledPayment rows as a four-column table: month, period as text, amount
 * formatted by the project's config, and a remove action for each row. An edit writes into its row
 * object and appends a fresh row when the last row changes. It then fires table events and finally
 * notifies the PaymentCallback. The static ScheduledPayment.skipFlag is read in the constructor,
 * where it may invert AppContext.debugEnabled, and in setValueAt, where it lets one column's edit
 * fall through into the next column's handlers.
 */
package com.obrebex.finplan.loan.ui.schedule;

import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.swing.SwingUtils;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the payment rows. The last column holds an action that
 * removes its row; editing the last row appends a new empty one.
 */
class PaymentTableModel extends AbstractTableModel {
    private AppContext project;
    private PaymentCallback listener;
    /**
     * The constructor stores the caller's Vector itself, so removed and appended rows change it
     * directly; a null Vector is reported as zero rows.
     */
    private Vector rows;
    private String[] columnNames;
    /**
     * This initializer runs before the constructor body. Each slot takes the cached Class or loads
     * and caches it, so a missing class shows up as NoClassDefFoundError while the model is being
     * built. The second and third slots share cachedClass2 and therefore hold the same Class.
     */
    private Class[] columnClasses = {
            cachedClass1 == null ? (cachedClass1 = loadClass(localize(""))) : cachedClass1,
            cachedClass2 == null ? (cachedClass2 = loadClass(localize(""))) : cachedClass2,
            cachedClass2 == null ? (cachedClass2 = loadClass(localize(""))) : cachedClass2,
            cachedClass3 == null ? (cachedClass3 = loadClass(localize(""))) : cachedClass3,
    };

    public PaymentTableModel(AppContext project, PaymentCallback listener, String[] columnNames, Vector rows) {
        this.project = project;
        this.listener = listener;
        this.columnNames = columnNames;
        this.rows = rows;
        // Each model built while skipFlag is true inverts the global debug flag; when skipFlag is
        // false nothing changes.
        boolean flag = ScheduledPayment.skipFlag;
        if (flag) {
            AppContext.debugEnabled = !AppContext.debugEnabled;
        }
    }

    private void removeRow(int index) {
        // If the user declines the prompt, which has no parent frame, the rows stay as they are
        // and no event or callback fires.
        if (!SwingUtils.confirm((JFrame) null, localize(""))) {
            return;
        }
        rows.remove(index);
        // A structure-change event makes listening tables re-read the whole model instead of one
        // deleted row.
        fireTableStructureChanged();
        this.listener.onPaymentChanged();
    }

    @Override
    public int getRowCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        // The fixed count of four must match columnNames and columnClasses, or the getters below
        // index past their arrays.
        return 4;
    }

    @Override
    public String getColumnName(int i) {
        return columnNames[i];
    }

    @Override
    public Class getColumnClass(int i) {
        return columnClasses[i];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 3 holds the remove action and is the only read-only column.
        return columnIndex != 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Every element is cast to ScheduledPayment, so any other type throws ClassCastException.
        ScheduledPayment sp = (ScheduledPayment) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return sp.getMonth();
            case 1:
                /* period — integer label */
                return Integer.toString(sp.getPeriod());
            case 2:
                /* amount — formatted by the project's number format */
                return project.data.midiConfig.formatValue(sp.getAmount());
            case 3:
                /* remove-row action, disabled when only 1 row */
                Action del = new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The action captures rowIndex from this call and removes whatever row
                        // sits at that index when it fires.
                        removeRow(rowIndex);
                    }
                };
                // The action is disabled when one row is left, so it can never empty the table;
                // with 2 rows, both actions are enabled.
                del.setEnabled(rows.size() != 1);
                del.putValue(localize(""), localize(""));
                return del;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        boolean flag = ScheduledPayment.skipFlag;

        // The row is fetched before the null check, so an index out of range throws even when the
        // value is null.
        ScheduledPayment sp = (ScheduledPayment) rows.get(rowIndex);

        // A null value changes nothing: no row is appended, no events fire and no callback runs.
        if (newValue == null) {
            return;
        }

        switch (columnIndex) {
            case 0:
                sp.setMonth((PitchClass) newValue);
                // With skipFlag false, each column is handled on its own; with it true, a month
                // edit is also parsed as a period and then possibly as an amount.
                if (!flag) {
                    break;
                }
                // falls through when the flag is set
            case 1:
                try {
                    sp.setPeriod(Integer.parseInt(newValue.toString().trim()));
                    break;
                } catch (NumberFormatException nfe) {
                    // A period that fails to parse, such as "abc", leaves the period unchanged;
                    // with the flag set, the same text is then tried as an amount.
                    if (!flag) {
                        break;
                    }
                }
                // falls through when the flag is set
            case 2:
                try {
                    // Any value parseValue rejects sets the amount to 0 instead of keeping the old
                    // amount.
                    sp.setAmount(project.data.midiConfig.parseValue(newValue.toString().trim()));
                } catch (Exception ex) {
                    sp.setAmount(0);
                }
                break;
            default:
                break;
        }

        /* editing the last row appends a fresh empty row */
        if (rowIndex == rows.size() - 1) {
            rows.addElement(new ScheduledPayment(PitchClass.of(0), project.data.tempo.currentYear, 0));
            fireTableStructureChanged();
        }
        // Data-changed fires after every non-null edit, and the callback comes last so it sees the
        // updated rows.
        fireTableDataChanged();

        this.listener.onPaymentChanged();
    }

    /* ---- holding cells for the per-column Class instances ---------------------------- */
    static Class cachedClass1 = null;
    static Class cachedClass2 = null;
    static Class cachedClass3 = null;

    /** Loads a column class by name. */
    static Class loadClass(String className) {
        try {
            // A missing class is rethrown as NoClassDefFoundError that keeps only the original
            // message.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** Decodes a string with a five-byte repeating XOR key. */
    private static String localize(String _in) {
        // Same five-constant XOR scheme as CreditInfoDialog.localize but with different constants,
        // so each class's strings only decode with that class's own method.
        char[] ca = _in.toCharArray();
        int l = ca.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0: ca[i] = (char) (ca[i] ^ 0x09); break;
                case 1: ca[i] = (char) (ca[i] ^ 0x2d); break;
                case 2: ca[i] = (char) (ca[i] ^ 0x13); break;
                case 3: ca[i] = (char) (ca[i] ^ 0x08); break;
                default: ca[i] = (char) (ca[i] ^ 0x19); break;
            }
        }
        return new String(ca);
    }
}
