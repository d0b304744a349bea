/*
 * Update task that stores a ZipFile and a manifest; execute and cleanup have empty bodies, so only
 * the constructor acts.
 */
package com.cyterel.task;

import com.cyterel.Updater;
import com.cyterel.config.UpdateManifest;
import com.obrebex.engine.AppContext;

import java.util.zip.ZipFile;

public class ZipUpdateTask extends UpdateTask {

    private ZipFile zipFile;
    private UpdateManifest entries;

    public ZipUpdateTask(Updater updater, ZipFile zipFile, UpdateManifest entries) {
        super(updater);
        int abortFlag = UpdateTask.abortFlag;
        this.zipFile = zipFile;
        this.entries = entries;
        // Runs after super, so it sees debugEnabled after any flip made there; when set, abortFlag
        // rises by one, which makes DownloadTask threads started later stop early.
        if (AppContext.debugEnabled)
            UpdateTask.abortFlag = abortFlag + 1;
    }

    public void execute()
    throws Exception {
    }

    public void cleanup() {
    }

}
