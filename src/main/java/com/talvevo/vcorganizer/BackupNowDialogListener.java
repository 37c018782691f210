/*
 * Backup confirmation handler: the positive button runs an immediate backup through the settings
 * screen, while the negative button and any other button do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class BackupNowDialogListener implements DialogInterface.OnClickListener{
    final VCSettings settings;
    BackupNowDialogListener(VCSettings settings){
        this.settings=settings;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            settings.backupNow();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // Do nothing
            break;
        }
    }
}
