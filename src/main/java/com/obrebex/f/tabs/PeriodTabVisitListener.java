/*
 * On every selection change, marks the owner's currently selected tab as visited. It ignores "no
 * selection" (-1) and any index past the end of the owner's visited-flags array.
 */
package com.obrebex.f.tabs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PeriodTabVisitListener implements ChangeListener {
   private final PeriodTablePanel owner;

   PeriodTabVisitListener(PeriodTablePanel owner) {
      this.owner = owner;
   }

   public void stateChanged(ChangeEvent event) {
      if (this.owner.getSelectedIndex() != -1 && this.owner.getSelectedIndex() < PeriodTablePanel.getTabsVisited(this.owner).length) {
         PeriodTablePanel.getTabsVisited(this.owner)[this.owner.getSelectedIndex()] = true;
      }

   }
}
