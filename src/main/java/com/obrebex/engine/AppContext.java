/*
 * Holds the shared application objects and builds the event queue, then the project data, from
 * itself. It exposes calendar positions read from that data's tempo model. The constructor reads
 * ProjectData.instanceCount before creating ProjectData, whose constructor may flip debugEnabled,
 * and only afterwards increments the count if debugging is on.
 */
package com.obrebex.engine;

import com.obrebex.swing.MainFrame;
import com.obrebex.e.menu.EventQueue2;
import com.obrebex.e.project.Project;
import com.obrebex.e.project.Sequence;
import com.obrebex.locale.LocaleProfile;

public class AppContext {
    public static boolean debugEnabled;
    public LocaleProfile locale;
    public ProjectData data;
    public MainFrame hostContext;
    public EventQueue2 engineState;
    public Project eventBus;
    public Sequence eventHandler;

    public AppContext() {
        int count = ProjectData.instanceCount;

        this.engineState = new EventQueue2(this);
        this.data = new ProjectData(this);

        // The flag is checked after ProjectData may have toggled it. For example, with count 1 and
        // debug off, ProjectData turns debug on, so the stored count becomes 2.
        if (AppContext.debugEnabled) {
            count++;
            ProjectData.instanceCount = count;
        }
    }

    public int getClock() {
        return data.tempo.getSelectedIndex();
    }

    public int getSize() {
        return data.tempo.monthsAfter;
    }

    public int getPosition() {
        return data.tempo.getCurrentIndex();
    }

    public MainFrame getHost() {
        return hostContext;
    }

    public void setHost(MainFrame frame) {
        this.hostContext = frame;
    }
}
