/*
 * Cancel listener that SyncGroupProgressHandler attaches to the progress dialog. onCancel is
 * empty, so cancelling only closes the dialog and does nothing else here.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Listener for cancel button on progress dialog
 */
class SyncGroupListProgressCancelListener implements DialogInterface.OnCancelListener {

    final SyncGroupProgressHandler handler;

    SyncGroupListProgressCancelListener(SyncGroupProgressHandler parent) {
        handler = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
