/*
 * Stores a checkbox state as the show-overdue flag, true when checked, then clears the cache,
 * reapplies the stored cache mode and notifies "events" listeners, in that order.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class SyncAxFlagListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            SyncAxFlagListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }
            
            public void onClick(View v) {
                if( ((CheckBox) v).isChecked() ) {
                    AppUtils.setShowOverDueFlag(owner.calendarDb, true);
                }else{
                    AppUtils.setShowOverDueFlag(owner.calendarDb, false);
                }

                // The cache is cleared first so the reapplied mode rebuilds under the new flag.
                CalendarCache.clearAll();
                owner.applyCacheMode(CalendarCache.loadCacheMode(owner.calendarDb));

                // Sent last, after the cache mode has been reapplied under the new flag.
                owner.calendarDb.notifyChanged("events");
            }
        }
