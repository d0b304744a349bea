/*
 * A Swing table model with one row per period and four columns: the period title, a base level
 * from the engine's current page, an entered value held in the track node, and that value as a
 * percentage of the level. It keeps three scenario arrays and copies the one picked by selectedTab
 * into the track node's values. The current period's value always comes from the page's leftTotal.
 * When linked, every later period is derived from the current period's percentage. The model
 * registers with engineState so resize events grow its arrays, and it saves its scenarios to a zip
 * entry and reads them back as XML.
 */
package com.obrebex.grid.table;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.node.ParamNode;
import com.obrebex.gui.field.PercentSuffixVerifier;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.table.AbstractTableModel;

/**
 * Acts as a ShiftTarget so the engine can push resize and refresh events through setValue.
 */
public class LevelTableModel extends AbstractTableModel implements ShiftTarget {

   private AppContext program;
   private ResourceBundle labels;
   private ParamNode track;
   private boolean linked;
   private PercentSuffixVerifier buffer;
   /**
    * Indexed as values[scenario][period]; the three scenarios are selected by effects.selectedTab,
    * and each row starts with totalMonths entries.
    */
   private double[][] values;
   /**
    * Cached result of getColumnClass, set to String on first use.
    */
   static Class columnClass;


   public LevelTableModel(AppContext context) {
      this.program = context;
      this.values = new double[3][context.data.tempo.totalMonths];
      this.labels = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
      this.track = context.data.effects.sequenceStore.findNode(decode(""));
      this.linked = context.data.effects.looping;
      // Must run after track and linked are set, because reloadValues writes into track.values and
      // may derive values.
      this.reloadValues();
      context.engineState.add(this);
   }

   public void reloadValues() {
      boolean debug = TreeTableModel.DEBUG;
      this.buffer = new PercentSuffixVerifier(false);
      // The current period of the selected scenario is overwritten from the page's leftTotal on
      // each reload, which is why isCellEditable refuses that row.
      this.values[this.program.data.effects.selectedTab][this.program.data.tempo.getCurrentIndex()] = this.program.data.effects.engineStore.getCurrentPage().leftTotal();
      int index = 0;

      // Copies the selected scenario into the track node; track.values must be at least as long as
      // the scenario row.
      while(index < this.values[this.program.data.effects.selectedTab].length) {
         this.track.values[index] = this.values[this.program.data.effects.selectedTab][index];
         ++index;
         if(debug) {
            return;
         }
      }

      if(this.linked) {
         this.updateDerivedValues();
      }

   }

   /**
    * Recomputes the rows after the current index from the master percentage.
    */
   private void updateDerivedValues() {
      boolean debug = TreeTableModel.DEBUG;
      double percent = this.masterPercent();
      int index = this.program.data.tempo.getCurrentIndex() + 1;

      while(index < this.program.data.tempo.totalMonths) {
         double level = this.program.data.effects.engineStore.getCurrentPage().leftValue(index);
         // Example: the current row holds 50 against a base level of 200, giving 25 percent; a
         // later row with level 80 becomes 25 * 80 / 100 = 20.
         this.track.values[index] = percent * level / 100.0D;
         // Writing back into the scenario array keeps derived values in what save writes out.
         this.values[this.program.data.effects.selectedTab][index] = this.track.values[index];
         ++index;
         if(debug) {
            return;
         }
      }

      this.fireTableDataChanged();
   }

   /**
    * Gives the current period's value as a percentage of its base level, or 0 when the level is 0
    * so no division by zero happens.
    */
   private double masterPercent() {
      double percent = 0.0D;
      double baseLevel = this.program.data.effects.engineStore.getCurrentPage().leftValue(this.program.data.tempo.getCurrentIndex());
      if(baseLevel != 0.0D) {
         percent = 100.0D * this.track.values[this.program.data.tempo.getCurrentIndex()] / baseLevel;
      }

      return percent;
   }

   public boolean isLinked() {
      return this.linked;
   }

