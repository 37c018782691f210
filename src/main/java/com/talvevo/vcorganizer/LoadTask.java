/*
 * Thread that imports calendar events into the app database over a window from one year before now
 * to two years after, holding a wake lock during the import. When done, it asks the calendar for a
 * refresh, releases the lock and posts action 4. The message handler turns that action into the
 * import summary dialog. timestamp is passed to importEvents unchanged.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.util.Calendar;

class LoadTask extends Thread {
   final VCCalendar calendar;
   Handler handler;
   long timestamp;

   LoadTask(VCCalendar calendar, Handler handler, long timestamp) {
      this.calendar = calendar;
      this.handler = handler;
      this.timestamp = timestamp;
   }

   @Override
   public void run() {
      Logger.log("Import Events to VCCalendar");
      // wakeLock stays null if creating it fails. The import still runs, and that null is what
      // reaches releaseWakeLock.
      PowerManager.WakeLock wakeLock = null;

      try {
         PowerManager powerManager = (PowerManager)this.calendar.getSystemService("power");
         wakeLock = powerManager.newWakeLock(536870938, "Import Calendar Events");
         AppUtils.acquireWakeLock(wakeLock);
      } catch (Exception e) {
         Logger.log("Cannot Lock the Screen:" + e.getMessage());
      }

      // Import range: from one year back to two years ahead
      Calendar startDate = Calendar.getInstance();
      Calendar endDate = Calendar.getInstance();
      startDate.add(Calendar.YEAR, -1);
      endDate.add(Calendar.YEAR, 2);
      CalendarEventHelper.clearVersionBuffer();
      TaskDatabase db = this.calendar.db;
      String startText = AppUtils.formatDateTimeWithSeconds(startDate);
      String endText = AppUtils.formatDateTimeWithSeconds(endDate);
      Handler messageHandler = this.handler;
      db.importEvents(startText, endText, messageHandler, true, (String)null, (String)null, this.timestamp);
      this.calendar.requestRefresh(false);
      AppUtils.releaseWakeLock(wakeLock);
      Message message = this.handler.obtainMessage();
      Bundle bundle = new Bundle();
      bundle.putInt("action", 4);
      message.setData(bundle);
      this.handler.sendMessage(message);
   }
}
