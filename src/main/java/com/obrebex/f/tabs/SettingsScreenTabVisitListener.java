/*
 * On every selection change, sets the visited flag for the owner's selected tab. It skips the call
 * when nothing is selected (-1) or when the index lies beyond the visited array.
 */
package com.obrebex.f.tabs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsScreenTabVisitListener implements ChangeListener {
   private final SettingsTabScreen owner;

   SettingsScreenTabVisitListener(SettingsTabScreen owner) {
      this.owner = owner;
   }

   public void stateChanged(ChangeEvent event) {
      if (this.owner.getSelectedIndex() != -1 && this.owner.getSelectedIndex() < SettingsTabScreen.getTabsVisited(this.owner).length) {
         SettingsTabScreen.getTabsVisited(this.owner)[this.owner.getSelectedIndex()] = true;
      }

   }
}
