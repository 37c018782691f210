/*
 * Timer task that asks the calendar for a refresh, passing true, each time the timer fires.
 */
package com.talvevo.vcorganizer;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
   final VCCalendar calendar;

   RefreshTimerTask(VCCalendar calendar) {
      this.calendar = calendar;
   }

   @Override
   public void run() {
      this.calendar.requestRefresh(true);
   }
}
