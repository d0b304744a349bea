/*
 * A Swing table model that lists track nodes as rows, with a name column, an active checkbox
 * column and then one column per period. Rows are the root node's children, minus two names that
 * are skipped, followed by a total node that is always last. The total node is looked up or, if
 * absent, built with localized names. It is attached under the syncer node only while one of its
 * period values is non-zero. Marking a track active copies its first period value into every
 * period.
 */
package com.obrebex.grid.table;

import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.node.ParamNode;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class TrackTableModel extends AbstractTableModel implements ShiftTarget {

   private ResourceBundle labels;
   private AppContext program;
   private ParamNode root;
   private ParamNode total;
   private ParamNode syncer;
   private Vector rows;
   /**
    * Tracks whether total is currently a child of syncer; a total found at startup is assumed to
    * be attached already.
    */
   private boolean active;
   /**
    * Column widths handed out through getValues.
    */
   protected int[] widths;
   static Class columnClass;


   public TrackTableModel(AppContext context) {
      this.rows = new Vector(10, 10);
      this.active = false;
      this.widths = new int[]{499, 799};
      this.labels = ResourceBundle.getBundle(decode(""), context.locale.getLocale());
      this.program = context;
      this.root = context.data.effects.sequenceStore.findNode(decode(""));
      this.syncer = context.data.effects.sequenceStore.findNode(decode(""));
      this.total = context.data.effects.sequenceStore.findNode(decode(""));
      // A newly built total is not attached until updateSyncState finds a non-zero value in it.
      if(this.total == null) {
         this.createDefaultTrack(context);
         this.active = false;
         if(TreeTableModel.DEBUG) {
            this.active = true;
         }
      } else {
         this.active = true;
      }

      this.refreshRows();
      context.engineState.add(this);
   }

   /**
    * Builds one label per entry of LocaleProfile.KEYS from the bundle of the locale at the same
    * index in LocaleProfile.locales, so the two arrays must line up.
    */
   private void createDefaultTrack(AppContext context) {
      boolean debug = TreeTableModel.DEBUG;
      StringConfig names = new StringConfig();
      int index = 0;

      while(index < LocaleProfile.KEYS.length) {
         ResourceBundle bundle = ResourceBundle.getBundle(decode(""), LocaleProfile.locales[index]);
         names.put(LocaleProfile.KEYS[index], bundle.getString(decode("")));
         ++index;
         if(debug) {
            return;
         }
      }

      this.total = new ParamNode(context, names, 1);
      this.total.setName(decode(""));
   }

   /**
    * Rebuilds the row list from root's children on every change, so row indexes shift after any
    * add or remove; the total is appended last.
    */
   private void refreshRows() {
      boolean debug = TreeTableModel.DEBUG;
      this.rows.clear();
      int index = 0;

      while(index < this.root.getChildCount()) {
         ParamNode child = (ParamNode)this.root.getChildAt(index);
         boolean excluded = child.getName().equals(decode(""));
         if(debug) {
            return;
         }

         if(!excluded && !child.getName().equals(decode(""))) {
            this.rows.add(child);
         }

         ++index;
      }

      this.rows.add(this.total);
   }

   public void refreshData() {
      this.fireTableDataChanged();
   }

   public void addTrack(ParamNode track) {
      // Inserting at position 0 puts the new track in the first row.
      this.root.insertChild(track, 0);
      this.refreshRows();
      this.fireTableStructureChanged();
   }

   public void removeTrack(int row) {
      ParamNode track = (ParamNode)this.rows.elementAt(row);
      // A track that fails this name check stays; otherwise it is detached from root and drops out
      // of the rebuilt rows.
      if(!track.getName().equals("")) {
         return;
      }

      this.root.removeChild(track);
      this.refreshRows();
      this.fireTableStructureChanged();
   }

   public ParamNode getTrack(int row) {
      return (ParamNode)this.rows.elementAt(row);
   }

   private ParamNode getRowTrack(int row) {
      return (ParamNode)this.rows.elementAt(row);
   }

   public Class getColumnClass(int column) {
      return columnClass == null?(columnClass = Object.class):columnClass;
   }

   public int getColumnCount() {
      return 2 + this.program.data.tempo.totalMonths;
   }

   public String getColumnName(int column) {
      if(column == 0) {
         return this.labels.getString(decode(""));
      } else if(column == 1) {
         return this.labels.getString(decode(""));
      } else {
         String[] names = this.program.data.tempo.shortTitles;
         // Period columns start at index 2, so column c shows period c - 2.
         return names[column - 2];
      }
   }

   public int getRowCount() {
      return this.rows.size();
   }

   public Object getCellValue(int row, int column) {
      ParamNode track = this.getRowTrack(row);
      if(column == 0) {
         // The total row shows a fixed label instead of a node title.
         return track != this.total?track.getTitle():this.labels.getString(decode(""));
      } else if(column == 1) {
         return new Boolean(track.isActive());
      } else {
         return this.program.data.midiConfig.formatValue(track.values[column - 2]);
      }
   }

   public Object getValueAt(int row, int column) {
      if(column > 1 && this.isCellEditable(row, column)) {
         ParamNode track = this.getRowTrack(row);
         if(track.values[column - 2] == 0.0D && !track.valueFlags[column - 2]) {
            return "";
         }
      }

      return this.getCellValue(row, column);
   }

   /**
    * The name column is never editable. For an active track, only the checkbox and the first
    * period can be edited, because later periods are copies of the first. Inactive tracks,
    * including the total, accept edits in every period.
    */
   public boolean isCellEditable(int row, int column) {
      ParamNode track = this.getRowTrack(row);
      if(column == 0) {
         return false;
      } else if(column > 2 && track.isActive()) {
         return false;
      } else {
         return true;
      }
   }

   public void setValueAt(Object value, int row, int column) {
      ParamNode track = this.getRowTrack(row);
      if(column == 1) {
         // Switching a track active copies its first period to every period right away.
         track.setActive(((Boolean)value).booleanValue());
         if(track.isActive()) {
            this.copyFirstToAll(row);
         }

         this.updateSyncState();
         this.fireTableDataChanged();
      } else {
         int period = column - 2;
         double amount = 0.0D;

         try {
            // Unparsable input stores 0 but still marks the cell as entered, so it shows 0 instead
            // of a blank.
            amount = this.program.data.midiConfig.parseValue(value.toString());
         } catch (Exception e) {
            // unparsable input counts as zero
         }

         track.values[period] = amount;
         track.valueFlags[period] = true;
         // Editing the first period of an active track spreads the new value to every period.
         if(column == 2 && track.isActive()) {
            this.copyFirstToAll(row);
         }

         this.updateSyncState();
         this.fireTableDataChanged();
      }

   }

   /**
    * Scans only the total node. When a non-zero value first appears, total is added to syncer;
    * once all values are 0 it is removed. The active flag makes sure addChild and removeChild run
    * only on a change, e.g. entering 5 into an all-zero total attaches it once.
    */
   private void updateSyncState() {
      boolean debug = TreeTableModel.DEBUG;
      boolean hasValues = false;
      int period = 0;

      while(period < this.total.values.length) {
         if(this.total.values[period] != 0.0D) {
            hasValues = true;
            break;
         }

         ++period;
      }

      if(hasValues && !this.active) {
         this.syncer.addChild(this.total);
         this.active = true;
         if(!debug) {
            return;
         }
      }

      if(!hasValues && this.active) {
         this.syncer.removeChild(this.total);
         this.active = false;
      }

   }

   /**
    * Example: values [4, 0, 7] become [4, 4, 4]; an inactive track is left as it is.
    */
   protected void copyFirstToAll(int row) {
      ParamNode track = this.getRowTrack(row);
      if(track.isActive()) {
         int period = 1;

         do {
            if(period >= track.values.length) {
               break;
            }

            track.values[period] = track.values[0];
            ++period;
         } while(!TreeTableModel.DEBUG);

      }
   }

   public int getCount() {
      return 2920;
   }

   /**
    * On an expanding resize only the total node is forwarded the event before the structure
    * change; a data change is fired for every event.
    */
   public void setValue(int code, Object event) {
      if(event instanceof ArrayResizer) {
         ArrayResizer resizer = (ArrayResizer)event;
         if(resizer.isExpanding()) {
            this.total.onEvent(resizer);
            this.fireTableStructureChanged();
         }
      }

      this.fireTableDataChanged();
   }

   public int[] getValues() {
      // The widths array itself is returned, so changes by a caller show up here.
      return this.widths;
   }

   /**
    * A missing class is rethrown as NoClassDefFoundError carrying only the original message.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Reverses the XOR encoding of the string constants.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      int index = 0;

      // Same five-key XOR scheme as in LevelTableModel, with its own set of keys.
      if (index < chars.length) do {
         int key;
         switch(index % 5) {
         case 0:
            key = 102;
            break;
         case 1:
            key = 106;
            break;
         case 2:
            key = 35;
            break;
         case 3:
            key = 95;
            break;
         default:
            key = 126;
            break;
         }

         chars[index] = (char)(chars[index] ^ key);
         ++index;
      } while(index < chars.length);

      return new String(chars);
   }
}
