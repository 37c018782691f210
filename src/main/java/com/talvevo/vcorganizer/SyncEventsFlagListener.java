/*
 * Stores a checkbox state as the display-tasks-by-completed setting, true when checked, then
 * clears the cache, reapplies the stored cache mode and notifies "events" listeners.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class SyncEventsFlagListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            SyncEventsFlagListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }
            
            public void onClick(View v) {
                if( ((CheckBox) v).isChecked() ) {
                    AppSettings.setDisplayTasksByCompleted(owner.calendarDb, true);
                }else{
                    AppSettings.setDisplayTasksByCompleted(owner.calendarDb, false);
                }

                // Cleared before applyCacheMode so the reload cannot reuse entries built under the old
                // setting.
                CalendarCache.clearAll();
                owner.applyCacheMode(CalendarCache.loadCacheMode(owner.calendarDb));

                // Sent last, so the notice follows the rebuilt cache mode rather than the old
                // cache.
                owner.calendarDb.notifyChanged("events");
            }
        }
