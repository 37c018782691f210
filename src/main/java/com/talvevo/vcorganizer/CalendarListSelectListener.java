/*
 * Applies a timezone picked from a list whose first row is a default entry and whose other rows
 * come from calendars; keepChecked decides whether the calendar timezone or the event timezone is
 * set.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

class CalendarListSelectListener implements DialogInterface.OnClickListener {
        final SettingsSyncEvent owner;
        /**
         * Each element is read as a HashMap with an "id" key, and dialog row n maps to element
         * n-1.
         */
        final List  calendars;
        final boolean keepChecked;

        CalendarListSelectListener(SettingsSyncEvent settingsSyncEvent, List ls, boolean bl){
            owner = settingsSyncEvent;
            calendars = ls;
            keepChecked = bl;
        }

        public void onClick(DialogInterface dialog, int which) {
            try {
                String timezoneId = "";
                // Row 0 leaves timezoneId empty for the default; row 3, for example, reads
                // calendars.get(2).
                if(which > 0 ){
                    HashMap mItem = (HashMap)calendars.get(which-1);
                    timezoneId = mItem.get("id").toString();
                }
                String timezone ;
                // An empty id shows the default title as its label, and the empty id is still what
                // gets saved.
                if(AppUtils.isNullOrEmpty(timezoneId)){
                    timezone = owner.getString(R.string.title_default);
                }else{
                    timezone = AppUtils.getTimeZoneLabel(timezoneId);
                }



                // True edits the calendar timezone and is the only branch that clears the cache
                // and reapplies the cache mode; false edits the event timezone only.
                if (keepChecked) {
                    owner.calendarTimezoneText.setText(timezone);
                    AppSettings.setCalendarTimeZone(owner.calendarDb, timezoneId);
                    CalendarCache.clearAll();
                    owner.applyCacheMode(CalendarCache.loadCacheMode(owner.calendarDb));
                }else{
                    owner.eventTimezoneText.setText(timezone);
                    AppSettings.setEventTimeZone(owner.calendarDb, timezoneId);

                }

            } catch (Exception e) {
            }
        }
    }
