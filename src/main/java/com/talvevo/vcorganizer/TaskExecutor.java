package com.talvevo.vcorganizer;

import android.os.AsyncTask;

/**
 * Starts background tasks for the workers and observers; the run itself is ViewUtils.executeTask,
 * on the shared thread pool.
 */
public class TaskExecutor {
    public static void executeTask(AsyncTask task) {
        ViewUtils.executeTask(task);
    }
}
