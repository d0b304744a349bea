/*
 * Stacks a value table, an enable check box and a commit button vertically. The check box writes
 * its state to the projektionManager for this key while it changes, while the commit button passes
 * the table model's value array and the check box state to the ValueCallback given to the
 * constructor. The model and all widgets are created in the constructor, so the panel is complete
 * once constructed.
 */
package com.obrebex.ui.tuning;

import com.obrebex.engine.AppContext;
import com.obrebex.tools.IconCache;
import com.obrebex.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProjectionPanel extends JPanel
    implements ActionListener, ChangeListener {

  private AppContext sequence;
  private ProjectionTableModel tableModel;
  private ValueCallback listener;
  private String projektionKey;
  private JCheckBox enabledBox;

  // Lazily resolved class for the centered renderer
  static Class rendererClass;

  public ProjectionPanel(AppContext sequence, ValueCallback listener, String projektionKey) {
    this.sequence = sequence;
    this.listener = listener;
    this.projektionKey = projektionKey;
    tableModel = new ProjectionTableModel(sequence, projektionKey);
    buildLayout();
  }

  private void buildLayout() {
    setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    this.add(createTable());
    this.add(Box.createRigidArea(new Dimension(0, 12)));
    this.add(createCheckBoxPanel());
    this.add(Box.createRigidArea(new Dimension(0, 12)));
    this.add(createButtonPanel());
    // The glue absorbs any extra height so the table, check box and button stay packed at the top.
    this.add(Box.createVerticalGlue());
  }

  private JScrollPane createTable() {
    JTable table = SwingUtils.createTable(false);
    table.setModel(tableModel);
    table.getTableHeader().setReorderingAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setRowHeight(SwingUtils.getRowHeight());
    // Registers the centered renderer for cells whose column class equals the class loaded by
    // name.
    table.setDefaultRenderer(rendererClass == null ? (rendererClass = loadClass(decodeString(""))) : rendererClass, new CenteredCellRenderer());

    // Column 1 holds the editable values; the model keeps column 0 read-only.
    table.getColumnModel().getColumn(1).setCellEditor(SwingUtils.getTableCellEditor());

    JScrollPane scrollPane = new JScrollPane(table);
    // BoxLayout places children by their alignmentX, so all three parts use LEFT_ALIGNMENT to
    // share one left edge.
    scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    SwingUtils.fitScrollPane(table, scrollPane, true);

    return scrollPane;
  }

  private JPanel createCheckBoxPanel() {
    JPanel panel = new JPanel(new GridLayout(1, 1, 5, 5));
    panel.setBorder(SwingUtils.createPlainTitledBorder(decodeString("")));
    enabledBox = new JCheckBox(decodeString(""), false);
    enabledBox.setToolTipText(decodeString(""));
    enabledBox.setSelected(sequence.memory.projektionManager.isEnabled(projektionKey));

    // The listener is added after setSelected, so the initial state is not written back to the
    // manager.
    enabledBox.addChangeListener(this);

    panel.add(enabledBox);
    SwingUtils.fixHeight(panel);
    panel.setAlignmentX(Component.LEFT_ALIGNMENT);
    return panel;
  }

  private JPanel createButtonPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JButton commitButton = new JButton(decodeString(""), IconCache.getIcon(decodeString("")));
    commitButton.addActionListener(this);
    panel.add(commitButton, decodeString(""));
    panel.setAlignmentX(Component.LEFT_ALIGNMENT);
    SwingUtils.fixHeight(panel);
    return panel;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // The callback receives the model's own array, not a copy, so later edits change what it
    // holds.
    listener.process(tableModel.getValues(), enabledBox.isSelected());
  }

  @Override
  public void stateChanged(ChangeEvent changeEvent) {
    // JCheckBox fires ChangeEvents for press, arm and rollover too, so setEnabled can receive the
    // same value several times per click.
    sequence.memory.projektionManager.setEnabled(projektionKey, enabledBox.isSelected());
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
   * block.
   */
  static Class loadClass(String name) {
    Class clazz;
    try {
      clazz = Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return clazz;
  }

  // Decodes an obfuscated string literal
  private static String decodeString(String s) {
    char[] chars = s.toCharArray();
    for(int i = 0, l = chars.length; i < l; i++) {
      // Each character is XORed with the key value for its index modulo 5.
      chars[i] ^= switch (i % 5) {
         case 0 -> 80;
         case 1 -> 126;
         case 2 -> 33;
         case 3 -> 86;
         default -> 91;
      };
    }
    return new String(chars);
  }
}
