/*
 * Works through the activity's shared progressDialog field, which ProgressMessageHandler updates
 * and dismisses as the sync thread posts messages to activity.handler.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * On the positive button, shows a horizontal progress dialog and starts MainTabSyncThread, passing the
 * flag as its refresh argument.
 */
class MainTabSyncStartListener implements DialogInterface.OnClickListener {
    final MainTabActivity activity;
    /**
     * Passed unchanged to MainTabSyncThread, which hands it to database.synchronize as the refresh
     * argument.
     */
    private final boolean flag;

    MainTabSyncStartListener(MainTabActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // Each confirmed sync creates a new dialog that replaces whatever dialog the shared field
        // held before.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setMessage(activity.getString(R.string.loading) + "...");
        activity.progressDialog.show();
        (new MainTabSyncThread(activity, activity.handler, flag)).start();
    }
}
