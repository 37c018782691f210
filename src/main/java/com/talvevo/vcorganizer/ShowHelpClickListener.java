package com.talvevo.vcorganizer;

import android.view.View;

class ShowHelpClickListener implements View.OnClickListener {
    final SettingsSync sync;

    ShowHelpClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        // Starts the sync-to-account confirmation when clicked.
        sync.confirmSyncToAccount();
    }
}
