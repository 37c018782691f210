/*
 * View click listener that closes the owning SettingsSyncEvent by calling finish, with no saving
 * or transition step first.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class FinishClickListener implements
            View.OnClickListener
        {
            final SettingsSyncEvent owner;
            
            FinishClickListener(SettingsSyncEvent settingsSyncEvent){
              owner = settingsSyncEvent;
            }
            
            public void onClick(View v) {
                owner.finish();
            }
        }
