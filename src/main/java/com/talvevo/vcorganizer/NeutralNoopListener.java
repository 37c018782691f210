/*
 * Dialog button listener with an empty handler, so this button changes nothing on the owning
 * screen.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NeutralNoopListener implements DialogInterface.OnClickListener {
        final SettingsSyncEvent owner;
        NeutralNoopListener(SettingsSyncEvent settingsSyncEvent){
            owner = settingsSyncEvent;
        }
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }
