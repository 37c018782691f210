/*
 * Click handler for the automatic backup check box: it saves the box's checked state to the
 * settings store, then schedules or cancels the background backup work to match.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

import com.talvevo.vcorganizer.WorkManager.BackupWorker;

class BackupToggleListener implements View.OnClickListener {
    final VCSettings settings;
    BackupToggleListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        CheckBox cb;
        cb = (CheckBox) v;
        AppSettings.setAutoBackup(settings.store,cb.isChecked());
        // Scheduling follows the flag as read back from the store, not the check box state
        // directly.
        if (AppSettings.isAutoBackup(settings.store)) {
            BackupWorker.scheduleWork();
        } else {
            BackupWorker.cancelWork();
        }
    }
}
