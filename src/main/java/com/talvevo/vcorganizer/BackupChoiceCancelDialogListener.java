/*
 * Dialog click handler that takes no action for any button; it only holds the settings screen it
 * was created for.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class BackupChoiceCancelDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    BackupChoiceCancelDialogListener(VCSettings settings){
        this.settings=settings;
    }
    public void onClick(DialogInterface dialog, int which) {
    }
}
