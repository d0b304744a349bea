/*
 * Builds a settings pane with a track settings tab followed by three tree editors for group, sound
 * and program data. Each editor is given a node and a source from the engine store. A change
 * listener moves keyboard focus into the tree of whichever editor tab is selected. Applying
 * changes first saves the track settings panel, then dispatches event 1699.
 */
package com.obrebex.f.tabs;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.ui.tabs.BaseTabbedPane;
import com.obrebex.f.e.actions.TrackSettingsPanel;
import com.obrebex.f.e.actions.TreeEditorPanel;

import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SettingsTabs extends BaseTabbedPane {
   private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
   private TrackSettingsPanel firstTab;
   private TreeEditorPanel panelOne;
   private TreeEditorPanel panelTwo;
   private TreeEditorPanel panelThree;

   public SettingsTabs(AppContext control) {
      super(control, 42);
      this.buildTabs();
   }

   private void buildTabs() {
      // All three editors are created before the listener is registered and before any tab is
      // added, so the listener can reach them as soon as any tab exists.
      this.panelOne = new TreeEditorPanel(mainFrame, mainFrame.data.effects.engineStore.getGroupNode(), mainFrame.data.effects.engineStore.getGroupSource());
      this.panelTwo = new TreeEditorPanel(mainFrame, mainFrame.data.effects.engineStore.getSoundNode(), mainFrame.data.effects.engineStore.getSoundSource());
      this.panelThree = new TreeEditorPanel(mainFrame, mainFrame.data.effects.engineStore.getProgramNode(), mainFrame.data.effects.engineStore.getProgramSource());
      this.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent event) {
            // Selected indexes 1 to 3 map to panelOne to panelThree because firstTab is added at
            // index 0. Index 0 and -1 reach default and do nothing.
            boolean fallThrough = AppContext.debugEnabled;
            switch(SettingsTabs.this.getSelectedIndex()) {
            case 1:
               SettingsTabs.this.panelOne.focusTree();
               // When AppContext.debugEnabled is true, a case does not return and runs on into the
               // following cases. Selecting tab 1 then focuses all three trees in turn, ending
               // with panelThree.
               if (!fallThrough) {
                  return;
               }
            case 2:
               SettingsTabs.this.panelTwo.focusTree();
               if (!fallThrough) {
                  return;
               }
            case 3:
               SettingsTabs.this.panelThree.focusTree();
            default:
            }
         }
      });
      this.firstTab = new TrackSettingsPanel(mainFrame);
      this.addTab(this.bundle.getString(decode("")), this.firstTab);
      this.addTab(this.bundle.getString(decode("")), this.panelOne);
      this.addTab(this.bundle.getString(decode("")), this.panelTwo);
      this.addTab(this.bundle.getString(decode("")), this.panelThree);
   }

   public void applyChanges() {
      // The panel's save runs before the dispatch, so its state is stored before event 1699 goes
      // out.
      this.firstTab.save();
      String key = decode("");
      mainFrame.engineState.dispatch(1699, key);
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
               key = 59;
               break;
            case 1:
               key = 75;
               break;
            case 2:
               key = 81;
               break;
            case 3:
               key = 59;
               break;
            default:
               key = 104;
            }

            // The key cycles with index mod 5, so the char at index 5 uses the same key as the
            // char at index 0.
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
