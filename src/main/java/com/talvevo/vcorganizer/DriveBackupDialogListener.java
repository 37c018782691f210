/*
 * Answers the Google Drive backup prompt, keeping the checkbox and the stored setting in step.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DriveBackupDialogListener implements DialogInterface.OnClickListener{
    final VCSettings settings;
    DriveBackupDialogListener(VCSettings settings){
        this.settings=settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        // No turns the option off in both the store and the checkbox.
        case DialogInterface.BUTTON_NEGATIVE:
            AppSettings.setBackupGoogleDrive(settings.store, false);
            settings.googleDriveCheck.setChecked(false);
            break;
        // Yes turns it on in both and then calls runBackup(true); the neutral button has no case,
        // so it changes nothing.
        case DialogInterface.BUTTON_POSITIVE:
            settings.googleDriveCheck.setChecked(true);
            AppSettings.setBackupGoogleDrive(settings.store, true);
            settings.runBackup(true);
            break;
        }
    }
}
