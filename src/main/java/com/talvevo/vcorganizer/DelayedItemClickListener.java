/*
 * Click handler for popup rows. It reads the row's EventWrapper tag and posts a
 * DelayedItemClickRunnable 200 ms later. That runnable uses this listener's calendar and helper to
 * open the item and close the popup.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DelayedItemClickListener implements View.OnClickListener {
   final VCCalendar calendar;
   final RecordingQuickAction helper;

   DelayedItemClickListener(VCCalendar calendar, RecordingQuickAction helper) {
      this.calendar = calendar;
      this.helper = helper;
   }

   @Override
   public void onClick(View view) {
      try {
         EventWrapper wrapper = (EventWrapper)view.getTag();
         EventItem item = wrapper.getItem();
         DelayedItemClickRunnable runnable = new DelayedItemClickRunnable(this, item, wrapper);
         view.postDelayed(runnable, 200L);
      } catch (Exception e) {
      }

   }
}
