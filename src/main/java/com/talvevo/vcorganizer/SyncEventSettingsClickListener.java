/*
 * Click handler that forwards each tap to openSyncEventSettings on the settings screen it was
 * built with, with no other logic.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SyncEventSettingsClickListener implements View.OnClickListener {
    final VCSettings settings;
    SyncEventSettingsClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        settings.openSyncEventSettings();
    }
}
