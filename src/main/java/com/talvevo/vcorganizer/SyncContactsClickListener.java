/*
 * Opens the SettingsSync folder picker for the "contacts" type.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SyncContactsClickListener implements View.OnClickListener {
    final SettingsSync sync;

    SyncContactsClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        sync.showFolderPicker("contacts");
    }
}
