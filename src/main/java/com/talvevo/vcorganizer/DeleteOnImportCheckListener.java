/*
 * Handles the delete-on-import checkbox: checking it asks for confirmation, and unchecking stores
 * "False" straight away.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class DeleteOnImportCheckListener implements View.OnClickListener {
    final SettingsSync sync;

    DeleteOnImportCheckListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        try {
            CheckBox checkBox = (CheckBox) view;
            boolean isChecked = checkBox.isChecked();
            if (isChecked == true) {
                // This branch writes nothing; of the listeners shown,
                // DeleteOnImportConfirmListener and DeleteOnImportSyncListener store "True".
                sync.confirmDelete();
            } else {
                sync.settingsStore.putSetting("check_delete_when_import", "contacts", "False");
            }
        } catch (Exception ex) {
        }
    }
}
