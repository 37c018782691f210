/*
 * Turns messages from worker threads into UI changes on the parent SyncGroupList. Each message
 * carries an int "action" in its data bundle: 1 refreshes the list, 10 to 12 show, update and
 * dismiss list.progressDialog, and 13 shows a message dialog built from "title" and "message".
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Implements an asynchronous message handler for a progress dialog.
 */
class SyncGroupProgressHandler extends Handler {

    final SyncGroupList list;

    SyncGroupProgressHandler(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void handleMessage(Message msg) {

        try {
            int nAction;
            // A bundle without "action" yields 0, which matches no case, so the message is
            // ignored, as is any unlisted code.
            nAction = msg.getData().getInt("action");

            ProgressDialog dialog;

            switch (nAction) {
                case 1:   // show the record set after all records have been processed
                    list.refreshListView();
                    break;
                case 10:
                    list.progressDialog.setMessage(msg.getData().getString("message"));
                    dialog = list.progressDialog;
                    dialog.show();
                    break;
                case 11:
                    int nTotal = msg.getData().getInt("total");
                    int nMax = msg.getData().getInt("max");
                    list.progressDialog.setMax(nMax);
                    // For example, total 5 and max 20 show the bar at 5 of 20. On every such
                    // message the dialog is made cancelable and gets a fresh cancel listener.
                    list.progressDialog.setProgress(nTotal);
                    list.progressDialog.setCancelable(true);
                    list.progressDialog.setOnCancelListener(new SyncGroupListProgressCancelListener(this));
                    dialog = list.progressDialog;
                    dialog.show();
                    break;
                case 12:
                    list.progressDialog.dismiss();
                    break;
                case 13:
                    AppUtils.showMessageDialog((Context) list, msg.getData().getString("title"), msg.getData().getString("message"));
                    break;
            }
        } catch (Exception eh) {

            // Any exception while handling is logged and that message is dropped.
            Logger.log("Handler Error:" + eh.getMessage());

        }
    }
}
