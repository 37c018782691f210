/*
 * Handles the Google Drive backup checkbox: ticking it starts Google sign-in instead of saving the
 * setting, while unticking stores the option as off at once.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class DriveBackupToggleListener implements View.OnClickListener {
    final VCSettings settings;
    DriveBackupToggleListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        CheckBox cb;
        cb = (CheckBox) v;
        if (cb.isChecked()) {
            settings.startGoogleSignIn();
        } else {
            AppSettings.setBackupGoogleDrive(settings.store, false);
        }
    }
}
