/*
 * Opens the picker on SettingsSync that chooses the category not synced to mobile.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DontSyncCategoryClickListener implements View.OnClickListener {
    final SettingsSync sync;

    DontSyncCategoryClickListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        sync.pickDontSyncCategory();
    }
}
