/*
 * Collects a list of per-track statistics items and turns them into period-by-column grids and
 * per-period totals. It also writes derived figures into shared engine nodes and shows the results
 * in two tree-table models. Every change to the list, and every setValue from the engine, runs
 * rebuild. rebuild first lets each item execute, then reallocates all arrays, labels each column
 * with a year and a unit name, sums the item values into the grids and totals, and refreshes
 * whichever trees have been created. The grids and label arrays are replaced on each rebuild, so
 * references read before a rebuild go stale. save and load write the items to a PrintWriter and
 * read them back from XML child elements.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.Application;
import com.obrebex.node.ParamNode;
import com.obrebex.node.VolumeNode;
import com.obrebex.e.menu.ShiftTarget;
import com.obrebex.ui.view.tree.table.TreeModelBase;

import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The constructor registers each instance with the context's engine state, so the engine can call
 * setValue on it later.
 */
public class AutomationModel implements ShiftTarget {
   /**
    * Source of the tempo data (years, months, period count, current period) and of the value
    * formatter used by both trees.
    */
   private com.obrebex.engine.AppContext hostContext;
   private ResourceBundle bundle;
   /**
    * rebuild zeroes and fills this node's per-period values array, and items that reference it are
    * summed into soloTotals instead.
    */
   private ParamNode masterBus;
   private ParamNode sendBus;
   /**
    * For the current period, rebuild resets each column override and then lowers it by every
    * item's time value; it lowers each period value by the item time sums.
    */
   private VolumeNode levelBuffer;
   /**
    * Handled like levelBuffer, but reduced by the item count values instead of the time values.
    */
   private VolumeNode totalBuffer;
   private ItemTableModel tableModel;
   /**
    * Holds TrackStats, some of them ExtendedTrackStats; the table model gets this same vector and
    * so sees every change directly.
    */
   private Vector items;
   /**
    * All grids are indexed [period][column]: the current period has monthCount columns and each
    * other period has 12.
    */
   private double[][] levelGrid;
   private double[] levelTotals;
   private double[][] panGrid;
   private double[] panTotals;
   private double[][] reverbGrid;
   private double[] reverbTotals;
   protected double[][] sendGrid;
   protected double[] sendTotals;
   /**
    * Only ExtendedTrackStats items add to this total.
    */
   private double[] muteTotals;
   /**
    * Sums the last-column length of the items whose program reference is masterBus.
    */
   private double[] soloTotals;
   public String[] trackNames;
   /**
    * Per period and column: a year text plus a unit name, used as the detail row name in the track
    * tree.
    */
   public String[][] rowLabels;
   /**
    * The full year of each column, kept in step with rowLabels.
    */
   public int[][] trackNumbers;
   /**
    * The month index, 0 to 11, of each column, which is also the index into unitNames.
    */
   public int[][] trackIndices;
   private String[] unitNames;
   private TrackTreeModel trackTree;
   private DefaultMutableTreeNode trackRoot;
   private AutomationModel.SummaryTreeModel summaryTree;
   private DefaultMutableTreeNode summaryRoot;
   protected int[] targetIds;
   /**
    * Filled lazily with String.class by both tree models and shared between them.
    */
   static Class firstColumnClass;
   static Class valueColumnClass;
   /**
    * Static and shared across all instances; rebuild, save, load, the refresh methods and
    * findItemById read it and stop early while it is set.
    */
   public static boolean interrupted;

   /**
    * The order of steps matters: rebuild reads unitNames, the four engine nodes, the items and the
    * tempo data, so all of these are set before it runs. Registration comes last.
    */
   public AutomationModel(com.obrebex.engine.AppContext context) {
      this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
      this.unitNames = Application.getStrings().getStrings(decode(""));
      this.trackTree = null;
      this.trackRoot = null;
      this.summaryTree = null;
      this.summaryRoot = null;
      this.targetIds = new int[]{499};
      this.hostContext = context;
      this.masterBus = context.data.effects.sequenceStore.findNode(decode(""));
      this.sendBus = context.data.effects.sequenceStore.findNode(decode(""));
      this.levelBuffer = context.data.effects.songStore.findNode(decode(""));
      this.totalBuffer = context.data.effects.songStore.findNode(decode(""));
      this.items = new Vector();
      this.tableModel = new ItemTableModel(context, this.items);
      // No tree exists yet, so the refresh calls inside rebuild return at once here.
      this.rebuild();
      context.engineState.add(this);
   }

