/*
 * Base for update tasks: holds the updater plus a timeout and message that subclasses fill in, and
 * the static abortFlag that tasks and their threads read.
 */
package com.cyterel.task;

import com.cyterel.Updater;
import com.obrebex.engine.AppContext;

public abstract class UpdateTask {

    protected Updater updater;
    protected int timeout;
    protected String message;
    /**
     * Shared by all tasks; ZipUpdateTask raises it, and DownloadTask threads stop early when it is
     * nonzero.
     */
    public static int abortFlag;

    public UpdateTask(Updater updater) {
        int _abortFlag = UpdateTask.abortFlag;
        timeout = 10000;
        message = "";
        this.updater = updater;
        // Each task built while abortFlag is nonzero flips debugEnabled again, so its value
        // alternates with the number of tasks created.
        if (_abortFlag != 0)
            AppContext.debugEnabled = !AppContext.debugEnabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getMessage() {
        return message;
    }

    public abstract void execute() throws Exception;
}
