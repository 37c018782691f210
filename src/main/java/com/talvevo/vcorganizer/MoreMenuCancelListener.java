/*
 * Dialog button listener that dismisses the dialog on any button, whichever button was pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class MoreMenuCancelListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    MoreMenuCancelListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