   public TableModel getTableModel() {
      return this.tableModel;
   }

   /**
    * Searches the items one by one for an ExtendedTrackStats whose extraValue equals id. Plain
    * TrackStats are skipped, and the first match wins. An id of -1 returns null without a search.
    * A set interrupted flag ends the scan after the first item and gives null.
    */
   public ExtendedTrackStats findItemById(int id) {
      if(id == -1) {
         return null;
      } else {
         int count = this.items.size();

         for(int index = 0; index < count; ++index) {
            if(this.items.elementAt(index) instanceof ExtendedTrackStats && ((ExtendedTrackStats)this.items.elementAt(index)).extraValue == id) {
               return (ExtendedTrackStats)this.items.elementAt(index);
            }

            if(interrupted) {
               break;
            }
         }

         return null;
      }
   }

   /**
    * Each mutator changes the shared vector and then rebuilds, so the grids match the list before
    * listeners are told to re-read the table structure.
    */
   public void addItem(TrackStats item) {
      this.items.addElement(item);
      this.rebuild();
      this.tableModel.fireTableStructureChanged();
   }

   /**
    * Vector bounds apply, so an index out of range throws. An element that is not a TrackStats
    * fails the cast.
    */
   public TrackStats getItem(int index) {
      return (TrackStats)this.items.elementAt(index);
   }

   /**
    * Same order as addItem: change the list, rebuild, then fire the structure change.
    */
   public void removeItemAt(int index) {
      this.items.removeElementAt(index);
      this.rebuild();
      this.tableModel.fireTableStructureChanged();
   }

   /**
    * Vector.remove drops only the first element equal to item; if it is absent the list stays as
    * it was, but a rebuild still runs.
    */
   public void removeItem(TrackStats item) {
      this.items.remove(item);
      this.rebuild();
      this.tableModel.fireTableStructureChanged();
   }

   public void setItemAt(TrackStats item, int index) {
      this.items.setElementAt(item, index);
      this.rebuild();
      this.tableModel.fireTableStructureChanged();
   }

   public int getItemCount() {
      return this.items.size();
   }

   /**
    * Valid columns depend on the period: 0 to monthCount-1 for the current period, 0 to 11 for the
    * others.
    */
   public double getLevel(int period, int column) {
      return this.levelGrid[period][column];
   }

   public double getLevelTotal(int period) {
      return this.levelTotals[period];
   }

   public double getPan(int period, int column) {
      return this.panGrid[period][column];
   }

   public double getPanTotal(int period) {
      return this.panTotals[period];
   }

   public double getReverb(int period, int column) {
      return this.reverbGrid[period][column];
   }

   public double getReverbTotal(int period) {
      return this.reverbTotals[period];
   }

   public double getSend(int period, int column) {
      return this.sendGrid[period][column];
   }

   public double getSendTotal(int period) {
      return this.sendTotals[period];
   }

   public double getMuteTotal(int period) {
      return this.muteTotals[period];
   }

   public double getSoloTotal(int period) {
      return this.soloTotals[period];
   }

