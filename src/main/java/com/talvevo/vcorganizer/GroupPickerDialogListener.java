/*
 * Applies a choice from the group picker dialog: it shows the chosen folder's name and saves its
 * row id as the default import group for groupType.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class GroupPickerDialogListener implements DialogInterface.OnClickListener {
    final SettingsSync sync;
    final String groupType;

    GroupPickerDialogListener(SettingsSync sync, String groupType) {
        this.sync = sync;
        this.groupType = groupType;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int selection) {
        try {
            // The selection indexes sync.folders; an out-of-range index throws into the empty
            // catch, so neither the label nor the setting changes.
            String title = sync.folders.get(selection).getDisplayName(sync.settingsStore, true);
            String id = Long.toString(sync.folders.get(selection).rowId);
            //after finished setting, show up selected group
            sync.groupText.setText(title);
            // Save default import group into settings
            sync.settingsStore.putSetting("default_imp_group", groupType, id);
        } catch (Exception ex) {
        }
    }
}
