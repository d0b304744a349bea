/*
 * Backs a three-column table of strings whose rows are a Vector kept in the project's table store
 * under the table's title. The constructor reuses a stored Vector or builds one with a localized,
 * read-only header row plus five blank rows and stores it. Edits write straight into the row
 * arrays. updateTrailingRow then appends a blank row when the last row gets text, or trims surplus
 * blank rows when a cell is cleared. The listening PageTable refits its row heights after each
 * change.
 */
package com.obrebex.gui.editor;

import com.obrebex.engine.AppContext;
import com.obrebex.ui.common.PageTable;
import com.obrebex.ui.common.StyledTableModel;
import com.obrebex.locale.LocaleProfile;

import java.util.ResourceBundle;
import java.util.Vector;

public class EditableRowTableModel extends StyledTableModel {

  private AppContext project;
  private String title;
  private String localeKey;
  /**
   * Each element is a String[] of three cells, and element 0 holds the header labels.
   */
  private Vector rows;

  /**
   * This is the initial row count, header included; trimming in updateTrailingRow only removes
   * rows past index 7.
   */
  private final int rowLimit = 6;

  private PageTable changeListener;
  public static boolean skipFlag;

  public EditableRowTableModel(AppContext project,
                               PageTable changeListener,
                               String title,
                               String localeKey) {

    boolean flag = skipFlag;
    this.project = project;
    this.changeListener = changeListener;
    this.title = title;
    this.localeKey = localeKey;
    ResourceBundle bundle =
        ResourceBundle.getBundle(
            unscramble(
                ""),
            LocaleProfile.locales[
                LocaleProfile.indexOf(localeKey)]);

    // A table already stored under this title takes precedence; only when none exists is a fresh
    // one built and stored below.
    this.rows = project.data.clock.getTable(title);

    if (this.rows == null) {
      this.rows = new Vector(10, 10);
      String[] cells = new String[]{
          bundle.getString(unscramble("")),
          bundle.getString(unscramble("")),
          bundle.getString(unscramble(""))
      };

      this.rows.add(cells);

      // This runs for id 0 to 4, adding five blank rows so that the new table has six rows
      // counting the header.
      for (int id = 0;
           id + 1 < this.rowLimit;
           ++id) {

        cells = new String[]{"", "", ""};

        this.rows.add(cells);
        if (flag) {
          return;
        }

        if (flag) {
          AppContext.debugEnabled = !AppContext.debugEnabled;
          break;
        }
      }

      project.data.clock.putTable(title, this.rows);
    }
  }

  public int getColumnCount() {
    return 3;
  }

  static Class columnClassCache;

  /**
   * Every column reports String, and the class is cached in a static field on the first call.
   */
  public Class getColumnClass(int column) {
    return columnClassCache == null
        ? columnClassCache = String.class
        : columnClassCache;
  }

  /**
   * Column names are empty because the visible labels are the read-only row 0.
   */
  public String getColumnName(int column) {

    return "";
  }

  public int getRowCount() {
    return this.rows == null ? 0
        : this.rows.size();
  }

  public boolean isCellEditable(int row,
                                int column) {
    boolean editable;
    // the header row stays read-only
    if (row != 0) {
      editable = true;
    } else {
      editable = false;
    }

    return editable;
  }

  public Object getValueAt(int row,
                           int column) {

    // This assumes every element of rows is a String[] with at least three entries; an
    // out-of-range row or column throws.
    return ((String[]) this.rows
        .elementAt(row))[column];
  }

  public void setValueAt(Object value,
                         int row,
                         int column) {

    boolean flag = skipFlag;
    // The row array is changed in place, so the Vector held in rows reflects the edit without
    // being stored again.
    String[] cells = (String[]) this.rows
        .elementAt(row);
    cells[column] = value.toString();
    this.updateTrailingRow(cells[column], row);
    this.changeListener.fitRowHeights();
    if (AppContext.debugEnabled) {
      skipFlag = !flag;
    }
  }

  public void updateTrailingRow(String value,
                                int row) {
    boolean flag = skipFlag;
    // Clearing a cell triggers trimming, while any other value may grow the table instead.
    if (value.equals("")) {
      // drop blank rows at the end, keeping one empty row after the last filled one
      int id = this.rows
          .size() - 1;
      while (true) {
        scan:
        {
          // Example: ten rows, with row 6 filled and rows 7 to 9 blank. At id 9 nothing is
          // removed, id 8 removes row 9, id 7 removes row 8, and id 6 ends the scan, leaving row 7
          // as the single trailing blank.
          if (id > this.rowLimit) {
            String[] cells =
                (String[]) this.rows
                    .elementAt(id);
            if (flag) {
              break;
            }

            int column = 0;
            int check;
            while (true) {
              if (column < 3) {
                check = cells[column]
                    .equals("") ? 1 : 0;
                if (flag) {
                  break;
                }

                // A non-empty cell ends the scan, so rows at or above it are never removed.
                if (check == 0 && !flag) {
                  break scan;
                }

                ++column;
                if (!flag) {
                  continue;
                }
              }

              check = id + 1;
              break;
            }

            if (check < this.rows.size()) {
              this.rows.remove(id + 1);
            }

            --id;
            if (!flag) {
              continue;
            }
          }
        }

        this.fireTableDataChanged();
        break;
      }

      this.changeListener.fitRowHeights();
      return;
    }

    // Typing into the last row appends a fresh blank row, so an empty row is always there for new
    // input.
    if (row ==
        this.rows.size() - 1) {
      String[] cells =
          new String[]{"", "", ""};

      this.rows.add(cells);
      this.fireTableDataChanged();
    }
  }

  static Class loadClass(String className) {
    try {
      // The checked ClassNotFoundException is turned into a NoClassDefFoundError that keeps the
      // lookup failure as its cause.
      return Class.forName(className);
    } catch (ClassNotFoundException cause) {
      throw (NoClassDefFoundError) new NoClassDefFoundError()
          .initCause(cause);
    }
  }

  // XORs every character with a repeating five-value key
  private static String unscramble(
      String value) {

    // The output has the same length as the input, and applying the method twice restores the
    // input, since XOR with the same key cancels out.
    char[] chars = value.toCharArray();
    int length = chars.length;
    int index = 0;

    if (index < length) do {
      int current = chars[index];
      byte key;
      switch (index % 5) {
        case 0:
          key = 40;
          break;
        case 1:
          key = 8;
          break;
        case 2:
          key = 64;
          break;
        case 3:
          key = 10;
          break;
        default:
          key = 46;
      }

      chars[index] = (char) (current ^ key);
      ++index;
    } while (index < length);

    return new String(chars);
  }
}
