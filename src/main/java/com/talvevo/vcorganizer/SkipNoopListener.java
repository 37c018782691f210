/*
 * Empty click handler for a dialog button; it holds the owner but changes no setting or view.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SkipNoopListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            SkipNoopListener(SettingsSyncEvent settingsSyncEvent){
                owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }
