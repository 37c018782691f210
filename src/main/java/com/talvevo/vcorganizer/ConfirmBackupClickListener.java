/*
 * Click handler that forwards each tap to confirmBackup on the settings screen it was built with,
 * with no other logic.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ConfirmBackupClickListener implements View.OnClickListener {
    final VCSettings settings;
    ConfirmBackupClickListener(VCSettings settings){
        this.settings =settings;
    }
    @Override
    public void onClick(View v){
        settings.confirmBackup();
    }
}
