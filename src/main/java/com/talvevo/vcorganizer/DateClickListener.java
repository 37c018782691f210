/*
 * Popup click handler that closes the popup and starts a new event. If dateText is longer than 8
 * characters, the event is opened at the date parsed from it; otherwise createEvent runs with no
 * date.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

import java.util.Calendar;

class DateClickListener implements View.OnClickListener {
   final VCCalendar calendar;
   final RecordingQuickAction helper;
   final String dateText;

   DateClickListener(VCCalendar calendar, RecordingQuickAction helper, String dateText) {
      this.calendar = calendar;
      this.helper = helper;
      this.dateText = dateText;
   }

   @Override
   public void onClick(View view) {
      try {
         this.helper.dismiss();
         // A text of 8 characters or fewer, including an empty one, skips parsing entirely.
         if(this.dateText.length() > 8) {
            Calendar date = AppUtils.parseDateKey(this.dateText);
            this.calendar.openCreateEventAt(date);
         } else {
            this.calendar.createEvent();
         }
      } catch (Exception e) {
         Log.e("DateClickListener", "Could not open event page for date text", e);
      }

   }
}
