/*
 * Shows two read-only summary tabs: a track-slot summary followed by a mix summary. Both are built
 * with mainFrame rather than with the AppContext passed in. applyChanges does nothing, so nothing
 * is saved or dispatched from these tabs.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.f.e.tables.MixSummaryPanel;
import com.obrebex.f.e.tables.TrackSlotSummaryPanel;

import java.util.ResourceBundle;

public class PanelTabs extends BaseTabbedPane {
   ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
   /**
    * Despite its name, firstTab is added as the second tab, and secondTab sits at index 0.
    */
   private MixSummaryPanel firstTab;
   private TrackSlotSummaryPanel secondTab;

   public PanelTabs(AppContext control) {
      // The bundle field is already initialised when buildTabs runs, because field initialisers
      // run right after super returns.
      super(control, 48);
      this.buildTabs();
   }

   private void buildTabs() {
      this.secondTab = new TrackSlotSummaryPanel(mainFrame);
      this.firstTab = new MixSummaryPanel(mainFrame);
      this.addTab(this.bundle.getString(decode("")), this.secondTab);
      this.addTab(this.bundle.getString(decode("")), this.firstTab);
   }

   public boolean isReadOnly() {
      return true;
   }

   /**
    * Left empty, so applying changes on this pane has no effect.
    */
   public void applyChanges() {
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
         // For inputs longer than one char, each pass checks the end first and then clears
         // checkEnd, so the next pass transforms the char at index.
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
               key = 117;
               break;
            case 1:
               key = 97;
               break;
            case 2:
               key = 99;
               break;
            case 3:
               key = 78;
               break;
            default:
               key = 93;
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
