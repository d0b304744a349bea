/*
 * Supplies a two-column table: column 0 holds read-only labels built from consecutive pairs of
 * short titles, column 1 shows and edits one double per row. Edited text is parsed by a
 * PercentSuffixVerifier into the caller's values array, which is kept by reference and returned by
 * getValues, so the caller sees each accepted edit. A zero value shows as a blank cell.
 */
package com.obrebex.ui.tuning;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.field.PercentSuffixVerifier;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Simple table model for editing a set of values. Also converts the entered
 * value to double.
 */
public class ProjectionTableModel extends AbstractTableModel {

  /**
   * Field initializers run in textual order, so the bundle must be declared before headers, which
   * read from it.
   */
  private ResourceBundle bundle = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());
  private String[] headers = new String[] {
    bundle.getString(decodeString("")),
    bundle.getString(decodeString(""))
  };
  private String[] rows;
  private double[] values;

  // Formats and parses the values shown in the table
  private PercentSuffixVerifier formatter = new PercentSuffixVerifier(false);
  static Class columnClass;

  public ProjectionTableModel(AppContext context, double[] values) {
    // Example: position 2 and size 3 give rows pairing titles 2 and 3, 3 and 4, and 4 and 5, so
    // shortTitles needs at least position + size + 1 entries.
    int position = context.getPosition();
    final int relative = context.getSize();
    rows = new String[relative];
    // The array is kept, not copied, and needs at least one entry per row.
    this.values = values;

    // Each row pairs a name with the next one; the position advances per row
    for (int i = 0; i < relative; i++) {
      // The pre-increment pairs each title with the next one and leaves position advanced for the
      // following row.
      String[] params = new String[] {
        context.data.tempo.shortTitles[position],
        context.data.tempo.shortTitles[++position]
      };
      rows[i] = MessageFormat.format(bundle.getString(decodeString("")), params);
    }
  }

  public double[] getValues() {
    return values;
  }

  @Override
  public int getColumnCount() {
    return headers.length;
  }

  @Override
  public int getRowCount() {
    return rows.length;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return headers[columnIndex];
  }

  @Override
  public Class getColumnClass(int columnIndex) {
    // Every column reports String.class, cached in a static field on first use.
    return columnClass == null ? (columnClass = String.class) : columnClass;
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    // Only the label column is read-only; every other column is editable.
    switch (col) {
      case 0:
        return false;
      default:
        return true;
    }
  }

  @Override
  public void setValueAt(Object aValue, int row, int col) {
    try {
      // Any failure, such as unparsable text or a null value, is swallowed and keeps the old
      // value; col is ignored, so this always writes the row's value.
      double numValue = formatter.parse(aValue.toString());
      values[row] = numValue;
    } catch (Exception ignored) {}
  }

  @Override
  public Object getValueAt(int row, int col) {
    switch (col) {
      case 0:
        return rows[row];
      case 1:
        // With no break, a zero value falls through to the default and shows as an empty string;
        // e.g. 0.0 shows blank while any nonzero value is formatted.
        if(values[row] != 0) return formatter.format(values[row]);
      default:
        return "";
    }
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      // initCause keeps the ClassNotFoundException as the cause of the thrown error.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  // Decodes an obfuscated string literal
  private static String decodeString(String s) {
    char[] chars = s.toCharArray();
    for(int i = 0, l = chars.length; i < l; i++) {
      // Each character is XORed with the key value for its index modulo 5.
      chars[i] ^= switch (i % 5) {
        case 0 -> 8;
        case 1 -> 86;
        case 2 -> 29;
        case 3 -> 61;
        default -> 5;
      };
    }
    return new String(chars);
  }
}
