/*
 * Supplies a two-column table of locales, labels on the left and editable translations on the
 * right, backed by the same StringConfig a LanguagePanel edits. Row count and labels follow the
 * translator's override mode and the current project file's name exactly as the popup's own model
 * does, but edits here touch only the translator, not any text field. Building one while
 * AppContext.debugEnabled is set increments LanguagePanel.debugFlag.
 */
package com.obrebex.ui.options.view;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class LocaleTableModel extends AbstractTableModel
{
    private ResourceBundle resources;
    private AppContext settings;
    private StringConfig translator;
    private String[] columnNames;
    static Class editorClass;
    
    public LocaleTableModel(final AppContext settings, final StringConfig translator) {
        super();
        this.resources = ResourceBundle.getBundle(decodeText(""), Application.getStrings().getLocale());
        this.columnNames = new String[] { this.resources.getString(decodeText("")), this.resources.getString(decodeText("")) };
        this.settings = settings;
        this.translator = translator;
        if (AppContext.debugEnabled) {
            LanguagePanel.debugFlag++;
        }
    }
    
    /**
     * Fires a structure change, which is needed whenever override mode flips, because the row
     * count then moves between one and LocaleProfile.NAMES.length and the JTable must query it
     * again.
     */
    public void refresh() {
        this.fireTableStructureChanged();
    }
    
    @Override
    public int getRowCount() {
        // Override mode exposes only row 0, keyed by LocaleProfile.KEYS[0].
        if (this.translator.hasOverride()) {
            return 1;
        }
        return LocaleProfile.NAMES.length;
    }
    
    @Override
    public int getColumnCount() {
        return 2;
    }
    
    @Override
    public Class getColumnClass(final int n) {
        // Every column reports String.class, cached in editorClass on first call, so a JTable
        // picks its String editor and renderer for both.
        return (LocaleTableModel.editorClass == null) ? (LocaleTableModel.editorClass = String.class) : LocaleTableModel.editorClass;
    }
    
    @Override
    public String getColumnName(final int n) {
        return this.columnNames[n];
    }
    
    @Override
    public boolean isCellEditable(final int n, final int n2) {
        if (n2 == 0) {
            return false;
        }
        return true;
    }
    
    @Override
    public Object getValueAt(final int n, final int n2) {
        // The label is assembled from decoded pieces: the project file's own locale gets extra
        // pieces on both sides, and override mode swaps the display name for the resource caption
        // unless debugFlag is nonzero, in which case both appear.
        if (n2 == 0) {
            String string = decodeText("");
            if (LocaleProfile.KEYS[n].equals(this.settings.data.projectFile.getName())) {
                string += decodeText("");
            }
            if (this.translator.hasOverride()) {
                string += this.resources.getString(decodeText(""));
                if (LanguagePanel.debugFlag != 0) {
                    string += LocaleProfile.NAMES[n];
                }
            }
            else {
                string += LocaleProfile.NAMES[n];
            }
            if (LocaleProfile.KEYS[n].equals(this.settings.data.projectFile.getName())) {
                string += decodeText("");
            }
            return string + decodeText("");
        }
        if (n2 == 1) {
            return this.translator.lookup(LocaleProfile.KEYS[n]);
        }
        return "";
    }
    
    @Override
    public void setValueAt(Object o, final int n, final int n2) {
        // Null becomes an empty string before storing; the column argument is not consulted, and
        // unlike the popup's model no text field is updated.
        if (o == null) {
            o = "";
        }
        this.translator.put(LocaleProfile.KEYS[n], o.toString());
        this.fireTableDataChanged();
    }
    
    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError with the original as
     * its cause.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    // Decodes an obfuscated string constant by XOR with a repeating five-value key.
    private static String decodeText(final String s) {
        final char[] charArray = s.toCharArray();
        int n = 0;
        if (n < charArray.length) do {
            int key;
            // The key repeats every five characters by index; XORing twice with the same key
            // returns the original char.
            switch (n % 5) {
                case 0: {
                    key = 2;
                    break;
                }
                case 1: {
                    key = 28;
                    break;
                }
                case 2: {
                    key = 60;
                    break;
                }
                case 3: {
                    key = 39;
                    break;
                }
                default: {
                    key = 17;
                    break;
                }
            }
            charArray[n] = (char)(charArray[n] ^ key);
            ++n;
        } while (n < charArray.length);
        return new String(charArray);
    }
}
