/*
 * Handles the don't-sync-category checkbox: checking it opens the category picker, and unchecking
 * clears the stored category and shows the "none" label.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class SyncCheckListener implements View.OnClickListener {
    final SettingsSync sync;

    SyncCheckListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        try {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                // Select a category
                sync.pickDontSyncCategory();
            } else {
                // Clear the category name
                AppUtils.currentUrl = "";
                // An empty string stores "no category" for dont_sync_to_mobile_cat.
                sync.settingsStore.putSetting("dont_sync_to_mobile_cat", "contacts", "");
                sync.dontSyncSelectedCatText.setText(R.string.opt_none);
            }
        } catch (Exception ex) {
        }
    }
}
