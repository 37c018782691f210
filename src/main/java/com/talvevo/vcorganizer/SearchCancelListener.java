/*
 * Cancel handler for the host search wait dialog; cancelling it sets the sync screen's aborted
 * flag.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnCancelListener {

    final SyncMessageHandler owner;

    SearchCancelListener(SyncMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.owner.aborted = true;
    }

}
