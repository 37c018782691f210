/*
 * Dialog click listener that keeps a reference to the settings screen but takes no action for any
 * button press.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class BackupPasswordEmptyDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;

    BackupPasswordEmptyDialogListener(VCSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