   /**
    * Recomputes every derived array from the items in three passes. It executes the items, lays
    * out and labels the columns for each period, then sums the item values into the grids, the
    * totals and the shared engine nodes.
    */
   public void rebuild() {
      // The flag is read once, so a change during the run does not alter which path this call
      // takes.
      boolean flag = interrupted;

      for(int index = 0; index < this.items.size(); ++index) {
         ((TrackStats)this.items.elementAt(index)).execute();
         if(flag) {
            break;
         }
      }

      int startYear = this.hostContext.data.tempo.currentYear;
      int endYear = this.hostContext.data.tempo.endYear;
      int currentPeriod = this.hostContext.getClock();
      int periodCount = this.hostContext.data.tempo.totalMonths;
      String[] periodNames = this.hostContext.data.tempo.longTitles;
      int startMonth = this.hostContext.data.tempo.firstWeekday;
      int endMonth = this.hostContext.data.tempo.daysInMonth;
      int monthCount = this.hostContext.data.tempo.cellsPerRow;
      // All arrays are created fresh on every call, so the sizes follow periodCount even when it
      // changed since the last rebuild.
      this.sendGrid = new double[periodCount][];
      this.reverbGrid = new double[periodCount][];
      this.levelGrid = new double[periodCount][];
      this.panGrid = new double[periodCount][];
      this.sendTotals = new double[periodCount];
      this.muteTotals = new double[periodCount];
      this.soloTotals = new double[periodCount];
      this.reverbTotals = new double[periodCount];
      this.levelTotals = new double[periodCount];
      this.panTotals = new double[periodCount];
      this.trackNames = new String[periodCount];
      this.rowLabels = new String[periodCount][];
      this.trackNumbers = new int[periodCount][];
      this.trackIndices = new int[periodCount][];

      // While interrupted, the rows stay unallocated and only the first period name is set. The
      // trees refresh only when there are no periods or the current period is 0 or less.
      if(flag) {
         boolean refresh = true;
         if(periodCount > 0) {
            this.trackNames[0] = periodNames[0];
            refresh = currentPeriod <= 0;
         }

         if(refresh) {
            this.refreshTree();
            this.refreshSummaryTree();
         }

         // In debug mode the shared flag ends up as the opposite of its value at entry.
         if(com.obrebex.engine.AppContext.debugEnabled) {
            interrupted = !flag;
         }

         return;
      }

      for(int period = 0; period < periodCount; ++period) {
         this.trackNames[period] = periodNames[period];
         // The current period covers monthCount columns from startMonth in startYear. For example,
         // with startYear 2024, startMonth 10 and monthCount 4, the months are 10, 11, 0, 1 and
         // the years 2024, 2024, 2025, 2025.
         if(period == currentPeriod) {
            this.sendGrid[period] = new double[monthCount];
            this.reverbGrid[period] = new double[monthCount];
            this.levelGrid[period] = new double[monthCount];
            this.panGrid[period] = new double[monthCount];
            this.rowLabels[period] = new String[monthCount];
            this.trackNumbers[period] = new int[monthCount];
            this.trackIndices[period] = new int[monthCount];
            int year = startYear;
            String yearText;
            // two-digit year where the number is long enough
            try {
               // For example, 2024 gives "24". A one-digit year makes substring throw, and the
               // catch keeps the full text.
               yearText = Integer.toString(year).substring(2);
            } catch (IndexOutOfBoundsException e) {
               yearText = Integer.toString(year);
            }

            int month = startMonth;

            for(int column = 0; column < monthCount; ++column) {
               // When month passes 11 it wraps to 0 and the year and its text move on, so
               // unitNames needs at least 12 entries.
               if(month >= 12) {
                  month = 0;
                  ++year;

                  try {
                     yearText = Integer.toString(year).substring(2);
                  } catch (IndexOutOfBoundsException e) {
                     yearText = Integer.toString(year);
                  }
               }

               this.rowLabels[period][column] = "" + yearText + " " + this.unitNames[month];
               this.trackNumbers[period][column] = year;
               this.trackIndices[period][column] = month;
               this.sendGrid[period][column] = 0.0D;
               this.reverbGrid[period][column] = 0.0D;
               this.levelGrid[period][column] = 0.0D;
               this.panGrid[period][column] = 0.0D;
               // The buffer overrides are reset only for the current period's columns, and they
               // are lowered later in the summing pass.
               this.levelBuffer.setOverride(column, 0.0D);
               this.totalBuffer.setOverride(column, 0.0D);
               ++month;
            }
         } else {
            this.sendGrid[period] = new double[12];
            this.reverbGrid[period] = new double[12];
            this.levelGrid[period] = new double[12];
            this.panGrid[period] = new double[12];
            this.rowLabels[period] = new String[12];
            this.trackNumbers[period] = new int[12];
            this.trackIndices[period] = new int[12];
            // Earlier periods step back one year per period from startYear, keeping startMonth.
            // For example, with currentPeriod 2, period 0 starts in startYear-2.
            if(period < currentPeriod) {
               int year = startYear + (period - currentPeriod);
               String yearText;
               try {
                  yearText = Integer.toString(year).substring(2);
               } catch (IndexOutOfBoundsException e) {
                  yearText = Integer.toString(year);
               }

               int month = startMonth;

               for(int column = 0; column < 12; ++column) {
                  if(month >= 12) {
                     month = 0;
                     ++year;

                     try {
                        yearText = Integer.toString(year).substring(2);
                     } catch (IndexOutOfBoundsException e) {
                        yearText = Integer.toString(year);
                     }
                  }

                  this.rowLabels[period][column] = "" + yearText + " " + this.unitNames[month];
                  this.trackNumbers[period][column] = year;
                  this.trackIndices[period][column] = month;
                  this.sendGrid[period][column] = 0.0D;
                  this.reverbGrid[period][column] = 0.0D;
                  this.levelGrid[period][column] = 0.0D;
                  this.panGrid[period][column] = 0.0D;
                  ++month;
               }
            } else {
               // Later periods start in the month after endMonth. For example, with endMonth 11
               // and period currentPeriod+1, month 12 wraps at once, so the row starts at month 0
               // of endYear+1.
               int year = endYear + (period - currentPeriod - 1);
               String yearText;
               try {
                  yearText = Integer.toString(year).substring(2);
               } catch (IndexOutOfBoundsException e) {
                  yearText = Integer.toString(year);
               }

               int month = endMonth + 1;

               for(int column = 0; column < 12; ++column) {
                  if(month >= 12) {
                     month = 0;
                     ++year;

                     try {
                        yearText = Integer.toString(year).substring(2);
                     } catch (IndexOutOfBoundsException e) {
                        yearText = Integer.toString(year);
                     }
                  }

                  this.rowLabels[period][column] = "" + yearText + " " + this.unitNames[month];
                  this.trackNumbers[period][column] = year;
                  this.trackIndices[period][column] = month;
                  this.sendGrid[period][column] = 0.0D;
                  this.reverbGrid[period][column] = 0.0D;
                  this.levelGrid[period][column] = 0.0D;
                  this.panGrid[period][column] = 0.0D;
                  ++month;
               }
            }
         }
      }

      // For each cell, the four grid values are sums over all items, read through lengthAt,
      // timeAt, noteValueAt and countAt for that period and column.
      for(int period = 0; period < periodCount; ++period) {
         for(int column = 0; column < this.sendGrid[period].length; ++column) {
            int itemCount = this.items.size();

            for(int index = 0; index < itemCount; ++index) {
               TrackStats stats = (TrackStats)this.items.elementAt(index);
               this.sendGrid[period][column] += stats.lengthAt(period, column);
               this.reverbGrid[period][column] += stats.timeAt(period, column);
               this.levelGrid[period][column] += stats.noteValueAt(period, column);
               this.panGrid[period][column] += stats.countAt(period, column);
               if(period == currentPeriod) {
                  // Each buffer override starts from its explicit total and is reduced by every
                  // item's value in turn, so after the loop it holds the explicit total minus the
                  // sum of all items.
                  this.levelBuffer.setOverride(column, this.levelBuffer.getExplicitTotal(column) - stats.timeAt(period, column));
                  this.totalBuffer.setOverride(column, this.totalBuffer.getExplicitTotal(column) - stats.countAt(period, column));
               }
            }
         }

         // The totals and the shared node values for this period are zeroed before the items add
         // to them, so repeated rebuilds do not stack.
         this.sendTotals[period] = 0.0D;
         this.muteTotals[period] = 0.0D;
         this.soloTotals[period] = 0.0D;
         this.reverbTotals[period] = 0.0D;
         this.levelTotals[period] = 0.0D;
         this.panTotals[period] = 0.0D;
         this.masterBus.values[period] = 0.0D;
         this.sendBus.values[period] = 0.0D;
         this.levelBuffer.setValue(period, 0.0D);
         this.totalBuffer.setValue(period, 0.0D);
         int itemCount = this.items.size();

         for(int index = 0; index < itemCount; ++index) {
            TrackStats stats = (TrackStats)this.items.elementAt(index);
            this.sendTotals[period] += stats.lastLengthInColumn(period);
            if(stats instanceof ExtendedTrackStats) {
               this.muteTotals[period] += stats.lastLengthInColumn(period);
            }

            this.reverbTotals[period] += stats.sumTimeColumn(period);
            // levelTotals sums sumLengthColumn, not the noteValueAt figures summed into levelGrid.
            this.levelTotals[period] += stats.sumLengthColumn(period);
            this.panTotals[period] += stats.sumCountColumn(period);
            this.levelBuffer.setValue(period, this.levelBuffer.getTotal(period) - stats.sumTimeColumn(period));
            this.totalBuffer.setValue(period, this.totalBuffer.getTotal(period) - stats.sumCountColumn(period));
            // The check uses reference identity: items that point at masterBus feed soloTotals.
            // Any other item adds into the values of its own program node, which is zeroed above
            // only when that node is sendBus.
            if(stats.getProgramRef() == this.masterBus) {
               this.soloTotals[period] += stats.lastLengthInColumn(period);
            } else {
               stats.getProgramRef().values[period] += stats.lastLengthInColumn(period);
            }
         }
      }

      // These refresh only trees already created through getTrackTree or getSummaryTree.
      this.refreshTree();
      this.refreshSummaryTree();
      if(com.obrebex.engine.AppContext.debugEnabled) {
         interrupted = !flag;
      }

   }

