/*
 * Dialog button handler for the recreate-events question: it passes the pressed button to the
 * owning SettingsSyncEvent screen and then closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecreateEventsChoiceListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            RecreateEventsChoiceListener(SettingsSyncEvent settingsSyncEvent){
                owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // If this call throws, the dismiss below is skipped and the dialog stays open.
                    owner.confirmRecreateEvents(whichButton);
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
