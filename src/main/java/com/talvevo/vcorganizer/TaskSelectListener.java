/*
 * Writes the chosen list item's string to the tasks record of activity.selectedTaskId, reloads
 * that task, and then dismisses the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskSelectListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;
    final String[] items;

    TaskSelectListener(MainTabActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            // The which index reads items directly, so items must be in the same order as the
            // dialog's list.
            activity.database.updateTaskField("tasks", activity.selectedTaskId, items[which], true);
            activity.reloadTask(activity.selectedTaskId);
            dialog.dismiss();
        }
        catch (Exception ex){

        }
    }
}
