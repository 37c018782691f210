package com.talvevo.vcorganizer;

import android.view.View;

class DeleteRecurring0ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            DeleteRecurring0ClickListener(SettingsSyncEvent xa) {
                owner = xa;
            }

            /**
             * Passes 0 to the owner's recurring-delete confirmation, which interprets the value.
             */
            public void onClick(View v) {
                owner.confirmDeleteRecurring(0);
            }
        }
