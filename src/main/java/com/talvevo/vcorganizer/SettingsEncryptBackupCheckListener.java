/*
 * Checkbox handler that saves the backup-encryption choice, then refreshes the backup hint to
 * match it.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class SettingsEncryptBackupCheckListener implements View.OnClickListener {
    final VCSettings settings;
    SettingsEncryptBackupCheckListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        CheckBox cb;
        // Valid only on a CheckBox; any other view makes this cast throw.
        cb = (CheckBox) v;
        AppSettings.setBackupEncrypt(settings.store,cb.isChecked());
        settings.updateBackupHint();
    }
}
