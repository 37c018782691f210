package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.SyncSessionManager;

/**
 * Answer to "stop the running sync?": yes cancels every running sync session so a new request can
 * start; no leaves it running.
 */
class StopOldSyncListener implements DialogInterface.OnClickListener {
    final Context context;

    StopOldSyncListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Logger.log("StopOldSyncListener: cancelling running syncs");
            SyncSessionManager.cancelAllSyncs();
        }
        dialog.dismiss();
    }
}
