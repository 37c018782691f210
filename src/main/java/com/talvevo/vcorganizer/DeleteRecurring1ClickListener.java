/*
 * One of several near-identical button handlers that differ only in the constant they hand to
 * their SettingsSyncEvent owner; this one keeps no other state.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DeleteRecurring1ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            DeleteRecurring1ClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Passes 1 to the owner's recurring-delete confirmation, which interprets the value.
             */
            public void onClick(View v) {
                owner.confirmDeleteRecurring(1);
            }
        }
