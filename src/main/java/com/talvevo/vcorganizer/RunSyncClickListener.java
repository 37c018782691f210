/*
 * View click listener that hands the click to the owner's confirmSyncToMobile, which handles any
 * confirmation and the sync.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RunSyncClickListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;

            RunSyncClickListener(SettingsSyncEvent settingsSyncEvent) {
                owner = settingsSyncEvent;
            }
            
            public void onClick(View v) {
                owner.confirmSyncToMobile();
            }
        }