   public void setLinked(boolean linked) {
      this.linked = linked;
      // Stored into effects.looping so the constructor of a later model picks up the same setting.
      this.program.data.effects.looping = this.linked;
      // Only switching on recomputes; switching off leaves the derived rows holding their last
      // values.
      if(this.linked) {
         this.updateDerivedValues();
         this.fireTableStructureChanged();
      }

   }

   /**
    * buffer is created in reloadValues, so formatting relies on the constructor having run it.
    */
   public String getMasterPercentText() {
      return this.buffer.format(this.masterPercent());
   }

   public String getTitle() {
      return this.program.data.tempo.currentShortTitle();
   }

   public String getMasterValueText() {
      return this.program.data.midiConfig.formatValue(this.track.values[this.program.data.tempo.getCurrentIndex()]);
   }

   public String getMasterLevelText() {
      double baseLevel = this.program.data.effects.engineStore.getCurrentPage().leftValue(this.program.data.tempo.getCurrentIndex());
      return this.program.data.midiConfig.formatValue(baseLevel);
   }

   public Class getColumnClass(int column) {
      return columnClass == null?(columnClass = String.class):columnClass;
   }

   public int getColumnCount() {
      return 4;
   }

   public String getColumnName(int column) {
      switch(column) {
      case 0:
         return this.labels.getString(decode(""));
      case 1:
         return this.labels.getString(decode(""));
      case 2:
         return this.labels.getString(decode(""));
      case 3:
         return this.labels.getString(decode(""));
      default:
         return "";
      }
   }

   public int getRowCount() {
      return this.program.data.tempo.totalMonths;
   }

   public Object getCellValue(int row, int column) {
      double level = this.program.data.effects.engineStore.getCurrentPage().leftValue(row);
      double percent;
      switch(column) {
      case 0:
         return this.program.data.tempo.shortTitles[row];
      case 1:
         return this.program.data.midiConfig.formatValue(level);
      case 2:
         return this.program.data.midiConfig.formatValue(this.track.values[row]);
      case 3:
         if(level != 0.0D) {
            // Example: a value of 30 against a level of 120 shows as 25 percent.
            percent = 100.0D * this.track.values[row] / level;
         } else {
            percent = 0.0D;
         }

         return this.buffer.format(percent);
      default:
         return "";
      }
   }

   public Object getValueAt(int row, int column) {
      // An editable cell whose value is 0 and was never entered (valueFlags false) shows blank
      // instead of a zero.
      return this.isCellEditable(row, column) && this.track.values[row] == 0.0D && !this.track.valueFlags[row]?"":this.getCellValue(row, column);
   }

   /**
    * Only the value and percent columns can be edited, never on the current row; when linked, rows
    * after the current one are derived and so are locked too.
    */
   public boolean isCellEditable(int row, int column) {
      if(column != 2 && column != 3) {
         return false;
      } else if(row == this.program.data.tempo.getCurrentIndex()) {
         return false;
      } else {
         return !this.linked || row <= this.program.data.tempo.getCurrentIndex();
      }
   }

   public void setValueAt(Object value, int row, int column) {
      // The flag is set before parsing, so a cell with unparsable input still counts as entered
      // and shows its unchanged value instead of a blank.
      this.track.valueFlags[row] = true;

      edit: {
         try {
            if(column == 2) {
               this.track.values[row] = this.program.data.midiConfig.parseValue(value.toString());
               this.values[this.program.data.effects.selectedTab][row] = this.track.values[row];
               if(!TreeTableModel.DEBUG) {
                  break edit;
               }
            }

            // Percent column: the parsed percentage scales the row's level, e.g. 15 percent of a
            // level of 200 stores 30.
            double percent = this.buffer.parse(value.toString());
            double level = this.program.data.effects.engineStore.getCurrentPage().leftValue(row);
            this.track.values[row] = level / 100.0D * percent;
            this.values[this.program.data.effects.selectedTab][row] = this.track.values[row];
         } catch (Exception e) {
            // unparsable input is ignored
         }
      }

      this.fireTableDataChanged();
   }

