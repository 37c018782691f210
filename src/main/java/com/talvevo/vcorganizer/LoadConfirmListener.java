/*
 * Dialog handler that acts only on the positive button. It shows a horizontal progress dialog on
 * the calendar screen and starts a LoadTask thread for the stored event id.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class LoadConfirmListener implements DialogInterface.OnClickListener {

    final VCCalendar calendar;
    final long eventId;

    LoadConfirmListener(VCCalendar calendar, long eventId){
        this.calendar = calendar;
        this.eventId = eventId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:

                // The progress dialog is stored on the calendar and shown before the task starts,
                // so it is on screen when the thread begins. The task receives the calendar's
                // handler.
                calendar.progressDialog = new ProgressDialog(calendar);
                calendar.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                calendar.progressDialog.setMessage("Loading...");
                calendar.progressDialog.show();
                new LoadTask(calendar, calendar.handler, eventId).start();
                break;

        }
    }
}
