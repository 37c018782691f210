/*
 * Click handler that asks the owning SettingsSyncEvent screen to show its recreate-events dialog;
 * the tapped view is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecreateEventsClickListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            RecreateEventsClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }
            
            public void onClick(View v) {
                owner.showRecreateEventsDialog();
            }
        }
