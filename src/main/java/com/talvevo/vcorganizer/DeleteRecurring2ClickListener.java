package com.talvevo.vcorganizer;

import android.view.View;

class DeleteRecurring2ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            DeleteRecurring2ClickListener(SettingsSyncEvent xa) {
                owner = xa;
            }

            /**
             * Passes 2 to the owner's recurring-delete confirmation, which interprets the value.
             */
            public void onClick(View v) {
                owner.confirmDeleteRecurring(2);
            }
        }
