/*
 * Cancel handler for the sync progress dialog; when the user cancels, it sets the sync screen's
 * aborted flag.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class HandlerCancelListener implements DialogInterface.OnCancelListener {

    final SyncMessageHandler owner;

    HandlerCancelListener(SyncMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.owner.aborted = true;
    }

}
