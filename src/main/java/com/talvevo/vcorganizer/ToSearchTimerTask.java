/*
 * Timer task that runs a pending search. It cancels the calendar's search timer and posts action
 * 31 to show progress. If the suggestion popup is showing and keepOpen is false, it calls
 * searchEvents directly and stops. Otherwise it restyles the search field and posts action 1, so
 * the handler searches and shows the results on the UI thread.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class ToSearchTimerTask extends TimerTask {
   final VCCalendar calendar;
   Handler handler;
   boolean keepOpen;

   ToSearchTimerTask(VCCalendar calendar, Handler handler, boolean keepOpen) {
      this.calendar = calendar;
      this.handler = handler;
      this.keepOpen = keepOpen;
   }

   @Override
   public void run() {
      this.calendar.searchTimer.cancel();
      Message startMessage = this.handler.obtainMessage();
      Bundle startBundle = new Bundle();
      startBundle.putInt("action", 31);
      startMessage.setData(startBundle);
      this.handler.sendMessage(startMessage);

      try {
         if(this.calendar.searchText.isPopupShowing() && !this.keepOpen) {
            this.calendar.searchEvents();
            return;
         }

         AppUtils.applyTextAppearance(this.calendar, this.calendar.searchText);
      } catch (Exception e) {
         Logger.log("ToSearch search Error:" + e.getMessage());
      }

      Message searchMessage = this.handler.obtainMessage();
      Bundle searchBundle = new Bundle();
      searchBundle.putInt("action", 1);
      searchMessage.setData(searchBundle);
      this.handler.sendMessage(searchMessage);
   }
}
