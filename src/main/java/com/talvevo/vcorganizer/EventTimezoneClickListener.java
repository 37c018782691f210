/*
 * Click handler bound to a SettingsSyncEvent screen: each click calls showTimezonePicker(false) on
 * that screen. EventsSyncEventTimezoneListener makes the same call, while
 * EventsTimezonePickerClickListener passes true.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventTimezoneClickListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            EventTimezoneClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Opens the owner's timezone picker with false; CalendarTimezoneClickListener passes true.
             */
            public void onClick(View v) {
                owner.showTimezonePicker(false);
            }
        }
