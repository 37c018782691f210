package com.talvevo.vcorganizer;

import android.view.View;

class SetMode5ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            SetMode5ClickListener(SettingsSyncEvent xa) {
                owner = xa;
            }

            /**
             * Passes mode 5 to the owner's recurring-delete confirmation, which interprets it.
             */
            public void onClick(View v) {
                owner.confirmDeleteRecurring(5);
            }
        }
