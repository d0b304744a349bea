/*
 * Shows the statistics model as one scrollable table tab, with a separate row-header table placed
 * in the scroll pane's row header and labels in its corners. Both tables render through one shared
 * StatsCellRenderer, registered for a class resolved by name and cached in a static field. Ctrl+A
 * on the main table is bound to an EditCellAction. The save and load hooks keep the pane's scroll
 * position in a keyed ScrollPosition held on the frame data.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.b.stats.StatsCellRenderer;
import com.obrebex.engine.AppContext;
import com.obrebex.gui.gen.UneditableTableModel;
import com.obrebex.swing.SwingUtils;
import com.obrebex.ui.action.EditCellAction;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.tabs.ScrollPosition;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

public class TableViewTab extends BaseTabbedPane {
   private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
   private JTable table;
   private StatsCellRenderer renderer;
   private JScrollPane scrollPane;
   /**
    * Filled on first use by whichever ternary runs first and reused after that. Because it is
    * static, every instance shares it.
    */
   static Class rendererClass;

   public TableViewTab(AppContext control) {
      super(control, 45);
      // The renderer is created before buildTabs because both the main table and the row header
      // use it.
      this.renderer = new StatsCellRenderer(control.data.models.statsModel);
      this.buildTabs();
   }

   private void buildTabs() {
      this.table = SwingUtils.createTable(true);
      this.table.setModel(mainFrame.data.models.statsModel);
      this.table.setDefaultRenderer(rendererClass == null?(rendererClass = loadClass(decode(""))):rendererClass, this.renderer);

      // Each column gets a 130-pixel preferred width and the shared cell editor. If
      // AbstractTablePanel2.loopBreak is set, only column 0 is configured.
      for(int index = 0; index < this.table.getColumnCount(); ++index) {
         TableColumn column = this.table.getColumnModel().getColumn(index);
         column.setPreferredWidth(130);
         column.setCellEditor(SwingUtils.getTableCellEditor());
         if (AbstractTablePanel2.loopBreak) {
            break;
         }
      }

      // Key code 65 is KeyEvent.VK_A and modifier 2 is InputEvent.CTRL_MASK, so this is Ctrl+A.
      // The name put in the input map must match the name used in the action map two lines below.
      KeyStroke keyStroke = KeyStroke.getKeyStroke(65, 2);
      this.table.getInputMap().put(keyStroke, decode(""));
      EditCellAction action = new EditCellAction(this.table, SwingUtils.getSharedTextField());
      this.table.getActionMap().put(decode(""), action);
      this.scrollPane = new JScrollPane(this.table);
      // The row header is built only after the main table exists, because it copies that table's
      // row height.
      this.scrollPane.setRowHeader(this.createRowHeader());
      this.scrollPane.setCorner(decode(""), SwingUtils.createLabel(this.bundle.getString(decode(""))));
      this.scrollPane.setCorner(decode(""), SwingUtils.createEmptyLabel());
      this.addTab(this.bundle.getString(decode("")), this.scrollPane);
   }

   private JViewport createRowHeader() {
      String[] columnNames = new String[]{this.bundle.getString(decode("")), this.bundle.getString(decode(""))};
      Class[] columnClasses = new Class[]{rendererClass == null?(rendererClass = loadClass(decode(""))):rendererClass, rendererClass == null?(rendererClass = loadClass(decode(""))):rendererClass};
      JViewport viewport = new JViewport();
      JTable header = null;
      UneditableTableModel model = new UneditableTableModel(mainFrame.data.models.statsModel.getRowHeaderData(), columnNames);
      model.setColumnClasses(columnClasses);
      header = new JTable(model);
      header.setDefaultRenderer(rendererClass == null?(rendererClass = loadClass(decode(""))):rendererClass, this.renderer);
      // Matching the row height keeps each header row aligned with its row in the main table while
      // they scroll together.
      header.setRowHeight(this.table.getRowHeight());
      header.setGridColor(Color.black);
      header.setIntercellSpacing(new Dimension(1, 1));
      header.setAutoscrolls(false);
      header.getColumnModel().getColumn(0).setPreferredWidth(250);
      header.getColumnModel().getColumn(1).setPreferredWidth(20);
      viewport.setView(header);
      // The width 270 equals the two preferred column widths, 250 plus 20, so the header shows
      // both columns without clipping.
      viewport.setPreferredSize(new Dimension(270, viewport.getPreferredSize().height));
      return viewport;
   }

   public void apply() {
      mainFrame.events.fire(3899, decode(""));
   }

   public void applyChanges() {
      // The journal entry is added first, then event 3899 is fired, then the stats model is
      // recalculated; apply() only fires the event.
      mainFrame.data.journal.add(decode(""));
      mainFrame.events.fire(3899, decode(""));
      mainFrame.data.models.statsModel.recalculate();
   }

   public void onSaveState() {
      // Looks up the record by key. On the first save it creates one, sets that key and registers
      // it, so later saves and loads find the same record.
      ScrollPosition position = mainFrame.data.getScrollPosition(decode(""));
      if (position == null) {
         position = new ScrollPosition();
         position.key = decode("");
         mainFrame.data.addScrollPosition(position);
      }

      position.savePosition(this.scrollPane);
   }

   public void onLoadState() {
      ScrollPosition position = mainFrame.data.getScrollPosition(decode(""));
      // Nothing is restored when no position was ever saved.
      if (position != null) {
         position.restorePosition(this.scrollPane);
      }

   }

   static Class loadClass(String input) {
      try {
         return Class.forName(input);
      } catch (ClassNotFoundException exception) {
         // A missing class is rethrown as an Error, so callers do not have to handle a checked
         // exception.
         throw new NoClassDefFoundError(exception.getMessage());
      }
   }

   // Recovers an obfuscated literal: each char is XOR-ed with a key cycling over five values.
   private static String decode(String input) {
      char[] chars = input.toCharArray();
      int length = chars.length;
      int index = 0;
      int checkEnd;
      if (length != 1) {
         checkEnd = 1;
      } else {
         checkEnd = 0;
      }

      while(true) {
         if (checkEnd != 0) {
            if (index >= length) {
               return new String(chars);
            }

            checkEnd = 0;
            continue;
         }

         char[] buffer = chars;
         int position = index;

         while(true) {
            char current = buffer[position];
            int key;
            switch(index % 5) {
            case 0:
               key = 96;
               break;
            case 1:
               key = 76;
               break;
            case 2:
               key = 66;
               break;
            case 3:
               key = 30;
               break;
            default:
               key = 50;
            }

            buffer[position] = (char)(current ^ key);
            ++index;
            if (length != 0) {
               checkEnd = 1;
               break;
            }

            buffer = chars;
            position = length;
         }
      }
   }
}
