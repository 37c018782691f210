package com.talvevo.vcorganizer;

import android.view.View;

class StartSyncClickListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            StartSyncClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }
            
            /**
             * Only opens the recreate-events dialog; the owner decides what runs next.
             */
            public void onClick(View v) {
                owner.showRecreateEventsDialog();
            }
        }
