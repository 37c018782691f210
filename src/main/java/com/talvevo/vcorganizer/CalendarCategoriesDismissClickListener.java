/*
 * Dialog button handler that closes the dialog it belongs to. Which button was pressed does not
 * change the outcome.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CalendarCategoriesDismissClickListener implements DialogInterface.OnClickListener {
   final VCCalendar calendar;

   CalendarCategoriesDismissClickListener(VCCalendar calendar) {
      this.calendar = calendar;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
