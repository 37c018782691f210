package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Handles the delete confirmation dialog. Only the positive button acts; other buttons are
 * ignored.
 */
class TaskDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskDeleteConfirmListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Both modified flags are set before either branch runs.
                taskdetail.isModified = true;
                taskdetail.isTaskModified = true;

                ItemDetails tempDetails = new ItemDetails();

                Logger.log("bDeleteInActivity:" + taskdetail.deleteInActivity);
                // The record is deleted here only for widget calls or when deleteInActivity is
                // set. Otherwise the result carries the row id for the caller to delete.
                if (taskdetail.callFromWidget || taskdetail.deleteInActivity) {
                    taskdetail.database.deleteRecord("tasks", taskdetail.requestedRowId, false, tempDetails);
                    taskdetail.resultWithRowId = false;
                } else {
                    taskdetail.resultWithRowId = true;
                }
                // Runs in both branches.
                VCTaskdetail.callSwitchView(taskdetail, 3);
                break;
        }

    }
}
