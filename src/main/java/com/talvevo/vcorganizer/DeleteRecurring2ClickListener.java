/*
 * One of several near-identical button handlers that differ only in the constant they hand to
 * their SettingsSyncEvent owner; this one keeps no other state.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DeleteRecurring2ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            DeleteRecurring2ClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Passes 2 to the owner's recurring-delete confirmation, which interprets the value.
             */
            public void onClick(View v) {
                owner.confirmDeleteRecurring(2);
            }
        }
