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
             * Starts sync with mode 2 directly, with no confirmation or cache clearing.
             */
            public void onClick(View v) {
                owner.startSync(2);
            }
        }
