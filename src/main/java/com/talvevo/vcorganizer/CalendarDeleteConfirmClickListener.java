package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CalendarDeleteConfirmClickListener implements DialogInterface.OnClickListener {
   final VCCalendar calendar;

   CalendarDeleteConfirmClickListener(VCCalendar calendar) {
      this.calendar = calendar;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch(which) {
      // -1 is DialogInterface.BUTTON_POSITIVE. Every other button leaves the rows untouched.
      case -1:
         this.calendar.deleteRows();
      default:
      }
   }
}
