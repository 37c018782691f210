/*
 * Runnable that calls hideStatusView on the tasks fragment each time it runs.
 */
package com.talvevo.vcorganizer;

final class TasksHideStatusRunnable implements Runnable {
    final TitlesFragmentTasks tasks;
    TasksHideStatusRunnable(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void run() {
        tasks.hideStatusView();
    }
}
