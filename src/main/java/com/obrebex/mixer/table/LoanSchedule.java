/*
 * Computes a month-by-month loan repayment schedule and shows it as a two-level tree table. reset
 * works out how many years the schedule spans and simulates interest, principal and balance per
 * month into year-by-month arrays. It then calls fillRows, which maps those values onto table rows
 * and month columns taken from the application model's tempo settings. refreshTree builds year
 * nodes with month leaf nodes from either layout, and ScheduleTreeModel serves them to a JTree as
 * four text columns. save and load only write and read the input fields; the computed arrays exist
 * only after reset has run.
 */
package com.obrebex.mixer.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.xml.XmlElement;
import com.obrebex.ui.view.tree.table.TreeModelBase;
import com.obrebex.ui.view.tree.table.TreeView;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class LoanSchedule extends Row {

  /**
   * Application model; fillRows reads the row layout from its tempo data, and refreshTree uses its
   * midiConfig to format amounts.
   */
  private AppContext model;
  /**
   * Bundle for labels and column names, looked up once per instance in the application's locale.
   */
  private ResourceBundle messages = ResourceBundle.getBundle(decodeString(""), Application.getStrings().getLocale());

  public String name;
  public int startMonth;
  public int startYear;
  public double amount;
  public int rateType;
  public double rate;
  public boolean useEndDate;
  public int endMonth, endYear;
  public int termYears;
  public int graceYears;
  public double yearlyExtra;
  public boolean useFixedEnd;
  public boolean shortTerm;

  /**
   * Indexed [year offset from startYear][month 0..11]; filled by reset and sized by the year count
   * computed there.
   */
  private double[][] balances;
  private double[][] interests;
  private double[][] principals;
  private String[] yearLabels;
  private String[][] rowLabels;
  /**
   * Month names indexed 0..11 by month; used to build every row label.
   */
  private String[] monthNames = Application.getStrings().getStrings(decodeString(""));

  /**
   * Per-table-row labels and month mapping built by fillRows; rowYears and rowMonths give the
   * calendar year and month shown in each column.
   */
  public String[] yearRowLabels;
  public String[][] monthRowLabels;
  public int[][] rowYears;
  public int[][] rowMonths;

  /**
   * Both are created lazily by getTreeModel, so refreshTree needs that call first or root is still
   * null.
   */
  private ScheduleTreeModel treeModel = null;
  private DefaultMutableTreeNode root = null;

  public static final int MODE_BY_YEAR = 1;
  public static final int MODE_BY_MONTH = 2;

  public LoanSchedule(AppContext model) {
    this.model = model;
  }

  /**
   * Rebuilds the whole schedule from the input fields, then delegates the table layout to
   * fillRows; must run before refreshTree or fillRows data are used.
   */
  public void reset() {
    int years;

    // With an end date that is not fixed, the span comes from the term and grace counts. Example:
    // termYears 120, graceYears 0, startMonth 3 gives ceil(10 + 0 + 0.25) = 11 years. Otherwise
    // the span is inclusive: endYear 2030 and startYear 2020 give 11.
    if (useEndDate && !useFixedEnd) {
      years = (int) Math.ceil(((double) this.termYears / 12) + ((double) this.graceYears / 12) + ((double) this.startMonth / 12));
    } else {
      years = endYear - this.startYear + 1;
    }

    balances = new double[years][12];
    interests = new double[years][12];
    principals = new double[years][12];

    yearLabels = new String[years];
    rowLabels = new String[years][12];

    // Allocates labels and zeroes all 12 months of each year, so months before the start or after
    // an early finish stay 0.
    for (int y = 0; y < years; y++) {
      String yearNum = Integer.toString(this.startYear + y);
      Object[] arguments = {yearNum};
      yearLabels[y] = MessageFormat.format(messages.getString(decodeString("")), arguments);

      // Weitere Labels mit Monaten für Baumansicht
      String yearLabel = null;
      // Two-digit year label: 2024 gives "24". A year string shorter than three characters makes
      // substring throw, and the label then falls back to the full startYear rather than the
      // current year.
      try {
        yearLabel = Integer.toString(this.startYear + y).substring(2);
      } catch (IndexOutOfBoundsException e) {
        yearLabel = Integer.toString(this.startYear);
      }

      for (int m = 0; m < 12; m++) {
        this.balances[y][m] = 0;
        this.interests[y][m] = 0;
        this.principals[y][m] = 0;

        rowLabels[y][m] = yearLabel + " " + monthNames[m];
      }
    }

    // Sum compared against the running month counter to force a payment in that exact month.
    int totalPaymentYears = this.termYears + this.graceYears;
    double monthInterest = 0.0;
    double monthPrincipal = 0.0;
    // Remaining principal; reduced only on payment months or at the fixed end.
    double remaining = this.amount;
    // fortlaufender Monatszähler über alle Jahre
    int monthCount = 0;

    // The first year starts at startMonth; later years start at January.
    int m = 0;
    for (int y = 0; y < years; y++) {
      if (y == 0) {
        m = this.startMonth;
      } else {
        m = 0;
      }

      for (; m < 12; m++) {
        monthCount++;

        // Monatliche Zinsen aus Restbetrag
        monthInterest += remaining * this.rate / 1200.0;

        // Principal only starts accumulating once the month counter passes termYears; until then
        // monthPrincipal stays 0.
        if (monthCount > this.termYears) {
          // ab Tilgungsbeginn
          monthPrincipal += this.yearlyExtra;
        }

        // Tilgung und Zinsen speichern
        if (isPaymentMonth(m) || monthCount == totalPaymentYears) {
          // Zinsen zuschreiben
          this.interests[y][m] = monthInterest;
          // auf 0 setzen
          monthInterest = 0;

          // Monatliche Tilgung berechnen/speichern
          if (this.useEndDate) {
            // Principal is capped at the remainder, so the balance never goes below 0 through
            // regular payments.
            if (monthPrincipal < remaining) {
              this.principals[y][m] = monthPrincipal;
            } else {
              // höchstens den Restbetrag tilgen
              this.principals[y][m] = remaining;
            }

            // Restbetrag reduzieren und zurücksetzen
            remaining -= this.principals[y][m];
            // Without useEndDate, principal keeps accumulating here and is only settled at the
            // fixed end month below.
            monthPrincipal = 0;
          }
        }

        // fixen Restbetrag beachten
        if ((!this.useEndDate || this.useFixedEnd)
          && this.endYear == this.startYear + y
          && m == this.endMonth) {
          // At the fixed end month the whole remainder is paid off at once, and any interest not
          // yet credited is added to that month.
          this.principals[y][m] += remaining;
          remaining = 0;

          // Zinsen zum Monat einfügen
          if (monthInterest != 0) {
            this.interests[y][m] += monthInterest;
            monthInterest = 0;
          }
        }

        this.balances[y][m] = remaining;

        // Stops as soon as the balance reaches 0; later months keep their zero values from the
        // initial fill, and fillRows still runs.
        if (this.balances[y][m] <= 0) {
          // fertig
          fillRows();
          return;
        }
      }
    }

    fillRows();
  }

  /**
   * Lays the schedule onto the shared table grid: rows before the current index cover earlier
   * years, the current row covers maxRow months from startStartMonth, and later rows cover the
   * years after the end. A second pass copies balance, interest and principal for each cell and
   * sums them per row.
   */
  private void fillRows() {
    // vorhergehendes und folgendes Tabellenende berechnen
    int startStartYear = model.data.tempo.currentYear;
    int startEndYear = model.data.tempo.endYear;
    int rows = model.data.tempo.getCurrentIndex();
    String[] names = model.data.tempo.longTitles;
    int size = model.data.tempo.totalMonths;
    int startStartMonth = model.data.tempo.firstWeekday;
    int startEndMonth = model.data.tempo.daysInMonth;
    int maxRow = model.data.tempo.cellsPerRow;

    // These arrays are assigned here and read back by refreshTree in month mode: sustains holds
    // balances, releases interest, curves principal, and rates the loan amount in its start month.
    this.sustains = new double[size][];
    this.releases = new double[size][];
    this.rates = new double[size][];
    this.curves = new double[size][];
    this.attacks = new double[size][];
    this.holds = new double[size];
    this.delays = new double[size];
    this.decays = new double[size];
    this.starts = new double[size];
    this.ends = new double[size];
    this.yearRowLabels = new String[size];
    this.monthRowLabels = new String[size][];
    this.rowYears = new int[size][];
    this.rowMonths = new int[size][];

    for (int row = 0; row < size; row++) {
      yearRowLabels[row] = names[row];

      if (row != rows) {
        sustains[row] = new double[12];
        releases[row] = new double[12];
        rates[row] = new double[12];
        curves[row] = new double[12];
        attacks[row] = new double[12];
        monthRowLabels[row] = new String[12];
        rowYears[row] = new int[12];
        rowMonths[row] = new int[12];

        // Earlier rows count back from the current year. Example: with rows 2, row 0 gets
        // currentYear - 2 and row 1 gets currentYear - 1.
        if (row < rows) {
          int rowYear = startStartYear + (row - rows);

          String yearLabel = null;
          try {
            yearLabel = Integer.toString(rowYear).substring(2);
          } catch (IndexOutOfBoundsException e) {
            yearLabel = Integer.toString(rowYear);
          }

          // 12 Monate nutzen
          for (int i = 0, col = startStartMonth; i < 12; i++, col++) {
            if (col >= 12) {
              col = 0;
              rowYear++;

              try {
                yearLabel = Integer.toString(rowYear).substring(2);
              } catch (IndexOutOfBoundsException e) {
                yearLabel = Integer.toString(rowYear);
              }
            }
            monthRowLabels[row][i] = yearLabel + " " + monthNames[col];
            rowYears[row][i] = rowYear;
            rowMonths[row][i] = col;
            sustains[row][i] = 0;
            releases[row][i] = 0;
            rates[row][i] = 0;
            curves[row][i] = 0;
          }
        } else {
          // Rows after the current one count forward from the end year. Example: row rows + 1 gets
          // startEndYear, and its months begin one month after startEndMonth.
          int rowYear = startEndYear + (row - rows - 1);

          String yearLabel = null;
          try {
            yearLabel = Integer.toString(rowYear).substring(2);
          } catch (IndexOutOfBoundsException e) {
            yearLabel = Integer.toString(rowYear);
          }

          // 12 Monate ab dem Monat nach dem Ende nutzen
          for (int i = 0, col = startEndMonth + 1; i < 12; i++, col++) {
            if (col >= 12) {
              col = 0;
              rowYear++;

              try {
                yearLabel = Integer.toString(rowYear).substring(2);
              } catch (IndexOutOfBoundsException e) {
                yearLabel = Integer.toString(rowYear);
              }
            }
            monthRowLabels[row][i] = yearLabel + " " + monthNames[col];
            rowYears[row][i] = rowYear;
            rowMonths[row][i] = col;
            sustains[row][i] = 0;
            releases[row][i] = 0;
            rates[row][i] = 0;
            curves[row][i] = 0;
          }
        }
      } else {
        // The current row holds maxRow months instead of 12, wrapping across year ends the same
        // way.
        sustains[row] = new double[maxRow];
        releases[row] = new double[maxRow];
        rates[row] = new double[maxRow];
        curves[row] = new double[maxRow];
        attacks[row] = new double[maxRow];
        monthRowLabels[row] = new String[maxRow];
        rowYears[row] = new int[maxRow];
        rowMonths[row] = new int[maxRow];

        int rowYear = startStartYear;
        String yearLabel = null;
        try {
          yearLabel = Integer.toString(rowYear).substring(2);
        } catch (IndexOutOfBoundsException e) {
          yearLabel = Integer.toString(rowYear);
        }

        // erstes Jahr mit maxRow Monate nutzen
        for (int i = 0, col = startStartMonth; i < maxRow; i++, col++) {
          if (col >= 12) {
            col = 0;
            rowYear++;

            try {
              yearLabel = Integer.toString(rowYear).substring(2);
            } catch (IndexOutOfBoundsException e) {
              yearLabel = Integer.toString(rowYear);
            }
          }
          monthRowLabels[row][i] = yearLabel + " " + monthNames[col];
          rowYears[row][i] = rowYear;
          rowMonths[row][i] = col;
          sustains[row][i] = 0;
          releases[row][i] = 0;
          rates[row][i] = 0;
          curves[row][i] = 0;
        }
      }
    }

    for (int row = 0; row < size; row++) {
      // Metadata vorbereiten
      delays[row] = 0.0;
      decays[row] = 0.0;
      starts[row] = 0.0;
      ends[row] = 0.0;

      for (int i = 0; i < sustains[row].length; i++) {
        // Converts the cell's calendar year into an index into the schedule arrays; cells before
        // startYear or beyond the computed years are skipped and keep 0.
        int y = this.rowYears[row][i] - this.startYear;
        int m = this.rowMonths[row][i];
        if (y < 0) {
          continue;
        }
        if (y >= balances.length) {
          continue;
        }

        sustains[row][i] = balances[y][m];
        releases[row][i] = interests[y][m];
        curves[row][i] = principals[y][m];

        // The loan amount shows only in the start month's cell, so starts sums to the amount only
        // for the row containing that month.
        if (this.rowYears[row][i] == this.startYear && this.rowMonths[row][i] == this.startMonth) {
          rates[row][i] = amount;
        }

        // decays and ends are per-row interest and principal totals, while delays keeps the
        // balance of the last matching cell in the row.
        decays[row] += interests[y][m];
        starts[row] += rates[row][i];
        ends[row] += principals[y][m];
        delays[row] = balances[y][m];
      }
    }
  }

  /**
   * True if m appears in the row of EMPTY_MATRIX selected by rateType; rateType must be a valid
   * index into it.
   */
  private boolean isPaymentMonth(int m) {
    for (int i = 0; i < EMPTY_MATRIX[rateType].length; i++) {
      if (m == EMPTY_MATRIX[rateType][i]) {
        return true;
      }
    }

    return false;
  }

  /**
   * Writes the input fields as text lines; the name is escaped with XmlElement.escape and the
   * computed arrays are not written.
   */
  public void save(PrintWriter w) {
    w.println(decodeString(""));

    w.println(decodeString("") + XmlElement.escape(name) + "");
    w.println(decodeString("") + startMonth + "");
    w.println(decodeString("") + startYear + "");
    w.println(decodeString("") + amount + "");
    w.println(decodeString("") + rateType + "");
    w.println(decodeString("") + Double.toString(rate) + "");
    w.println(decodeString("") + Boolean.toString(useEndDate) + "");
    w.println(decodeString("") + endMonth + "");
    w.println(decodeString("") + endYear + "");
    w.println(decodeString("") + termYears + "");
    w.println(decodeString("") + graceYears + "");
    w.println(decodeString("") + yearlyExtra + "");
    w.println(decodeString("") + useFixedEnd + "");

    w.println(decodeString(""));
  }

  /**
   * Reads the input fields with defaults (month 0, year 2000, amounts 0, flags false); the
   * schedule arrays are not rebuilt here.
   */
  public void load(XmlElement e) {
    name = e.getAttribute(decodeString(""), decodeString(""));
    startMonth = e.getInt(decodeString(""), 0);
    startYear = e.getInt(decodeString(""), 2000);
    amount = e.getDouble(decodeString(""), 0.0D);
    rateType = e.getInt(decodeString(""), 0);
    rate = e.getDouble(decodeString(""), 0.0D);
    useEndDate = e.getBoolean(decodeString(""), decodeString(""), decodeString(""), false);
    endMonth = e.getInt(decodeString(""), 0);
    endYear = e.getInt(decodeString(""), 2000);
    termYears = e.getInt(decodeString(""), 0);
    graceYears = e.getInt(decodeString(""), 0);
    yearlyExtra = e.getDouble(decodeString(""), 0.0D);
    useFixedEnd = e.getBoolean(decodeString(""), decodeString(""), decodeString(""), false);
  }

  /**
   * XORs each character with a key that repeats every five positions, picked by index % 5; running
   * the result through again restores the input.
   */
  private static String decodeString(String string) {
    int index = 0, l = (string = new String(string)).length();

    char[] c = string.toCharArray();
    for (; index < l; index++) {
      switch (index % 5) {
        case 0:
          c[index] ^= 85;
          break;
        case 1:
          c[index] ^= 75;
          break;
        case 2:
          c[index] ^= 73;
          break;
        case 3:
          c[index] ^= 85;
          break;
        case 4:
          c[index] ^= 123;
          break;
      }
    }
    string = new String(c);
    c = null;

    return string;
  }

  /**
   * Serves four text columns: label, interest, principal and balance.
   */
  class ScheduleTreeModel extends TreeModelBase {
    private JTree tree;
    private String[] columnNames = {
      LoanSchedule.this.messages.getString(decodeString("")),
      LoanSchedule.this.messages.getString(decodeString("")),
      LoanSchedule.this.messages.getString(decodeString("")),
      LoanSchedule.this.messages.getString(decodeString("")),
    };

    public ScheduleTreeModel(DefaultMutableTreeNode root) {
      super(root);
    }

    public void setTree(JTree tree) {
      this.tree = tree;
    }

    /**
     * Signals a structure change from the root so the JTree rebuilds after refreshTree replaces
     * all nodes.
     */
    public void reload() {
      fireTreeStructureChanged(this, new Object[]{getRoot()}, null, null);
    }

    public Object getChild(Object parent, int index) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
      return node.getChildAt(index);
    }

    public int getChildCount(Object parent) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
      return node.getChildCount();
    }

    public int getColumnCount() {
      return 4;
    }

    public String getColumnName(int column) {
      return columnNames[column];
    }

    private static Class columnClassA;
    private static Class columnClassB;

    /**
     * Both branches lazily cache String.class in the static fields, so every column reports
     * String.
     */
    public Class getColumnClass(int column) {
      if (column == 0) {
        return (columnClassA == null ? (columnClassA = String.class) : columnClassA);
      }
      return (columnClassB == null ? (columnClassB = String.class) : columnClassB);
    }

    /**
     * Year nodes show their totals only while collapsed, so an expanded year does not repeat the
     * sums of its month rows; nodes of any other type get "".
     */
    public Object getValueAt(Object node, int column) {
      if (node instanceof YearNode) {
        YearNode n = (YearNode) node;
        switch (column) {
          case 0:
            return n.label;
          case 1:
            return n.getInterestIfCollapsed(tree);
          case 2:
            return n.getPrincipalIfCollapsed(tree);
          case 3:
            return n.getBalanceIfCollapsed(tree);
        }
      } else if (node instanceof RowNode) {
        RowNode n = (RowNode) node;
        switch (column) {
          case 0:
            return n.label;
          case 1:
            return n.interest;
          case 2:
            return n.principal;
          case 3:
            return n.balance;
        }
      }

      return "";
    }

    /**
     * Same five-position XOR scheme as the outer class, but with its own key values.
     */
    private static String decodeString(String string) {
      int index = 0, l = (string = new String(string)).length();

      char[] c = string.toCharArray();
      for (; index < l; index++) {
        switch (index % 5) {
          case 0:
            c[index] ^= 61;
            break;
          case 1:
            c[index] ^= 77;
            break;
          case 2:
            c[index] ^= 9;
            break;
          case 3:
            c[index] ^= 45;
            break;
          case 4:
            c[index] ^= 41;
            break;
        }
      }
      string = new String(c);
      c = null;

      return string;
    }
  }

  /**
   * Creates the root and model on first call and returns the same instance afterwards.
   */
  public TreeView getTreeModel() {
    if (treeModel == null) {
      root = new DefaultMutableTreeNode();
      treeModel = new ScheduleTreeModel(root);
    }

    return treeModel;
  }

  class YearNode extends DefaultMutableTreeNode {

    public String label;
    public String interest;
    public String principal;
    public String balance;
    /**
     * Cached on first use; the node must already be attached under root by then, or the cached
     * path will not match the tree.
     */
    private TreePath treePath = null;

    public YearNode(String label) {
      super(label);
      this.label = label;
    }

    public String getInterestIfCollapsed(JTree tree) {
      if (treePath == null) {
        treePath = new TreePath(getPath());
      }

      if (tree.isCollapsed(treePath)) {
        return interest;
      } else {
        return "";
      }
    }

    public String getPrincipalIfCollapsed(JTree tree) {
      if (treePath == null) {
        treePath = new TreePath(getPath());
      }

      if (tree.isCollapsed(treePath)) {
        return principal;
      } else {
        return "";
      }
    }

    public String getBalanceIfCollapsed(JTree tree) {
      if (treePath == null) {
        treePath = new TreePath(getPath());
      }

      if (tree.isCollapsed(treePath)) {
        return balance;
      } else {
        return "";
      }
    }
  }

  class RowNode extends DefaultMutableTreeNode {

    public String label;
    public String interest;
    public String principal;
    public String balance;

    public RowNode(String label, String interest, String principal, String balance) {
      super(label);
      this.label = label;
      this.interest = interest;
      this.principal = principal;
      this.balance = balance;
    }

    /**
     * Month rows are always leaves, so the tree draws no expand handle for them.
     */
    public boolean getAllowsChildren() {
      return false;
    }

    public int getChildCount() {
      return 0;
    }

    public boolean isLeaf() {
      return true;
    }
  }

  /**
   * Discards all nodes and rebuilds them. MODE_BY_YEAR uses the calendar-year arrays from reset;
   * any other mode uses the table rows from fillRows. reset runs first if no schedule exists yet.
   */
  public void refreshTree(int mode) {

    root.removeAllChildren();

    if (balances == null) {
      reset();
    }

    if (mode == MODE_BY_YEAR) {
      for (int y = 0; y < balances.length; y++) {
        YearNode yNode = new YearNode(yearLabels[y]);
        root.add(yNode);

        double iTmp = 0.0;
        double pTmp = 0.0;

        int m = 0;
        if (y == 0) {
          m = this.startMonth;
        }
        for (; m < 12; m++) {

          // Zero principal and interest show as blank cells, while the balance is always
          // formatted.
          String pValue = this.principals[y][m] == 0 ? "" : model.data.midiConfig.formatValue(this.principals[y][m]);
          String iValue = this.interests[y][m] == 0 ? "" : model.data.midiConfig.formatValue(this.interests[y][m]);
          String bValue = model.data.midiConfig.formatValue(this.balances[y][m]);

          yNode.add(new RowNode(rowLabels[y][m], iValue, pValue, bValue));

          iTmp += this.interests[y][m];
          pTmp += this.principals[y][m];

          // Stops adding months once the balance reaches 0, so the last year lists only up to the
          // payoff month.
          if (this.balances[y][m] == 0) {
            break; // fertig!
          }
        }

        yNode.interest = model.data.midiConfig.formatValue(iTmp);
        yNode.principal = model.data.midiConfig.formatValue(pTmp);
        // The year's balance column takes December's value from the array rather than the last
        // month listed.
        yNode.balance = model.data.midiConfig.formatValue(this.balances[y][11]);
      }
      treeModel.reload();
    } else {
      for (int row = 0; row < yearRowLabels.length; row++) {
        YearNode yNode = new YearNode(yearRowLabels[row]);
        yNode.interest = model.data.midiConfig.formatValue(this.decays[row]);
        yNode.principal = model.data.midiConfig.formatValue(this.ends[row]);
        yNode.balance = model.data.midiConfig.formatValue(this.delays[row]);
        root.add(yNode);

        for (int col = 0; col < sustains[row].length; col++) {
          String pValue = this.curves[row][col] == 0 ? "" : model.data.midiConfig.formatValue(this.curves[row][col]);
          String iValue = this.releases[row][col] == 0 ? "" : model.data.midiConfig.formatValue(this.releases[row][col]);
          String bValue = model.data.midiConfig.formatValue(this.sustains[row][col]);

          yNode.add(new RowNode(monthRowLabels[row][col], iValue, pValue, bValue));
        }
      }
      treeModel.reload();
    }
  }

  public String getName() {
    Object[] arguments = {this.name};
    return MessageFormat.format(messages.getString(decodeString("")), arguments);
  }

  public String getLabel() {
    return monthNames[startMonth] + " " + startYear;
  }

  public double getValue() {
    return amount;
  }

  public int getType() {
    return 3;
  }

  public int getSize() {
    return 0;
  }

  public double getAttack(int sampleNumber, int column) {
    return 0;
  }

  public double getHold(int sampleNumber) {
    return 0;
  }

  /**
   * Converts a missing class into NoClassDefFoundError, keeping the original exception as its
   * cause.
   */
  static Class loadClass(String className) {

    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {

      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
