package com.talvevo.vcorganizer;

import android.view.View;

class SetMode3ClickListener implements View.OnClickListener {
    final SettingsSync sync;

    SetMode3ClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        // Stores import mode 3 before updateSyncSettings runs with this store.
        AppSettings.setImportContacts(sync.settingsStore, 3);
        AppUtils.updateSyncSettings(sync, sync.settingsStore);
    }
}
