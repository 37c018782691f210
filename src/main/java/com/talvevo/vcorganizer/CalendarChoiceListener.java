/*
 * Applies a calendar picked from a single-choice list, where the id and name arrays line up by
 * position: it stores the id, shows the name and clears the version buffer.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CalendarChoiceListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            final String[] calendarIds;
            final CharSequence[] calendarNames;
            CalendarChoiceListener(SettingsSyncEvent settingsSyncEvent, String[] arg,CharSequence[] arg1){
                owner = settingsSyncEvent;
                calendarIds = arg;
                calendarNames = arg1;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The id string must parse as an integer; if it does not, the catch logs the
                    // error and nothing below runs, including the label update, the save and the
                    // dismiss.
                    AppSettings.setSyncCalendar(owner.calendarDb, Integer.parseInt(calendarIds[whichButton]));
                    owner.syncCalendarText.setText(calendarNames[whichButton]);
                    owner.calendarDb.saveSetting("sync_calendar", "", calendarIds[whichButton]);
                    CalendarEventHelper.clearVersionBuffer();
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.log("selectCalendar set Calendar Error:" + e.getMessage() );
                }
            }
        }
