/*
 * On the positive button, puts a new horizontal progress dialog with the loading text into the
 * activity's shared progressDialog field and starts an ImportThread on the activity's handler.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ImportStartListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;

    ImportStartListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // The dialog is stored before the thread starts because ProgressMessageHandler updates and
        // dismisses it through activity.progressDialog.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setMessage(activity.getString(R.string.loading) + "...");
        activity.progressDialog.show();
        (new ImportThread(activity, activity.handler)).start();
    }
}
