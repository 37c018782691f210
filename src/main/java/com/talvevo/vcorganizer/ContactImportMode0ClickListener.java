/*
 * Stores contact import mode 0 in the sync settings, then calls updateSyncSettings with the same
 * store so it reads the new value.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactImportMode0ClickListener implements View.OnClickListener {
    final SettingsSync sync;

    ContactImportMode0ClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        AppSettings.setImportContacts(sync.settingsStore, 0);
        AppUtils.updateSyncSettings(sync, sync.settingsStore);
    }
}
