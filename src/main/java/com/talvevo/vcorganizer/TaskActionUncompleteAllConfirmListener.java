/*
 * Dialog button handler for the uncomplete-all question; only the positive button calls
 * markAllUncomplete on TaskAction.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskActionUncompleteAllConfirmListener implements DialogInterface.OnClickListener {

    final TaskAction taskAction;

    TaskActionUncompleteAllConfirmListener(TaskAction parent) {
        taskAction = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
            // Negative, neutral or any other button value falls through and leaves the tasks
            // unchanged.
            case DialogInterface.BUTTON_POSITIVE:
                taskAction.markAllUncomplete();

                break;

        }

    }

}
