/*
 * Dialog click handler with an empty body, so pressing any button or row changes nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceEmptyDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceEmptyDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
