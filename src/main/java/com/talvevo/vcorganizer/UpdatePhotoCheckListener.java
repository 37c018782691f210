/*
 * Saves the checkbox state as the update-photo-when-sync setting.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class UpdatePhotoCheckListener implements View.OnClickListener {
    final SettingsSync sync;

    UpdatePhotoCheckListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        AppSettings.setUpdatePhotoWhenSync(sync.settingsStore, checkBox.isChecked());
    }
}
