/*
 * Thread that runs the database synchronize step with the handler and flag while holding a wake
 * lock. If the lock cannot be created, the sync still runs without it. The lock is released once
 * synchronize returns.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.PowerManager;

class SyncTask extends Thread {
   final VCCalendar calendar;
   boolean flag = false;
   Handler handler;

   SyncTask(VCCalendar calendar, Handler handler, boolean flag) {
      this.calendar = calendar;
      this.handler = handler;
      this.flag = flag;
   }

   @Override
   public void run() {
      PowerManager.WakeLock wakeLock = null;

      try {
         wakeLock = ((PowerManager)this.calendar.getSystemService("power")).newWakeLock(536870938, "My Tag");
         AppUtils.acquireWakeLock(wakeLock);
      } catch (Exception e) {
         Logger.log("Cannot Lock the Screen:" + e.getMessage());
      }

      this.calendar.db.synchronize(this.handler, true, this.flag);
      AppUtils.releaseWakeLock(wakeLock);
   }
}
