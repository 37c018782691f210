/*
 * Confirms a pending deletion: the positive button makes the calendar delete its rows.
 */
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
      // Every button but BUTTON_POSITIVE leaves the rows untouched.
      case DialogInterface.BUTTON_POSITIVE:
         this.calendar.deleteRows();
      // The positive case falls into this empty default, so reaching it adds nothing.
      default:
      }
   }
}
