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

public class LevelTableModel extends AbstractTableModel implements ShiftTarget {

   private AppContext program;
   private ResourceBundle labels;
   private ParamNode track;
   private boolean linked;
   private PercentSuffixVerifier buffer;
   private double[][] values;
   static Class columnClass;


   public LevelTableModel(AppContext context) {
      this.program = context;
      this.values = new double[3][context.data.timeline.count];
      this.labels = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
      this.track = context.data.model.nodes.find(decode(""));
      this.linked = context.data.model.linkedLevels;
      this.reloadValues();
      context.engineState.addListener(this);
   }

   public void reloadValues() {
      boolean debug = TreeTableModel.debugFlag;
      this.buffer = new PercentSuffixVerifier(false);
      this.values[this.program.data.model.scenario][this.program.data.timeline.getBaseIndex()] = this.program.data.model.levels.getCurrent().getBaseLevel();
      int index = 0;

      while(index < this.values[this.program.data.model.scenario].length) {
         this.track.values[index] = this.values[this.program.data.model.scenario][index];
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
      boolean debug = TreeTableModel.debugFlag;
      double percent = this.masterPercent();
      int index = this.program.data.timeline.getCurrentIndex() + 1;

      while(index < this.program.data.timeline.count) {
         double level = this.program.data.model.levels.getCurrent().getLevel(index);
         this.track.values[index] = percent * level / 100.0D;
         this.values[this.program.data.model.scenario][index] = this.track.values[index];
         ++index;
         if(debug) {
            return;
         }
      }

      this.fireTableDataChanged();
   }

   private double masterPercent() {
      double percent = 0.0D;
      double baseLevel = this.program.data.model.levels.getCurrent().getLevel(this.program.data.timeline.getBaseIndex());
      if(baseLevel != 0.0D) {
         percent = 100.0D * this.track.values[this.program.data.timeline.getBaseIndex()] / baseLevel;
      }

      return percent;
   }

   public boolean isLinked() {
      return this.linked;
   }

   public void setLinked(boolean linked) {
      this.linked = linked;
      this.program.data.model.linkedLevels = this.linked;
      if(this.linked) {
         this.updateDerivedValues();
         this.fireTableStructureChanged();
      }

   }

   public String getMasterPercentText() {
      return this.buffer.format(this.masterPercent());
   }

   public String getTitle() {
      return this.program.data.timeline.getTitle();
   }

   public String getMasterValueText() {
      return this.program.data.numbers.format(this.track.values[this.program.data.timeline.getBaseIndex()]);
   }

   public String getMasterLevelText() {
      double baseLevel = this.program.data.model.levels.getCurrent().getLevel(this.program.data.timeline.getBaseIndex());
      return this.program.data.numbers.format(baseLevel);
   }

   public Class getColumnClass(int column) {
      return columnClass == null?(columnClass = loadClass(decode(""))):columnClass;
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
      return this.program.data.timeline.count;
   }

   public Object getCellValue(int row, int column) {
      double level = this.program.data.model.levels.getCurrent().getLevel(row);
      double percent;
      switch(column) {
      case 0:
         return this.program.data.timeline.names[row];
      case 1:
         return this.program.data.numbers.format(level);
      case 2:
         return this.program.data.numbers.format(this.track.values[row]);
      case 3:
         if(level != 0.0D) {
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
      return this.isCellEditable(row, column) && this.track.values[row] == 0.0D && !this.track.states[row]?"":this.getCellValue(row, column);
   }

   public boolean isCellEditable(int row, int column) {
      if(column != 2 && column != 3) {
         return false;
      } else if(row == this.program.data.timeline.getBaseIndex()) {
         return false;
      } else {
         return !this.linked || row <= this.program.data.timeline.getCurrentIndex();
      }
   }

   public void setValueAt(Object value, int row, int column) {
      this.track.states[row] = true;

      edit: {
         try {
            if(column == 2) {
               this.track.values[row] = this.program.data.numbers.parse(value.toString());
               this.values[this.program.data.model.scenario][row] = this.track.values[row];
               if(!TreeTableModel.debugFlag) {
                  break edit;
               }
            }

            double percent = this.buffer.parse(value.toString());
            double level = this.program.data.model.levels.getCurrent().getLevel(row);
            this.track.values[row] = level / 100.0D * percent;
            this.values[this.program.data.model.scenario][row] = this.track.values[row];
         } catch (Exception e) {
            // unparsable input is ignored
         }
      }

      this.fireTableDataChanged();
   }

   public void save(ZipOutputStream stream) {
      boolean debug = TreeTableModel.debugFlag;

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

            while(row < this.program.data.timeline.count) {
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
      boolean debug = TreeTableModel.debugFlag;

      try {
         InputStream input = file.getInputStream(new ZipEntry(decode("")));
         XmlElement document = new XmlElement();
         document.read(new InputStreamReader(input));
         int scenario = 0;

         while(scenario < 3) {
            XmlElement group = (XmlElement)document.getChildren().elementAt(scenario);
            if(debug) {
               break;
            }

            int row = 0;

            while(row < group.getChildCount()) {
               if(row >= this.values[scenario].length) {
                  break;
               }

               XmlElement entry = (XmlElement)group.getChildren().elementAt(row);
               this.values[scenario][row] = entry.getDouble(decode(""), 0.0D);
               ++row;
            }

            ++scenario;
         }

         int index = 0;

         while(index < this.program.data.timeline.count) {
            this.track.values[index] = this.values[this.program.data.model.scenario][index];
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

   public void setValue(int code, Object event) {
      boolean debug = TreeTableModel.debugFlag;
      if(event instanceof ArrayResizer) {
         ArrayResizer resizer = (ArrayResizer)event;
         if(resizer.isExpanding()) {
            int scenario = 0;

            while(scenario < 3) {
               this.values[scenario] = resizer.resizeDoubles(this.values[scenario]);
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
