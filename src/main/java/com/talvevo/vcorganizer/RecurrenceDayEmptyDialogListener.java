/*
 * Dialog click handler that ignores every button and row, so a choice made with it leaves the
 * monthly day setting unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceDayEmptyDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceDayEmptyDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {  }
}
