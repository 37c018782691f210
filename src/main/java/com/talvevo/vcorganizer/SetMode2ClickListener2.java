package com.talvevo.vcorganizer;

import android.view.View;

class SetMode2ClickListener2 implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            SetMode2ClickListener2(SettingsSyncEvent xa) {
                owner = xa;
            }

            /**
             * Passes 2 to the owner's recurring-delete confirmation, which interprets the value.
             */
            public void onClick(View v) {
                owner.confirmDeleteRecurring(2);
            }
        }
