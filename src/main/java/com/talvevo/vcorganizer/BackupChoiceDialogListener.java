/*
 * Maps a choice in the backup options list onto the settings screen: item 0 confirms a restore,
 * item 1 picks a restore folder and item 2 starts a backup.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class BackupChoiceDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    BackupChoiceDialogListener(VCSettings settings){
        this.settings=settings;
    }
    public void onClick(DialogInterface dialog, int item) {
        // Other item indexes do nothing, and any exception thrown by the chosen action is caught
        // and dropped.
        try {
            if (item==0) settings.confirmRestore();
            if (item==1) settings.pickRestoreFolder();
            if (item==2) settings.startBackup();
                                    } catch (Exception e) {
            return;
        }
    } // onClick
}
