package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ProgressCancelListener9 implements DialogInterface.OnCancelListener {

    final SyncMessageHandler owner;

    ProgressCancelListener9(SyncMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only marks the sync screen as aborted. Nothing else stops here.
        owner.owner.aborted = true;
    }
}
