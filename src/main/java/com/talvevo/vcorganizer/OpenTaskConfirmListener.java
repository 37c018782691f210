/*
 * Opens the activity's selected task in its selected tab, but only when the positive button is
 * pressed. Other buttons return without doing anything.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class OpenTaskConfirmListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;

    OpenTaskConfirmListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // Both fields are read at click time, so they must be set before the dialog is shown.
        activity.openTask(activity.selectedTaskId, activity.selectedTabIndex);
    }
}
