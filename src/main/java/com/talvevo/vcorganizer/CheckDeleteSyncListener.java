/*
 * Turns on the delete-when-import check by saving "True" and checking the box, then calls the
 * owner's openReportShow.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CheckDeleteSyncListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            CheckDeleteSyncListener(SettingsSyncEvent settingsSyncEvent){
            owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                owner.calendarDb.saveSetting("check_delete_when_import", "events", "True");
                owner.deleteWhenImportBox.setChecked( true );
                // Called only after the save, so it runs with the setting already stored as on.
                owner.openReportShow();
            }
        }
