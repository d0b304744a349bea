/*
 * A two-column, ten-row table model over a fixed string array: the constructor fills rows 0 and 2
 * from a resource bundle and those stay read-only, while every other row accepts edits. Column 0
 * takes any text; column 1 keeps an edit only if it parses with dateFormat, storing the
 * re-formatted result.
 */
package com.obrebex.ui.dialog;

import com.obrebex.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

public class InfoTableModel extends DefaultTableModel {

    /**
     * An instance field, so each model owns its own cells; its shape must stay 10 by 2 to match
     * getRowCount and getColumnCount.
     */
    protected String[][] cells = {
            { decrypt(""), decrypt("") },
            { "", "" },
            { decrypt(""), decrypt("") },
            { "", "" },
            { "", "" },
            { "", "" },
            { "", "" },
            { "", "" },
            { "", "" },
            { "", "" }

    };

    SimpleDateFormat dateFormat = new SimpleDateFormat(
            decrypt(""));

    // column class, resolved by name on first use
    static Class columnClass;

    public InfoTableModel() {
        ResourceBundle bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
        cells[0][0] = bundle.getString(decrypt(""));
        cells[0][1] = bundle.getString(decrypt(""));
        cells[2][0] = bundle.getString(decrypt(""));
        cells[2][1] = bundle.getString(decrypt(""));
    }

    public Class getColumnClass(int colIndex) {
        return columnClass == null ? (columnClass = String.class) : columnClass;
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return 10;
    }

    public boolean isCellEditable(int row, int column) {
        // Rows 0 and 2 hold the bundle texts set in the constructor.
        return (row != 0 && row != 2);
    }

    public Object getValueAt(int row, int col) {
        return cells[row][col];
    }

    public void setValueAt(Object value, int row, int column) {
        if (column == 0) {
            // A null value throws NullPointerException here; in column 1 the catch absorbs it
            // instead.
            cells[row][0] = value.toString();
        } else {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the
                // next month before format writes the normalised text.
                Date date = dateFormat.parse(value.toString());
                cells[row][1] = dateFormat.format(date);
            } catch (Exception e) {
                // values that are no valid date are ignored
            }
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XORs each char with one of five keys chosen by index modulo 5; running it twice restores the
     * input.
     */
    private static String decrypt(String str) {
        char[] chars = str.toCharArray();
        int charsLength = chars.length;
        for (int i = 0; i < charsLength; i++) {
            char character = chars[i];
            int key;
            {
                switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 111;
                    break;
                }
            }
            character = (char) (character ^ key);
            chars[i] = character;
        }
        return new String(chars);
    }

}
