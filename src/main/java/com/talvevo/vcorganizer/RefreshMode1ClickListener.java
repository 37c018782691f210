package com.talvevo.vcorganizer;

import android.view.View;

class RefreshMode1ClickListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;

            RefreshMode1ClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }

            /**
             * Applies cache mode 1 directly, with no confirmation or cache clearing.
             */
            public void onClick(View v) {
                owner.applyCacheMode(1);
            }
        }
