package com.talvevo.vcorganizer;

import android.view.View;

class ReloadClickListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            ReloadClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }
            
            /**
             * Reopens the calendar chooser rather than reloading data directly.
             */
            public void onClick(View v) {
                owner.selectCalendar();
            }
        }
