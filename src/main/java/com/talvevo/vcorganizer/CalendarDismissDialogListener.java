/*
 * Dialog button handler that dismisses its dialog, whichever button was pressed, and does nothing
 * else.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CalendarDismissDialogListener implements DialogInterface.OnClickListener {

    final VCCalendar calendar;

    CalendarDismissDialogListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){

        dialog.dismiss();

    }
}
