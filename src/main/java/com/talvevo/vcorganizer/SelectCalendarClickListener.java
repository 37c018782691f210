/*
 * Forwards each click to the owning SettingsSyncEvent's selectCalendar, whatever view was tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SelectCalendarClickListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            SelectCalendarClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }
            
            /**
             * Reopens the calendar chooser rather than reloading data directly.
             */
            public void onClick(View v) {
                owner.selectCalendar();
            }
        }
