/*
 * Saves the contacts_note2mobile setting from a checkbox, copies the same string into
 * AppUtils.currentSource, and clears the contact view version buffer.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class Note2MobileCheckListener implements View.OnClickListener {
    final SettingsSync sync;

    Note2MobileCheckListener(SettingsSync sync) {
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        // The stored value is the inverse of the box: checked saves "False" and unchecked saves
        // "True".
        String setting = "True";
        if (checkBox.isChecked()) {
            setting = "False";
        }
        sync.settingsStore.putSetting("contacts_note2mobile", "", setting);
        AppUtils.currentSource = setting;
        ContactViewBuilder.clearVersionBuffer();
    }
}
