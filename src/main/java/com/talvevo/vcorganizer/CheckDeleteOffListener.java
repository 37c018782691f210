/*
 * Turns off the delete-when-import check by saving "False" in the "events" group and unchecking
 * the matching box, so the stored setting and the screen agree.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CheckDeleteOffListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            CheckDeleteOffListener(SettingsSyncEvent settingsSyncEvent){
            owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                owner.calendarDb.saveSetting("check_delete_when_import", "events", "False");
                owner.deleteWhenImportBox.setChecked( false );
            }
        }