   /**
    * Writes an opening line, each item's own output, then a closing line. While interrupted it
    * returns after the first item and writes no closing line.
    */
   public void save(PrintWriter writer) {
      boolean flag = interrupted;
      writer.println(decode(""));

      for(int index = 0; index < this.items.size(); ++index) {
         ((TrackStats)this.items.elementAt(index)).write(writer);
         if(flag) {
            return;
         }
      }

      writer.println(decode(""));
   }

   /**
    * Appends to the current items without clearing them first, so loading twice duplicates the
    * entries. A child whose name matches neither tag is ignored.
    */
   public void load(com.obrebex.tools.xml.XmlElement element) {
      boolean flag = interrupted;
      Vector children = element.getChildren();

      for(int index = 0; index < children.size(); ++index) {
         com.obrebex.tools.xml.XmlElement child = (com.obrebex.tools.xml.XmlElement)children.elementAt(index);
         // While interrupted it returns before adding anything and skips the final rebuild.
         if(flag) {
            return;
         }

         if(child.getName().equals(decode(""))) {
            TrackStats stats = new TrackStats(this.hostContext);
            stats.read(child);
            this.items.add(stats);
            // After a plain TrackStats is added, continue skips the second name check for that
            // child.
            if(!flag) {
               continue;
            }
         }

         if(child.getName().equals(decode(""))) {
            ExtendedTrackStats extendedStats = new ExtendedTrackStats(this.hostContext);
            extendedStats.read(child);
            this.items.add(extendedStats);
         }
      }

      this.rebuild();
   }

