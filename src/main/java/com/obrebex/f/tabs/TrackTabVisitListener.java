/*
 * Records that the owner's selected tab has been visited. It ignores -1 and any index at or beyond
 * the length of the visited array.
 */
package com.obrebex.f.tabs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TrackTabVisitListener implements ChangeListener {
   private final TrackTabs owner;

   TrackTabVisitListener(TrackTabs owner) {
      this.owner = owner;
   }

   public void stateChanged(ChangeEvent event) {
      if (this.owner.getSelectedIndex() != -1 && this.owner.getSelectedIndex() < TrackTabs.getTabsVisited(this.owner).length) {
         TrackTabs.getTabsVisited(this.owner)[this.owner.getSelectedIndex()] = true;
      }

   }
}
