/*
 * Confirms delete-on-import from the sync flow: stores "True", ticks the checkbox, and opens the
 * report.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DeleteOnImportSyncListener implements DialogInterface.OnClickListener {
    final SettingsSync sync;

    DeleteOnImportSyncListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sync.settingsStore.putSetting("check_delete_when_import", "contacts", "True");
        // The report opens only after the setting is saved and the box matches it.
        sync.deleteCheck.setChecked(true);
        sync.openReport();
    }
}
