/*
 * Dialog button listener whose click handler is empty, so choosing this button changes no setting
 * or view on the owner.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DismissNoopListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            DismissNoopListener(SettingsSyncEvent settingsSyncEvent){
                owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }
