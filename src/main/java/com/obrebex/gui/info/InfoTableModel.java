/*
 * Turns the entries of the project's sample bank into a flat, four-column table of read-only text
 * for display inside a WeightedPrintTable, with one row per fact. buildRows fills three parallel
 * vectors: cell text, per-cell type codes and one kind per row. Every accessor indexes these
 * vectors by row, so all three must stay the same length. getCellStyle maps the type codes to
 * fonts and column spans. The model registers itself with the engine state; a setValue call
 * rebuilds the vectors, announces a structure change and asks the parent table to recompute its
 * row heights.
 */
package com.obrebex.gui.info;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.ui.common.Fonts;
import com.obrebex.ui.common.IntOperation;
import com.obrebex.ui.common.RowFlags;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.swing.table.CellStyle;
import com.obrebex.swing.table.CellStyleSource;
import com.obrebex.ui.dialog.TableEntry;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Acts as the table model itself and, through its interfaces, also supplies cell type codes
 * (apply), row kinds, column width hints and cell styles to the table that renders it.
 */
public class InfoTableModel extends AbstractTableModel
    implements IntOperation, RowFlags, ShiftTarget, CellStyleSource {

  private AppContext project;
  private String localeKey;
  /**
   * Table that hosts this model; setValue calls its updateRowHeights, so it must be non-null
   * before any rebuild notice arrives.
   */
  WeightedPrintTable parentModel = null;

  /**
   * Parallel per-row storage: rows holds String[4] cell texts, cellTypes holds int[4] type codes
   * read by apply and getCellStyle, and rowKinds holds one Integer per row (0 for a data row, 2
   * for a separator).
   */
  protected Vector rows;
  protected Vector cellTypes;
  protected Vector rowKinds;
  /**
   * getValues returns this same array, not a copy.
   */
  protected int[] columnIds =
      new int[] {
        1399
      };

  public InfoTableModel(
      AppContext project, WeightedPrintTable parentModel, String localeKey) {
    this.project = project;
    this.parentModel = parentModel;
    this.localeKey = localeKey;
    buildRows();
    // Registration comes after buildRows, so the vectors already exist when the engine state can
    // first call setValue.
    project.engineState.add(this);
  }

  protected void buildRows() {
    // Read once per build so the whole pass follows one setting. When it is set, the loop stops
    // after the first bank entry; when it is clear, only selected entries produce rows.
    boolean toggle = EqualWidthPrintTable.toggle;
    // The bundle's locale is found by looking up the model's locale key in LocaleProfile and using
    // that position in the parallel locales array.
    ResourceBundle bundle =
        ResourceBundle.getBundle(
            unscramble(
                ""),
            LocaleProfile.locales[LocaleProfile.indexOf(this.localeKey)]);
    // Fresh vectors replace the old ones, so a rebuild never appends to earlier rows; capacity
    // starts at 10 and grows by 10.
    this.rows = new Vector(10, 10);
    this.cellTypes = new Vector(10, 10);
    this.rowKinds = new Vector(10, 10);
    int entryIndex = 0;

    while (entryIndex < this.project.data.sampleBank.size()) {
      TableEntry entry = this.project.data.sampleBank.getEntry(entryIndex);
      if (entry.selected || toggle) {
        // The test uses the bank index, not the number of rows already added. If entry 0 is
        // unselected, the first entry shown still gets a separator above it.
        if (entryIndex != 0) {
          // separator row before every entry but the first
          String[] separator = new String[4];
          int[] separatorTypes = new int[4];
          int column = 0;

          // With toggle clear, the loop marks all four cell types as -1 and then adds the all-null
          // text row once column reaches 4; getCellStyle gives type -1 the small plain font.
          while (true) {
            if (column < 4) {
              separatorTypes[column] = -1;
              ++column;
              if (toggle) {
                break;
              }

              if (!toggle) {
                continue;
              }
            }

            this.rows.add(separator);
            this.cellTypes.add(separatorTypes);
            break;
          }

          this.rowKinds.add(new Integer(2));
        }

        String[] cells = new String[4];
        int[] types = new int[4];
        // Description and title are joined with a space, so two empty parts give " ", which the
        // blank test below reduces to an empty string.
        String label =
            entry.description.lookup(this.localeKey)
                + " "
                + entry.title.lookup(this.localeKey);

        if (label.trim().equals("")) {
          label = "";
        }

        String heading = bundle.getString(
            unscramble(
                ""));

        // Every fact row has the same layout: a bundle heading in column 0 (type 1, bold) and the
        // value copied into columns 1 to 3 (type 3), which getCellStyle draws as one cell spanning
        // from column 1 across three columns.
        cells[0] = heading;
        types[0] = 1;
        cells[1] = label;
        types[1] = 3;
        cells[2] = label;
        types[2] = 3;
        int column = 3;

        // With toggle clear the body runs once: every exit is a break, and continue rowBlock is
        // taken only when toggle is set.
        rowBlock:
        while (true) {
          // column is 3 here, so this fills the last value cell of the entry's heading row.
          cells[column] = label;
          types[3] = 3;
          this.rows.add(cells);
          this.cellTypes.add(types);
          this.rowKinds.add(new Integer(0));
          // Optional rows follow in a fixed order: error label, info label, path, file, then one
          // or two rows per key. Each is added only when its text is not blank after trimming.
          if (!entry.errorLabel.lookup(this.localeKey).trim().equals("")) {
            cells = new String[4];
            types = new int[4];
            cells[0] = bundle.getString(
                unscramble(
                    ""));

            types[0] = 1;
            cells[1] = entry.errorLabel.lookup(this.localeKey);
            types[1] = 3;
            cells[2] = entry.errorLabel.lookup(this.localeKey);
            types[2] = 3;
            cells[3] = entry.errorLabel.lookup(this.localeKey);
            types[3] = 3;
            this.rows.add(cells);
            this.cellTypes.add(types);
            this.rowKinds.add(new Integer(0));
          }

          if (!entry.infoLabel.lookup(this.localeKey).trim().equals("")) {
            cells = new String[4];
            types = new int[4];
            cells[0] = bundle.getString(
                unscramble(
                    ""));

            types[0] = 1;
            cells[1] = entry.infoLabel.lookup(this.localeKey);
            types[1] = 3;
            cells[2] = entry.infoLabel.lookup(this.localeKey);
            types[2] = 3;
            cells[3] = entry.infoLabel.lookup(this.localeKey);
            types[3] = 3;
            this.rows.add(cells);
            this.cellTypes.add(types);
            this.rowKinds.add(new Integer(0));
          }

          if (!entry.path.trim().equals("")) {
            cells = new String[4];
            types = new int[4];
            cells[0] = bundle.getString(
                unscramble(
                    ""));

            types[0] = 1;
            cells[1] = entry.path;
            types[1] = 3;
            cells[2] = entry.path;
            types[2] = 3;
            cells[3] = entry.path;
            types[3] = 3;
            this.rows.add(cells);
            this.cellTypes.add(types);
            this.rowKinds.add(new Integer(0));
            // The file test is nested inside the path test, so a file row appears only below a
            // path row; a blank path hides both.
            if (!entry.file.trim().equals("")) {
              cells = new String[4];
              types = new int[4];
              cells[0] = bundle.getString(
                  unscramble(
                      ""));

              types[0] = 1;
              cells[1] = entry.file;
              types[1] = 3;
              cells[2] = entry.file;
              types[2] = 3;
              cells[3] = entry.file;
              types[3] = 3;
              this.rows.add(cells);
              this.cellTypes.add(types);
              this.rowKinds.add(new Integer(0));
            }
          }

          // An entry whose keys array is null or empty ends its block here.
          if (entry.keys == null || entry.keys.length == 0) {
            break;
          }

          int keyIndex = 0;
          do {
            if (keyIndex >= entry.keys.length) {
              break;
            }

            cells = new String[4];
            types = new int[4];
            column = 0;
            if (toggle) {
              continue rowBlock;
            }

            // With more than one key, the heading gets a 1-based number. With three keys the
            // headings end in " 1", " 2" and " 3"; a single key's heading has no number.
            cells[column] = bundle.getString(
                    unscramble(
                        ""))
                + (entry.keys.length > 1
                    ? " " + Integer.toString(keyIndex + 1)
                    : "")
                + "";
            types[0] = 1;
            cells[1] = entry.keys[keyIndex].toString();
            types[1] = 3;
            cells[2] = entry.keys[keyIndex].toString();
            types[2] = 3;
            cells[3] = entry.keys[keyIndex].toString();
            types[3] = 3;
            this.rows.add(cells);
            this.cellTypes.add(types);
            this.rowKinds.add(new Integer(0));
            // values is indexed with the key index, so it needs at least as many elements as keys;
            // a blank value adds no row.
            if (!entry.values[keyIndex].trim().equals("")) {
              cells = new String[4];
              types = new int[4];
              cells[0] = bundle.getString(
                  unscramble(
                      ""));

              types[0] = 1;
              cells[1] = entry.values[keyIndex];
              types[1] = 3;
              cells[2] = entry.values[keyIndex];
              types[2] = 3;
              cells[3] = entry.values[keyIndex];
              types[3] = 3;
              this.rows.add(cells);
              this.cellTypes.add(types);
              this.rowKinds.add(new Integer(0));
            }

            ++keyIndex;
          } while (!toggle);
          break;
        }
      }

      ++entryIndex;
      if (toggle) {
        break;
      }
    }
  }

  public int getRowCount() {

    return this.rows.size();
  }


  static Class columnClassCache;

  /**
   * Every column reports String. The class is stored lazily in a static field shared by all
   * instances, and the first call sets it.
   */
  public Class getColumnClass(int column) {
    return columnClassCache == null
        ? columnClassCache = String.class
        : columnClassCache;
  }

  public int getColumnCount() {

    return 4;
  }

  public Object getValueAt(int row, int column) {

    // Separator rows hold null in every cell, so callers get null for them.
    return ((String[]) this.rows.elementAt(row))[column];
  }

  /**
   * Returns the type code buildRows stored for the cell: -1 for a separator, 1 for a heading, 3
   * for a spanned value.
   */
  public int apply(int row, int column) {
    return ((int[]) this.cellTypes.elementAt(row))[column];
  }

  /**
   * Unboxes the stored row kind: 0 for data rows, 2 for separators.
   */
  public int getRowSpan(int row) {
    return (Integer) this.rowKinds.elementAt(row);
  }

  public int getIndent(int row) {
    return 0;
  }

  public int getRowHeight2(int row) {
    return 0;
  }

  public int[] getValues() {
    return this.columnIds;
  }

  public int getCount() {
    return 9500;
  }

  /**
   * The arguments are ignored; every call rebuilds all rows from the bank. The structure event is
   * fired before the parent recomputes row heights, so the table already holds the new rows when
   * that happens.
   */
  public void setValue(int index, Object value) {
    this.buildRows();
    this.fireTableStructureChanged();
    this.parentModel.updateRowHeights();
  }

  /**
   * Each cell starts as a non-selectable, left-aligned (alignment 2), black-on-white style with an
   * empty border of 1 pixel top and bottom and 3 pixels at the sides; the cell's type code then
   * picks the font.
   */
  public CellStyle getCellStyle(int row, int column) {
    boolean toggle = EqualWidthPrintTable.toggle;
    CellStyle style = new CellStyle();
    style.selectable = false;
    style.cellBorder =
        BorderFactory.createEmptyBorder(1, 3, 1, 3);
    style.horizontalAlignment = 2;
    style.setForeground(Color.black);
    style.type = 3;
    style.setBackground(Color.white);
    spanning:
    {
      plain:
      {
        // With toggle clear, types -1 and 0 return small plain, 1 returns small bold, and 2
        // returns small plain. Type 3 falls through to the end and gets small plain plus a span.
        // Any other code returns with no font set.
        switch (((int[]) this.cellTypes.elementAt(row))[column]) {
          case -1:
          case 0:
            style.font = Fonts.smallFont;
            if (toggle) {
              break;
            }
            return style;
          case 1:
            break;
          case 2:
            break plain;
          case 3:
            break spanning;
          default:
            return style;
        }

        style.font = Fonts.smallBoldFont;
        if (!toggle) {
          return style;
        }
      }

      style.font = Fonts.smallFont;
      if (!toggle) {
        return style;
      }
    }

    // The span starts at column 1 and covers 4 - 1 = 3 columns, i.e. columns 1 to 3, the same
    // cells that hold the repeated value text.
    style.font = Fonts.smallFont;
    style.spans = true;
    style.spanStart = 1;
    style.spanCount = 4 - 1;
    return style;
  }

  /**
   * Returns preferred widths that alternate 60 and 75 across the four columns, in a new array
   * sized by getColumnCount on each call.
   */
  public int[] getColumnIndices() {
    int[] widths = new int[this.getColumnCount()];
    widths[0] = 60;
    widths[1] = 75;
    widths[2] = 60;
    widths[3] = 75;
    return widths;
  }

  public TableModel getTableModel() {
    return this;
  }

  public int getRowCount2() {
    return 2;
  }

  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cause) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cause);
    }
  }

  // XORs every character with a repeating five-value key
  private static String unscramble(String value) {
    // The key depends on position: character 7 uses key slot 7 % 5 = 2, i.e. 19. Because XOR
    // undoes itself, applying the method twice returns the input.
    char[] chars = value.toCharArray();
    int length = chars.length;
    int index = 0;

    // The guard keeps the do-while from reading a character of a zero-length array.
    if (index < length) do {
      int current = chars[index];
      byte key;
      switch (index % 5) {
        case 0:
          key = 107;
          break;
        case 1:
          key = 85;
          break;
        case 2:
          key = 19;
          break;
        case 3:
          key = 12;
          break;
        default:
          key = 37;
      }

      chars[index] = (char) (current ^ key);
      ++index;
    } while (index < length);

    return new String(chars);
  }
}
