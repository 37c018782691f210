/*
 * Passes the hour and minute from a time picker straight to the owner's setStartTime and logs any
 * exception it throws.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
            final SettingsSyncEvent owner;
            
            StartTimeSetListener(SettingsSyncEvent settingsSyncEvent){
              owner = settingsSyncEvent;
            }

            public void onTimeSet(TimePicker view, int hour, int minute) {
                try {
                    owner.setStartTime(hour, minute);
                } catch (Exception e) {
                    Logger.log("mStartTimeSetListener Error:" + e.getMessage());
                }
            }
        }