   /**
    * The model is created once, on the first call, and filled at once. Until then refreshTree does
    * nothing.
    */
   public com.obrebex.ui.view.tree.table.TreeView getTrackTree() {
      if(this.trackTree == null) {
         this.trackRoot = new DefaultMutableTreeNode();
         this.trackTree = new TrackTreeModel(this.trackRoot);
         this.refreshTree();
      }

      return this.trackTree;
   }

   /**
    * Rebuilds the whole track tree from the current arrays. There is one TrackNode per period,
    * holding the formatted totals, with one DetailNode leaf per column under it.
    */
   public void refreshTree() {
      boolean flag = interrupted;
      if(this.trackRoot == null) {
         return;
      } else {
         this.trackRoot.removeAllChildren();
         // A null grid means no rebuild has run yet, so one runs here before the arrays are read.
         if(this.sendGrid == null) {
            this.rebuild();
         }

         int period = 0;

         while(period < this.sendGrid.length) {
            AutomationModel.TrackNode node = new AutomationModel.TrackNode(this.trackNames[period]);
            node.levelTotal = this.hostContext.data.midiConfig.formatValue(this.levelTotals[period]);
            node.panTotal = this.hostContext.data.midiConfig.formatValue(this.panTotals[period]);
            node.reverbTotal = this.hostContext.data.midiConfig.formatValue(this.reverbTotals[period]);
            node.sendTotal = this.hostContext.data.midiConfig.formatValue(this.sendTotals[period]);
            this.trackRoot.add(node);
            // While interrupted it stops after adding the first period node and does not fire
            // reload.
            if(flag) {
               return;
            }

            for(int column = 0; column < this.sendGrid[period].length; ++column) {
               // The sign only decides whether the level cell is zero. Zero level, pan and reverb
               // cells show as empty text, while send is always formatted, even at zero.
               int sign = this.levelGrid[period][column] > 0.0D?1:(this.levelGrid[period][column] == 0.0D?0:-1);
               String level = sign == 0?"":this.hostContext.data.midiConfig.formatValue(this.levelGrid[period][column]);
               String pan = this.panGrid[period][column] == 0.0D?"":this.hostContext.data.midiConfig.formatValue(this.panGrid[period][column]);
               String reverb = this.reverbGrid[period][column] == 0.0D?"":this.hostContext.data.midiConfig.formatValue(this.reverbGrid[period][column]);
               String send = this.hostContext.data.midiConfig.formatValue(this.sendGrid[period][column]);
               node.add(new DetailNode(this.rowLabels[period][column], level, pan, reverb, send));
            }

            ++period;
         }

         // One structure-changed event from the root tells the view to re-read the whole tree.
         this.trackTree.reload();
      }
   }

