package com.talvevo.vcorganizer;

import android.view.View;

class SetWifiOnlyFalseListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            SetWifiOnlyFalseListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Opens the owner's timezone picker with false; SetWifiOnlyTrueListener passes true.
             */
            public void onClick(View v) {
                owner.showTimezonePicker(false);
            }
        }
