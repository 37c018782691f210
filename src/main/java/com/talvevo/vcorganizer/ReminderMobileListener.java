/*
 * Handles a yes/no dialog about syncing reminders to the device: yes sets the static alarm flag,
 * prepares the reminder sync and saves "True"; no clears the flag and saves "False"; the checkbox
 * follows the answer.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ReminderMobileListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            ReminderMobileListener(SettingsSyncEvent settingsSyncEvent){
                owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                      AppUtils.alarmScheduled=true;
                      // Only the positive branch prepares the reminder sync, and it does so before
                      // the setting is saved as on.
                      owner.calendarDb.prepareReminderSync();
                      owner.syncReminderBox.setChecked( true );

                      owner.calendarDb.saveSetting("sync_reminder2mobile","", "True");

                      break;
                  case DialogInterface.BUTTON_NEGATIVE:
                      AppUtils.alarmScheduled=false;
                      owner.syncReminderBox.setChecked( false );

                      owner.calendarDb.saveSetting("sync_reminder2mobile","", "False");

                      break;
                      

              }
            }
        }