   /**
    * Created lazily and only once, like getTrackTree.
    */
   public com.obrebex.ui.view.tree.table.TreeView getSummaryTree() {
      if(this.summaryTree == null) {
         this.summaryRoot = new DefaultMutableTreeNode();
         this.summaryTree = new AutomationModel.SummaryTreeModel(this.summaryRoot);
         this.refreshSummaryTree();
      }

      return this.summaryTree;
   }

   /**
    * Adds one summary row per period: the name, the formatted solo total and the formatted sendBus
    * value.
    */
   public void refreshSummaryTree() {
      boolean flag = interrupted;
      if(this.summaryRoot == null) {
         return;
      } else {
         this.summaryRoot.removeAllChildren();
         if(this.sendGrid == null) {
            this.rebuild();
         }

         // Loops over the length of masterBus.values, so soloTotals, trackNames and sendBus.values
         // must each have at least that many entries.
         for(int period = 0; period < this.masterBus.values.length; ++period) {
            String solo = this.hostContext.data.midiConfig.formatValue(this.soloTotals[period]);
            String send = this.hostContext.data.midiConfig.formatValue(this.sendBus.values[period]);
            AutomationModel.SummaryNode node = new AutomationModel.SummaryNode(this.trackNames[period], solo, send);
            this.summaryRoot.add(node);
            if(flag) {
               return;
            }
         }

         this.summaryTree.reload();
      }
   }

   public int[] getValues() {
      return this.targetIds;
   }

   public int getCount() {
      return 2636;
   }

   /**
    * Key and value are ignored; any call recomputes everything.
    */
   public void setValue(int key, Object value) {
      this.rebuild();
   }

   /**
    * Gives the inner tree models access to the private bundle for their column labels.
    */
   static ResourceBundle bundleOf(AutomationModel model) {
      return model.bundle;
   }

   /**
    * A missing class is rethrown as NoClassDefFoundError, with the original exception kept as the
    * cause.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
   }

   // XOR-decodes an embedded string
   private static String decode(String text) {
      // The key cycles through five values by position, so the pattern repeats every five
      // characters. toCharArray returns a new array, so the input is left unchanged, and empty
      // input returns an empty string.
      char[] chars = text.toCharArray();
      int length = chars.length;
      int position = 0;

      if (position < length) do {
         int key;
         switch(position % 5) {
         case 0:
            key = 4;
            break;
         case 1:
            key = 61;
            break;
         case 2:
            key = 19;
            break;
         case 3:
            key = 105;
            break;
         default:
            key = 28;
         }

         chars[position] = (char)(chars[position] ^ key);
         ++position;
      } while(position < length);

      return new String(chars);
   }

   /**
    * Three-column model for the summary tree. Its labels are read from the outer bundle when it is
    * built, which works because the outer constructor sets the bundle first.
    */
   class SummaryTreeModel extends TreeModelBase {
      private String[] labels = new String[]{AutomationModel.bundleOf(AutomationModel.this).getString(decode("")), AutomationModel.bundleOf(AutomationModel.this).getString(decode("")), AutomationModel.bundleOf(AutomationModel.this).getString(decode(""))};

