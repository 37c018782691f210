/*
 * Dialog click listener that does nothing for any button, so the dialog only closes in its default
 * way.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SyncConfirmNoOpDialogListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;

    SyncConfirmNoOpDialogListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
