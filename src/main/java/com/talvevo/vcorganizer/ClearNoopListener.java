/*
 * Dialog button listener with an empty click handler, so pressing this button leaves every setting
 * and view on the owner as it was.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ClearNoopListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            ClearNoopListener(SettingsSyncEvent settingsSyncEvent){
                owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }
