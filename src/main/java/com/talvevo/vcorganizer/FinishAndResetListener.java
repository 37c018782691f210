package com.talvevo.vcorganizer;

import android.view.View;

class FinishAndResetListener implements
                View.OnClickListener
        {
            final SettingsSyncEvent owner;
            
            FinishAndResetListener(SettingsSyncEvent settingsSyncEvent){
              owner = settingsSyncEvent;
            }
            
            /**
             * applySlideTransition runs after finish(), which only schedules closing, so the owner is
             * still usable.
             */
            public void onClick(View v) {
                owner.finish();
                owner.applySlideTransition();
            }
        }
