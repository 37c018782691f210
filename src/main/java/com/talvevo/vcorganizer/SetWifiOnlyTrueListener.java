package com.talvevo.vcorganizer;

import android.view.View;

class SetWifiOnlyTrueListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            SetWifiOnlyTrueListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Opens the owner's timezone picker with true; SetWifiOnlyFalseListener passes false.
             */
            public void onClick(View v) {
                owner.showTimezonePicker(true);
            }
        }