      public SummaryTreeModel(DefaultMutableTreeNode root) {
         super(root);
      }

      public void reload() {
         Object[] path = new Object[]{this.getRoot()};
         // Null indices and children mark a change to the whole structure below the root.
         this.fireTreeStructureChanged(this, path, (int[])null, (Object[])null);
      }

      /**
       * Every node in this tree is a DefaultMutableTreeNode, so the casts hold.
       */
      public Object getChild(Object parent, int index) {
         return ((DefaultMutableTreeNode)parent).getChildAt(index);
      }

      public int getChildCount(Object parent) {
         return ((DefaultMutableTreeNode)parent).getChildCount();
      }

      public int getColumnCount() {
         return 3;
      }

      public String getColumnName(int column) {
         return this.labels[column];
      }

      public Class getColumnClass(int column) {
         if(column == 0) {
            return AutomationModel.firstColumnClass == null?(AutomationModel.firstColumnClass = String.class):AutomationModel.firstColumnClass;
         } else {
            return AutomationModel.valueColumnClass == null?(AutomationModel.valueColumnClass = String.class):AutomationModel.valueColumnClass;
         }
      }

      /**
       * Only SummaryNode rows carry data; the root and any column past 2 give empty text.
       */
      public Object getValueAt(Object node, int column) {
         if(node instanceof AutomationModel.SummaryNode) {
            AutomationModel.SummaryNode summaryNode = (AutomationModel.SummaryNode)node;
            switch(column) {
            case 0:
               return summaryNode.name;
            case 1:
               return summaryNode.value;
            case 2:
               return summaryNode.suffix;
            }
         }

         return "";
      }

      // XOR-decodes an embedded string
      private static String decode(String text) {
         // Same scheme as the outer decode, with its own five keys.
         char[] chars = text.toCharArray();
         int length = chars.length;
         int position = 0;

         if (position < length) do {
            int key;
            switch(position % 5) {
            case 0:
               key = 64;
               break;
            case 1:
               key = 39;
               break;
            case 2:
               key = 34;
               break;
            case 3:
               key = 32;
               break;
            default:
               key = 103;
            }

            chars[position] = (char)(chars[position] ^ key);
            ++position;
         } while(position < length);

         return new String(chars);
      }
   }

   /**
    * Five-column model for the track tree. Period rows show totals only while collapsed, and
    * detail rows show the per-column values.
    */
   class TrackTreeModel extends TreeModelBase {
      private JTree tree;
      private String[] labels = new String[]{AutomationModel.bundleOf(AutomationModel.this).getString(decode("")), AutomationModel.bundleOf(AutomationModel.this).getString(decode("")), AutomationModel.bundleOf(AutomationModel.this).getString(decode("")), AutomationModel.bundleOf(AutomationModel.this).getString(decode("")), AutomationModel.bundleOf(AutomationModel.this).getString(decode(""))};

      public TrackTreeModel(DefaultMutableTreeNode root) {
         super(root);
      }

      /**
       * Must be called before rows are drawn, since getValueAt hands this tree to the TrackNode
       * getters, which call isCollapsed on it.
       */
      public void setTree(JTree tree) {
         this.tree = tree;
      }

      public void reload() {
         Object[] path = new Object[]{this.getRoot()};
         this.fireTreeStructureChanged(this, path, (int[])null, (Object[])null);
      }

      public Object getChild(Object parent, int index) {
         return ((DefaultMutableTreeNode)parent).getChildAt(index);
      }

      public int getChildCount(Object parent) {
         return ((DefaultMutableTreeNode)parent).getChildCount();
      }

      public int getColumnCount() {
         return 5;
      }

      public String getColumnName(int column) {
         return this.labels[column];
      }

