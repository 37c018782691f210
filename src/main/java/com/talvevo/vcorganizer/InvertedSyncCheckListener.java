/*
 * Stores the opposite of a checkbox: checked sets the show-task flag to false and unchecked sets
 * it to true, after which the cache is cleared and the stored cache mode is reapplied.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class InvertedSyncCheckListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            InvertedSyncCheckListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }
            
            public void onClick(View v) {
                if( ((CheckBox) v).isChecked() ) {
                    AppUtils.setShowTaskFlag(owner.calendarDb, false);
                }else{
                    AppUtils.setShowTaskFlag(owner.calendarDb, true);
                }

                // The cache is cleared first so the reapplied mode rebuilds under the new flag.
                CalendarCache.clearAll();
                owner.applyCacheMode(CalendarCache.loadCacheMode(owner.calendarDb));

                // The "events" notice is sent last, after the cache mode has been reapplied.
                owner.calendarDb.notifyChanged("events");
            }
        }
