/*
 * Click handler on the sync settings screen for contact import mode 3. The mode is written to that
 * screen's settings store, and that same store is then passed to the sync settings update.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactImportMode3ClickListener implements View.OnClickListener {
    final SettingsSync sync;

    ContactImportMode3ClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        // Stores import mode 3 before updateSyncSettings runs with this store.
        AppSettings.setImportContacts(sync.settingsStore, 3);
        AppUtils.updateSyncSettings(sync, sync.settingsStore);
    }
}
