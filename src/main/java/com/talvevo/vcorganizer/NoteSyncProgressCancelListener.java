/*
 * Cancel handler set on the progress dialog for count-only updates; cancelling it marks the sync
 * screen as aborted.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteSyncProgressCancelListener implements DialogInterface.OnCancelListener {

    final SyncMessageHandler owner;

    NoteSyncProgressCancelListener(SyncMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.owner.aborted = true;
    }
}
