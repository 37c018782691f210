package com.talvevo.vcorganizer;

import android.view.View;

class SetWifiOnlyTrueListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            SetWifiOnlyTrueListener(SettingsSyncEvent xa) {
                owner = xa;
            }

            /**
             * Opens the owner's timezone picker with true; SetWifiOnlyFalseListener passes false.
             */
            public void onClick(View v) {
                owner.showTimezonePicker(true);
            }
        }
