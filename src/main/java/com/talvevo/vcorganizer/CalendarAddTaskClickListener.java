/*
 * Click handler that closes the quick-action popup first and then asks the calendar to create a
 * task. An exception from either step is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarAddTaskClickListener implements View.OnClickListener {
   final VCCalendar calendar;
   final RecordingQuickAction helper;

   CalendarAddTaskClickListener(VCCalendar calendar, RecordingQuickAction helper) {
      this.calendar = calendar;
      this.helper = helper;
   }

   @Override
   public void onClick(View view) {
      try {
         this.helper.dismiss();
         this.calendar.createTask();
      } catch (Exception e) {
      }

   }
}
