/*
 * Stores the reminder minutes picked from the settings screen's reminder list, then closes the
 * dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventsReminderSelectListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            EventsReminderSelectListener(SettingsSyncEvent settingsSyncEvent){
              owner = settingsSyncEvent;
            }

            public void onClick(DialogInterface dialog, int item) {
                try {
                    // Row 0 stores "-1"; row n stores reminderValues[n] as text, so if
                    // reminderValues[3] were 30 the stored value is "30". An exception skips the
                    // dismiss.
                    if(item == 0){
                        owner.setReminderMinutes("-1");
                    }else{
                        owner.setReminderMinutes(Integer.toString(owner.reminderValues[item]));
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
