package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog only closes it; nothing else is stopped.
 */
class CancelListener2 implements DialogInterface.OnCancelListener {
   final CalendarMessageHandler2 handler;

   CancelListener2(CalendarMessageHandler2 handler) {
      this.handler = handler;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
   }
}
