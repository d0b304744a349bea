/*
 * Builds a panel with a table over PeakLevelTableModel above a table over AverageLevelTableModel,
 * followed by an options box with a checkbox and an apply button. initialize loads the resource
 * bundle, creates each model right before its table panel, and then builds the button area, which
 * also installs this panel's BorderLayout and border before the two sections are added under
 * decoded region names. Clicking the button refreshes both models and logs a localized message
 * through the context's hostContext. Static accessors let the anonymous listener read the panel's
 * private fields, and a shared static flag in AverageLevelTableModel can cut the table builders
 * short.
 */
package com.obrebex.f.e.tables;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.SwingUtils;
import com.obrebex.tools.IconCache;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class TrackSlotSummaryPanel extends javax.swing.JPanel {

  private ResourceBundle bundle;
  private AppContext program;
  private JCheckBox checkBox;
  private PeakLevelTableModel trackModel;
  private AverageLevelTableModel slotModel;

  /**
   * Create a panel with two tables and an options area with an apply button.
   * 
   * @param program
   *          the application context
   */
  public TrackSlotSummaryPanel(AppContext program) {
    this.program = program;
    initialize();
  }

  private void initialize() {
    // Must be set before any builder runs, since each one looks up its title and labels here.
    bundle = ResourceBundle.getBundle(TrackSlotSummaryPanel.decodeString(""),
        Application.getStrings().getLocale());

    javax.swing.JPanel tablesPanel = new javax.swing.JPanel(
        new java.awt.GridLayout(2, 1, 12, 12));

    trackModel = new PeakLevelTableModel(program);
    tablesPanel.add(createTrackPanel());

    slotModel = new AverageLevelTableModel(program);
    tablesPanel.add(createSlotPanel());

    // Built before the adds below because it installs this panel's BorderLayout, which is what
    // interprets the region names passed to add.
    javax.swing.JPanel actionPanel = createButtonPanel();

    // BorderLayout treats the decoded text as a region name and throws IllegalArgumentException
    // from add when it does not recognise it.
    add(tablesPanel, TrackSlotSummaryPanel.decodeString(""));
    add(actionPanel, TrackSlotSummaryPanel.decodeString(""));
  }

  private javax.swing.JPanel createTrackPanel() {
    // The static flag is read once per call; the apply button's listener can change what the next
    // panel built here sees.
    boolean flag = AverageLevelTableModel.visible;
    javax.swing.JPanel panel = new javax.swing.JPanel(
        new java.awt.BorderLayout());
    panel.setBorder(SwingUtils
        .createPlainTitledBorder(bundle.getString(TrackSlotSummaryPanel
            .decodeString(""))));

    JTable trackTable = SwingUtils.createTable(true);
    trackTable.setModel(trackModel);
    // Column 0 gets 150 pixels and each of columns 1 to cellsPerRow gets 100, so cellsPerRow = 2
    // widens columns 1 and 2; a model with fewer than cellsPerRow + 1 columns makes getColumn
    // throw.
    trackTable.getColumnModel().getColumn(0).setPreferredWidth(150);
    int column = 0;

    while (column < program.data.tempo.cellsPerRow) {
      trackTable.getColumnModel().getColumn(column + 1).setPreferredWidth(100);
      ++column;
      // With the flag set, the method returns the panel after column 1 is widened and before the
      // scroll pane is added, leaving only the titled border.
      if (flag) return panel;

      if (flag) break;
    }

    panel.add(new javax.swing.JScrollPane(trackTable));
    return panel;
  }

  private javax.swing.JPanel createSlotPanel() {
    // Mirrors createTrackPanel for the average-level table, including the early return when the
    // flag is set.
    boolean flag = AverageLevelTableModel.visible;
    javax.swing.JPanel panel = new javax.swing.JPanel(
        new java.awt.BorderLayout());
    panel.setBorder(SwingUtils
        .createPlainTitledBorder(bundle.getString(TrackSlotSummaryPanel
            .decodeString(""))));

    JTable slotTable = SwingUtils.createTable(true);
    slotTable.setModel(slotModel);
    slotTable.getColumnModel().getColumn(0).setPreferredWidth(150);
    int column = 0;

    while (column < program.data.tempo.cellsPerRow) {
      slotTable.getColumnModel().getColumn(column + 1).setPreferredWidth(100);
      ++column;
      if (flag) return panel;

      if (flag) break;
    }

    panel.add(new javax.swing.JScrollPane(slotTable));
    return panel;
  }

  private javax.swing.JPanel createButtonPanel() {
    javax.swing.JPanel actionPanel = new javax.swing.JPanel(
        new java.awt.BorderLayout());
    // Zero rows lets the single-column grid add a row for each option.
    javax.swing.JPanel optionsPanel = new javax.swing.JPanel(
        new java.awt.GridLayout(0, 1, 6, 6));
    optionsPanel.setBorder(SwingUtils
        .createPlainTitledBorder(bundle.getString(TrackSlotSummaryPanel
            .decodeString(""))));
    // Stored in a field so getCheckBox can hand it to other code in the package.
    checkBox = new JCheckBox(bundle.getString(TrackSlotSummaryPanel
        .decodeString("")));
    optionsPanel.add(checkBox);
    actionPanel.add(optionsPanel, TrackSlotSummaryPanel.decodeString(""));

    JButton actionButton = new JButton(bundle.getString(TrackSlotSummaryPanel
        .decodeString("")), IconCache
        .getIcon(TrackSlotSummaryPanel.decodeString("")));
    actionButton.setToolTipText(bundle.getString(TrackSlotSummaryPanel
        .decodeString("")));
    actionButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Captures the flag before the refreshes, so the check below uses the value it had at
        // click time.
        boolean flag = AverageLevelTableModel.visible;
        // The average-level model is refreshed first, then the peak-level model, then the message
        // is logged.
        TrackSlotSummaryPanel.getSlotModel(TrackSlotSummaryPanel.this).refresh();
        TrackSlotSummaryPanel.getTrackModel(TrackSlotSummaryPanel.this).refresh();
        // Reaches the host through the hostContext field; the decodeString called here is the
        // listener's own method, with its own key values.
        TrackSlotSummaryPanel.getProgram(TrackSlotSummaryPanel.this).hostContext
            .logMessage(TrackSlotSummaryPanel.getBundle(TrackSlotSummaryPanel.this)
                .getString(decodeString("")));

        // Here the visible flag gates a toggle of the global debug setting: while visible is true,
        // each click flips AppContext.debugEnabled, so two clicks restore it.
        if (flag) AppContext.debugEnabled = !AppContext.debugEnabled;
      }

      // XOR-decodes an obfuscated string literal with a five-value key
      private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        int index = 0;
        // Five key values cycle by index modulo 5; index 10 starts the cycle again at the first
        // value.
        if (index < length) do {
          int key;
          switch (index % 5) {
            case 0:
              key = 38;
            break;
            case 1:
              key = 103;
            break;
            case 2:
              key = 111;
            break;
            case 3:
              key = 111;
            break;
            default:
              key = 118;
          }
          chars[index] = (char) (chars[index] ^ key);
          ++index;
        } while (index < length);
        return new String(chars);
      }
    });
    javax.swing.JPanel actionPanel2 = new javax.swing.JPanel(
        new java.awt.BorderLayout());
    // The region names are decoded at call time and applied by the BorderLayouts of actionPanel2
    // and actionPanel.
    actionPanel2.add(actionButton, TrackSlotSummaryPanel.decodeString(""));
    actionPanel.add(actionPanel2, TrackSlotSummaryPanel.decodeString(""));

    // Runs inside createButtonPanel during initialize, so the BorderLayout is installed before
    // initialize adds the two sections by name.
    setLayout(new java.awt.BorderLayout(12, 12));
    setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
    return actionPanel;
  }

  /**
   * Package-scoped static getters through which the anonymous listener reads private fields, given
   * TrackSlotSummaryPanel.this.
   */
  static JCheckBox getCheckBox(TrackSlotSummaryPanel panel) {
    return panel.checkBox;
  }

  static AppContext getProgram(TrackSlotSummaryPanel panel) {
    return panel.program;
  }

  static AverageLevelTableModel getSlotModel(TrackSlotSummaryPanel panel) {
    return panel.slotModel;
  }

  static PeakLevelTableModel getTrackModel(TrackSlotSummaryPanel panel) {
    return panel.trackModel;
  }

  static ResourceBundle getBundle(TrackSlotSummaryPanel panel) {
    return panel.bundle;
  }

  // XOR-decodes an obfuscated string literal with a five-value key
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    int length = chars.length;
    int index = 0;
    // Same loop shape as the listener's method with the panel's key values; the guard keeps a
    // zero-length array out of the do-while.
    if (index < length) do {
      int key;
      switch (index % 5) {
        case 0:
          key = 121;
        break;
        case 1:
          key = 29;
        break;
        case 2:
          key = 89;
        break;
        case 3:
          key = 77;
        break;
        default:
          key = 62;
      }
      chars[index] = (char) (chars[index] ^ key);
      ++index;
    } while (index < length);
    return new String(chars);
  }
}
