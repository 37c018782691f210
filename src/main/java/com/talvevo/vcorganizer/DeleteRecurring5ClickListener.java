/*
 * One of several near-identical button handlers that differ only in the constant they hand to
 * their SettingsSyncEvent owner; this one keeps no other state.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DeleteRecurring5ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            DeleteRecurring5ClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Passes mode 5 to the owner's recurring-delete confirmation, which interprets it.
             */
            public void onClick(View v) {
                owner.confirmDeleteRecurring(5);
            }
        }
