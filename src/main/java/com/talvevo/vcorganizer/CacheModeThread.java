package com.talvevo.vcorganizer;

import android.os.Handler;

class CacheModeThread extends Thread{
        final SettingsSyncEvent owner;
        Handler handler;
        int selectedItem;

        CacheModeThread(SettingsSyncEvent settingsSyncEvent,Handler uiHandler, int cacheMode){
            owner = settingsSyncEvent;
            handler = uiHandler;
            selectedItem = cacheMode;
        }

        /**
         * Holds a full wake lock while the cache mode is applied and progress dismissed, then
         * releases it.
         */
        @Override
        public void run(){
            android.os.PowerManager.WakeLock mWakeLock = null;
            // keep the device awake while the work runs
            try{
                android.os.PowerManager pm = (android.os.PowerManager) owner.getSystemService(owner.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(android.os.PowerManager.ON_AFTER_RELEASE | android.os.PowerManager.FULL_WAKE_LOCK  ,"My Tag");
                // If getting the lock fails, the error is logged and the work still runs, with
                // mWakeLock possibly null.
                AppUtils.acquireWakeLock(mWakeLock);
            }catch(Exception e){
                Logger.log("Cannot Lock the Screen:" + e.getMessage());
            }


            CalendarCache.setCacheMode(owner, handler, owner.calendarDb, selectedItem);
            owner.dismissProgress();

            AppUtils.releaseWakeLock(mWakeLock);

        }
    }