      public Class getColumnClass(int column) {
         if(column == 0) {
            return AutomationModel.firstColumnClass == null?(AutomationModel.firstColumnClass = String.class):AutomationModel.firstColumnClass;
         } else {
            return AutomationModel.valueColumnClass == null?(AutomationModel.valueColumnClass = String.class):AutomationModel.valueColumnClass;
         }
      }

      /**
       * A TrackNode column above 4 falls through to the DetailNode check, fails it and returns
       * empty text.
       */
      public Object getValueAt(Object node, int column) {
         if(node instanceof AutomationModel.TrackNode) {
            AutomationModel.TrackNode trackNode = (AutomationModel.TrackNode)node;
            switch(column) {
            case 0:
               return trackNode.name;
            case 1:
               return trackNode.getLevelText(this.tree);
            case 2:
               return trackNode.getPanText(this.tree);
            case 3:
               return trackNode.getReverbText(this.tree);
            case 4:
               return trackNode.getSendText(this.tree);
            default:
               if(AutomationModel.interrupted) {
                  return "";
               }
            }
         }

         if(node instanceof AutomationModel.DetailNode) {
            AutomationModel.DetailNode detailNode = (AutomationModel.DetailNode)node;
            switch(column) {
            case 0:
               return detailNode.name;
            case 1:
               return detailNode.level;
            case 2:
               return detailNode.pan;
            case 3:
               return detailNode.reverb;
            case 4:
               return detailNode.send;
            }
         }

         return "";
      }

      // XOR-decodes an embedded string
      private static String decode(String text) {
         char[] chars = text.toCharArray();
         int length = chars.length;
         int position = 0;

         if (position < length) do {
            int key;
            switch(position % 5) {
            case 0:
               key = 12;
               break;
            case 1:
               key = 68;
               break;
            case 2:
               key = 99;
               break;
            case 3:
               key = 29;
               break;
            default:
               key = 118;
            }

            chars[position] = (char)(chars[position] ^ key);
            ++position;
         } while(position < length);

         return new String(chars);
      }
   }

   /**
    * A fixed leaf that holds the preformatted texts of one column of one period.
    */
   class DetailNode extends DefaultMutableTreeNode {
      public String name;
      public String level;
      public String pan;
      public String reverb;
      public String send;

      public DetailNode(String name, String level, String pan, String reverb, String send) {
         super(name);
         this.name = name;
         this.level = level;
         this.pan = pan;
         this.reverb = reverb;
         this.send = send;
      }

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
    * A fixed leaf for one summary row: the period name, the solo total and the sendBus value.
    */
   class SummaryNode extends DefaultMutableTreeNode {
      public String name;
      public String value;
      public String suffix;

      public SummaryNode(String name, String value, String suffix) {
         super(name);
         this.name = name;
         this.value = value;
         this.suffix = suffix;
      }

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
    * Period row of the track tree. Each getter caches the node's path on first use, so the node
    * must already sit under the root by then.
    */
   class TrackNode extends DefaultMutableTreeNode {
      public String name;
      public String levelTotal;
      public String panTotal;
      public String reverbTotal;
      public String sendTotal;
      private TreePath path = null;

      public TrackNode(String name) {
         super(name);
         this.name = name;
      }

      public String getLevelText(JTree tree) {
         if(this.path == null) {
            this.path = new TreePath(this.getPath());
         }

         // Totals show only while the row is collapsed. When it is expanded, the detail rows below
         // carry the figures and this row stays blank.
         return tree.isCollapsed(this.path)?this.levelTotal:"";
      }

      public String getPanText(JTree tree) {
         if(this.path == null) {
            this.path = new TreePath(this.getPath());
         }

         return tree.isCollapsed(this.path)?this.panTotal:"";
      }

      public String getReverbText(JTree tree) {
         if(this.path == null) {
            this.path = new TreePath(this.getPath());
         }

         return tree.isCollapsed(this.path)?this.reverbTotal:"";
      }

      public String getSendText(JTree tree) {
         if(this.path == null) {
            this.path = new TreePath(this.getPath());
         }

         return tree.isCollapsed(this.path)?this.sendTotal:"";
      }
   }
}
