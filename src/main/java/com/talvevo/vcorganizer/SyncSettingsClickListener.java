/*
 * Click handler that forwards each tap to openSyncSettings on the settings screen, with no other
 * logic.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SyncSettingsClickListener implements View.OnClickListener {
    final VCSettings settings;
    SyncSettingsClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        settings.openSyncSettings();
    }
}
