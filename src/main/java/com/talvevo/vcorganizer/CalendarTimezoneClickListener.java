/*
 * Forwards each click on its view to the settings screen it was built with.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarTimezoneClickListener implements
            View.OnClickListener
        {
            /**
             * Set once, and a null owner makes every click throw.
             */
            final SettingsSyncEvent owner;

            CalendarTimezoneClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Opens the owner's timezone picker with true; EventTimezoneClickListener passes false.
             */
            public void onClick(View v) {
                owner.showTimezonePicker(true);
            }
        }
