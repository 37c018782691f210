/*
 * Empty click handler for a dialog button; it only holds the owning SettingsSyncEvent and changes
 * nothing when pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ExitNoopListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            ExitNoopListener(SettingsSyncEvent settingsSyncEvent){
                owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }
