/*
 * Dialog click handler that ignores every button and row, leaving the yearly day setting
 * unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceRepeatEmptyDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceRepeatEmptyDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {  }
}
