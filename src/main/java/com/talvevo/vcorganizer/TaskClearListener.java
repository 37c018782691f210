/*
 * Positive-button handler of the TaskAction clear dialog. It clears the tasks of
 * taskAction.category when one is set, passing no handler, then calls finishWithResult; other
 * buttons do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.os.Handler;

class TaskClearListener implements DialogInterface.OnClickListener {

    final TaskAction taskAction;

    TaskClearListener(TaskAction parent) {
        taskAction = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (!AppUtils.isNullOrEmpty(taskAction.category)) {
                    taskAction.dataStore.clearTasksInCategory(taskAction.category, (Handler)null);
                }
                // Runs even when the category is empty, so finishWithResult is still called.
                taskAction.finishWithResult();
                break;
        }

    }
    
}
