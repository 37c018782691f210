package com.talvevo.vcorganizer;

import android.view.View;

class RefreshMode2ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            RefreshMode2ClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Applies cache mode 2 directly, with no confirmation or cache clearing.
             */
            public void onClick(View v) {
                owner.applyCacheMode(2);
            }
        }
