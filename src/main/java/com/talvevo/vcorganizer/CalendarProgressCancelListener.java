/*
 * Cancel listener that the message handler attaches to the progress dialog. Cancelling takes no
 * action beyond the dialog's own cancel.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CalendarProgressCancelListener implements DialogInterface.OnCancelListener {
   final VCCalendarMessageHandler handler;

   CalendarProgressCancelListener(VCCalendarMessageHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
   }
}
