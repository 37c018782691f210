/*
 * Forwards a click on its view to the settings sync screen's confirmSyncToAccount, holding that
 * screen as its only state.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SyncToAccountClickListener implements View.OnClickListener {
    final SettingsSync sync;

    SyncToAccountClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        // Starts the sync-to-account confirmation when clicked.
        sync.confirmSyncToAccount();
    }
}
