package com.talvevo.vcorganizer;

import android.view.View;

class RefreshMode0ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            RefreshMode0ClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Applies cache mode 0 directly, with no confirmation or cache clearing.
             */
            public void onClick(View v) {
                owner.applyCacheMode(0);
            }
        }
