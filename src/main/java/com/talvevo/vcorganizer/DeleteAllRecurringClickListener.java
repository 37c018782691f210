/*
 * Settings button handler that holds only its SettingsSyncEvent owner and keeps no state of its
 * own; a click has no effect besides the single confirmation call.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DeleteAllRecurringClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            DeleteAllRecurringClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Passes -1 to the owner's recurring-delete confirmation, which interprets the value.
             */
            public void onClick(View v) {
                owner.confirmDeleteRecurring(-1);
            }
        }
