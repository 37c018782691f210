/*
 * Refreshes the task's attachment list with both flags false, then shows it.
 */
package com.talvevo.vcorganizer;

class FinishTaskRunnable implements Runnable{
    final ContentTask task;
    FinishTaskRunnable(ContentTask task){
        this.task = task;
    }
    @Override
    public void run() {
        task.refreshAttachList(false, false);
        task.showAttachList();                	
    }
}
