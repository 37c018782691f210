/*
 * Turns bundle-coded messages from worker threads into UI changes on the activity. It runs on the
 * looper of the thread that created it. The integer under "action" picks the step: show a wait
 * dialog, finish progress, report import counts, update the shared progressDialog's text or bar,
 * or show a titled dialog. Unknown actions are ignored, and any exception is logged.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class ProgressMessageHandler extends Handler {
    private final MainTabActivity activity;

    ProgressMessageHandler(MainTabActivity activity) {
        this.activity = activity;
    }

    /*Callback function for receiving messages*/
    @Override
    public void handleMessage(Message msg) {
        int action = -1;
        try {
            // A bundle without this key yields 0, which matches no branch, so the message is
            // ignored.
            action = msg.getData().getInt("action");
            if (action == 31) {
                activity.setProgressBarIndeterminateVisibility(true);
                Logger.log("MainTab MainTabActivity" + " ExecuteDisplayQuery " + "PROGRESS_START_HOURGLASS");
                activity.waitDialog = WaitDialog.show(activity, null, null, true);
            } else if (action == 12) {
                Logger.log("MainTab MainTabActivity" + " ExecuteDisplayQuery " + "PROGRESS_COMPLETE");
                activity.setProgressBarIndeterminateVisibility(false);
                // Actions 10, 11 and 12 use progressDialog, so a start listener must have set it
                // before they arrive.
                activity.progressDialog.dismiss();
            } else if (action == 34) {
                // import finished
                activity.refreshViews();
                String message;
                String message2 = "";

                if (activity.importMode == 4) {
                    // Deleted contacts are reported only when the contacts setting
                    // check_delete_when_import parses as true; its default is False.
                    boolean checkDelete = AppUtils.parseBoolean(activity.database.getSetting("check_delete_when_import", "contacts", "False"));
                    if (checkDelete) {
                        message2 = "\nContacts(deleted):" + activity.database.deletedCount;
                    }

                    // For example, created 5, updated 2 and no delete check give two lines:
                    // Contacts(created):5 and Contacts(updated):2.
                    message = "Contacts(created):" + activity.database.createdCount + "\nContacts(updated):" + activity.database.updatedCount + message2;
                    activity.showDialog("Import Completed", message);
                }
                if (activity.importMode == 2) {
                    message = "Events(created):" + activity.database.createdCount + "\nEvents(updated):" + activity.database.updatedCount;
                    activity.showDialog("Import Completed", message);
                }
            } else if (action == 10) {
                activity.progressDialog.setMessage(msg.getData().getString("message"));
                activity.progressDialog.show();
            } else if (action == 11) {
                // Total is the current value measured against max, so total 30 and max 120 fill a
                // quarter of the bar.
                int total = msg.getData().getInt("total");
                int max = msg.getData().getInt("max");
                activity.progressDialog.setMax(max);
                activity.progressDialog.setProgress(total);
                // From the first count update on, the user can cancel the dialog with back, which
                // runs MainTabProgressCancelListener.
                activity.progressDialog.setCancelable(true);
                activity.progressDialog.setOnCancelListener(new MainTabProgressCancelListener(this));
                activity.progressDialog.show();
            } else if (action == 13) {
                activity.showDialog(msg.getData().getString("title"), msg.getData().getString("message"));
            }
        } catch (Exception ex) {
            Logger.log("Handler Error:" + ex.getMessage());
        }
    }
}
