/*
 * Dialog click handler that ignores every button and row, leaving the yearly "on" month as it was.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceNumberEmptyDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceNumberEmptyDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {  }
}
