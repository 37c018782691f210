/*
 * Dialog handler that acts only on the positive button. It shows a horizontal progress dialog and
 * starts a SyncTask thread carrying the stored sync flag.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class SyncConfirmListener implements DialogInterface.OnClickListener {

    final VCCalendar calendar;
    final boolean syncFlag;

    SyncConfirmListener(VCCalendar calendar, boolean syncFlag){
        this.calendar = calendar;
        this.syncFlag = syncFlag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:

                calendar.progressDialog = new ProgressDialog(calendar);
                calendar.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The message is the localized loading string followed by "...". For example, a
                // string of "Loading" gives "Loading...".
                calendar.progressDialog.setMessage(calendar.getString(R.string.loading) + "...");
                calendar.progressDialog.show();
                // The task receives the calendar's handler and starts only after the progress
                // dialog is showing.
                new SyncTask(calendar, calendar.handler, syncFlag).start();
                break;

        }


    }
}