   /**
    * Writes a single zip entry: a header line, then for each of the three scenarios an opening
    * line, one wrapped line per period value and a closing line, then a final line. The writer is
    * flushed but not closed, so the zip stream stays open for further entries. Errors are printed,
    * not rethrown.
    */
   public void save(ZipOutputStream stream) {
      boolean debug = TreeTableModel.DEBUG;

      try {
         stream.putNextEntry(new ZipEntry(decode("")));
         PrintWriter writer = new PrintWriter(stream);
         writer.println(decode(""));
         int scenario = 0;

         while(scenario < 3) {
            writer.println(decode(""));
            if(debug) {
               return;
            }

            int row = 0;

            while(row < this.program.data.tempo.totalMonths) {
               writer.println(decode("") + this.values[scenario][row] + decode(""));
               ++row;
            }

            writer.println(decode(""));
            ++scenario;
         }

         writer.println(decode(""));
         writer.flush();
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
   }

   public void load(ZipFile file) {
      boolean debug = TreeTableModel.DEBUG;

      try {
         // The entry's text is parsed as XML; the first three children of the document are taken
         // as the scenarios, in order.
         InputStream input = file.getInputStream(new ZipEntry(decode("")));
         XmlElement document = new XmlElement();
         document.parse(new InputStreamReader(input));
         int scenario = 0;

         while(scenario < 3) {
            XmlElement group = (XmlElement)document.getChildren().elementAt(scenario);
            if(debug) {
               break;
            }

            int row = 0;

            // Extra entries past the array length are ignored; if there are fewer entries, the
            // remaining periods keep their old values.
            while(row < group.getChildCount()) {
               if(row >= this.values[scenario].length) {
                  break;
               }

               XmlElement entry = (XmlElement)group.getChildren().elementAt(row);
               // A missing attribute reads as 0.
               this.values[scenario][row] = entry.getDouble(decode(""), 0.0D);
               ++row;
            }

            ++scenario;
         }

         int index = 0;

         // After loading, the selected scenario is mirrored into the track node, as reloadValues
         // does.
         while(index < this.program.data.tempo.totalMonths) {
            this.track.values[index] = this.values[this.program.data.effects.selectedTab][index];
            ++index;
            if(debug) {
               return;
            }
         }
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
   }

   public int getCount() {
      return 2630;
   }

   /**
    * For an ArrayResizer that expands, each scenario row is resized. Any ArrayResizer fires a
    * structure change, and every event ends with a reload, which refreshes the current row and any
    * derived rows.
    */
   public void setValue(int code, Object event) {
      boolean debug = TreeTableModel.DEBUG;
      if(event instanceof ArrayResizer) {
         ArrayResizer resizer = (ArrayResizer)event;
         if(resizer.isExpanding()) {
            int scenario = 0;

            while(scenario < 3) {
               this.values[scenario] = resizer.resizeDouble(this.values[scenario]);
               ++scenario;
               if(debug) {
                  return;
               }
            }
         }

         this.fireTableStructureChanged();
      }

      this.reloadValues();
      this.fireTableDataChanged();
   }

   public int[] getValues() {
      return null;
   }

   /**
    * A missing class is rethrown as NoClassDefFoundError with the original exception kept as its
    * cause.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }

   // Reverses the XOR encoding of the string constants.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      int index = 0;

      // Each character is XORed with one of five keys, chosen by index mod 5. XOR undoes itself,
      // so the same routine turns plain text into stored form and back, and an empty input gives
      // an empty result.
      if (index < chars.length) do {
         int key;
         switch(index % 5) {
         case 0:
            key = 64;
            break;
         case 1:
            key = 68;
            break;
         case 2:
            key = 50;
            break;
         case 3:
            key = 17;
            break;
         default:
            key = 24;
            break;
         }

         chars[index] = (char)(chars[index] ^ key);
         ++index;
      } while(index < chars.length);

      return new String(chars);
   }
}
