/*
 * Long-click handler for popup event rows. It posts a LongClickRunnable for the row's EventItem to
 * run 200 ms later.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarPopupItemLongClickListener implements View.OnLongClickListener {
   final VCCalendar calendar;
   final RecordingQuickAction helper;

   CalendarPopupItemLongClickListener(VCCalendar calendar, RecordingQuickAction helper) {
      this.calendar = calendar;
      this.helper = helper;
   }

   @Override
   public boolean onLongClick(View view) {
      try {
         EventItem item = ((EventWrapper)view.getTag()).getItem();
         LongClickRunnable runnable = new LongClickRunnable(this, item);
         view.postDelayed(runnable, 200L);
      } catch (Exception e) {
         Logger.log("setOnItemLongClickListener Error:" + e.getMessage());
      }

      // Returning true consumes the long click, even when the tag lookup failed and nothing was
      // posted.
      return true;
   }
}
