/*
 * Shows up to three period tables as tabs: earlier periods, the current period and following
 * periods. The earlier and following tabs are windows onto one shared otherPeriods model through
 * OffsetTableModel. Both period models are refreshed before the tabs are built. On save, the
 * offset models are detached and each existing pane's scroll position is stored under its own key;
 * on load, each pane is restored where both its record and the pane exist.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.table.model.OffsetTableModel;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.ScrollPosition;

import java.util.ResourceBundle;

import javax.swing.JScrollPane;

public class TrackTabs extends AbstractTablePanel2 {
   private JScrollPane scrollPane;
   private OffsetTableModel firstModel;
   private JScrollPane firstScrollPane;
   private OffsetTableModel secondModel;
   private JScrollPane secondScrollPane;

   public TrackTabs(AppContext control) {
      super(control, 66);
      // bundle is inherited. It is set here, before buildTabs, because the tab titles read it.
      this.bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
      control.data.models.currentPeriod.refresh();
      control.data.models.otherPeriods.refresh();
      this.buildTabs();
   }

   private void buildTabs() {
      // The current-period pane is created first but added after the earlier-periods tab. It sits
      // at index 1 when earlier periods exist and at index 0 otherwise.
      this.scrollPane = this.createModelPane(mainFrame.data.models.currentPeriod, mainFrame.data.models.currentPeriod, mainFrame.data.models.currentPeriod);
      // rowFactor is the number of rows per period: 1, or 2 when the settings' row mode is
      // nonzero.
      int rowFactor = 1;
      if (mainFrame.data.models.settings.getRowMode() != 0) {
         ++rowFactor;
      }

      if (mainFrame.getPreviousPeriodCount() != 0) {
         // A window from row 0 spanning every earlier period; with 2 earlier periods and rowFactor
         // 2 it covers 4 rows.
         this.firstModel = new OffsetTableModel(mainFrame.data.models.otherPeriods, mainFrame.data.models.otherPeriods, 0, mainFrame.getPreviousPeriodCount() * rowFactor);
         this.firstScrollPane = this.createScrollPane(this.firstModel, 0, mainFrame.data.models.otherPeriods);
         // The bundle key for the title depends on whether there is one earlier period or more
         // than one.
         this.addTab(mainFrame.getPreviousPeriodCount() > 1?this.bundle.getString(decode("")):this.bundle.getString(decode("")), this.firstScrollPane);
      }

      this.addTab(mainFrame.data.zeitraum.names[mainFrame.getCurrentPeriodIndex()], this.scrollPane);
      if (mainFrame.getFollowingPeriodCount() > 0) {
         // The start skips the earlier periods' rows plus rowFactor more. With 2 earlier periods,
         // 3 following periods and rowFactor 2, it starts at 2*2+2 = 6 and spans 6 rows.
         this.secondModel = new OffsetTableModel(mainFrame.data.models.otherPeriods, mainFrame.data.models.otherPeriods, mainFrame.getPreviousPeriodCount() * rowFactor + rowFactor, mainFrame.getFollowingPeriodCount() * rowFactor);
         // The second argument is the earlier-period count plus one, where the earlier-periods
         // pane passes 0.
         this.secondScrollPane = this.createScrollPane(this.secondModel, mainFrame.getPreviousPeriodCount() + 1, mainFrame.data.models.otherPeriods);
         this.addTab(mainFrame.getFollowingPeriodCount() > 1?this.bundle.getString(decode("")):this.bundle.getString(decode("")), this.secondScrollPane);
      }

   }

   public void applyChanges() {
      mainFrame.events.fire(1799, decode(""));
   }

   public void onSaveState() {
      // The superclass state is saved first, then both offset models are detached, and only then
      // are the scroll positions recorded.
      super.onSaveState();
      if (this.secondModel != null) {
         this.secondModel.detach();
      }

      if (this.firstModel != null) {
         this.firstModel.detach();
      }

      ScrollPosition position;
      // Each pane has its own key. A missing record is created, keyed and registered so that the
      // next load can find it.
      if (this.scrollPane != null) {
         position = mainFrame.data.getScrollPosition(decode(""));
         if (position == null) {
            position = new ScrollPosition();
            position.key = decode("");
            mainFrame.data.addScrollPosition(position);
         }

         position.savePosition(this.scrollPane);
      }

      if (this.firstScrollPane != null) {
         position = mainFrame.data.getScrollPosition(decode(""));
         if (position == null) {
            position = new ScrollPosition();
            position.key = decode("");
            mainFrame.data.addScrollPosition(position);
         }

         position.savePosition(this.firstScrollPane);
      }

      if (this.secondScrollPane != null) {
         position = mainFrame.data.getScrollPosition(decode(""));
         if (position == null) {
            position = new ScrollPosition();
            position.key = decode("");
            mainFrame.data.addScrollPosition(position);
         }

         position.savePosition(this.secondScrollPane);
      }

   }

   public void onLoadState() {
      super.onLoadState();
      ScrollPosition position = mainFrame.data.getScrollPosition(decode(""));
      // A pane is restored only when it was built and a record exists for its key, so a tab that
      // is absent this time is skipped.
      if (position != null && this.scrollPane != null) {
         position.restorePosition(this.scrollPane);
      }

      position = mainFrame.data.getScrollPosition(decode(""));
      if (position != null && this.firstScrollPane != null) {
         position.restorePosition(this.firstScrollPane);
      }

      position = mainFrame.data.getScrollPosition(decode(""));
      if (position != null && this.secondScrollPane != null) {
         position.restorePosition(this.secondScrollPane);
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
               key = 64;
               break;
            case 1:
               key = 98;
               break;
            case 2:
               key = 60;
               break;
            case 3:
               key = 71;
               break;
            default:
               key = 107;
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
