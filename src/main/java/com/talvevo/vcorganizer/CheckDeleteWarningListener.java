/*
 * Turns on the delete-when-import check by saving "True" and checking the box, then shows a
 * warning dialog with the text that explains the option.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.DialogInterface;

class CheckDeleteWarningListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            CheckDeleteWarningListener(SettingsSyncEvent settingsSyncEvent){
            owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                owner.calendarDb.saveSetting("check_delete_when_import", "events", "True");
                owner.deleteWhenImportBox.setChecked( true );
                // The warning comes after the save, so the setting stays on however the warning is
                // closed; owner must be a Context for this cast.
                AppUtils.showMessageDialog((Context) owner,owner.getString(R.string.warning),owner.getString(R.string.check_delete_when_import_desc));
            }
        }
