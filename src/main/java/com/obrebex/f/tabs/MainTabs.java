/*
 * Builds a closeable tabbed pane with three panels: an info table, a detail table and a notice
 * panel. Each panel is created with the shared AppContext and added in that order, under a title
 * looked up in a locale-specific resource bundle. When changes are applied, it dispatches two
 * numbered events to the engine state, one after the other.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.ui.panels.DetailTablePanel;
import com.obrebex.ui.panels.InfoTablePanel;
import com.obrebex.ui.panels.NoticePanel;

import java.util.ResourceBundle;

public class MainTabs extends BaseTabbedPane {
   /**
    * Field initialisers run right after super returns and before the constructor body, so the
    * bundle is ready for the tab titles below; its locale comes from the application's strings.
    */
   private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
   InfoTablePanel firstTab;
   DetailTablePanel secondTab;
   NoticePanel thirdTab;

   public MainTabs(AppContext control) {
      super(control, 27);
      this.firstTab = new InfoTablePanel(control);
      this.secondTab = new DetailTablePanel(control);
      this.thirdTab = new NoticePanel(control);
      // The order of addTab fixes the tab indexes: 0 is the info table, 1 the detail table and 2
      // the notice panel.
      this.addTab(this.bundle.getString(decode("")), this.firstTab);
      this.addTab(this.bundle.getString(decode("")), this.secondTab);
      this.addTab(this.bundle.getString(decode("")), this.thirdTab);
   }

   public boolean isCloseable() {
      return true;
   }

   public void applyChanges() {
      // Event 2699 is always dispatched before event 2999.
      mainFrame.engineState.dispatch(2699, decode(""));
      mainFrame.engineState.dispatch(2999, decode(""));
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
         // checkEnd alternates between an end test and transforming one char. A one-char input
         // starts with checkEnd at 0, so its char is transformed before the first end test.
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
               key = 53;
               break;
            case 1:
               key = 102;
               break;
            case 2:
               key = 58;
               break;
            case 3:
               key = 101;
               break;
            default:
               key = 115;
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
