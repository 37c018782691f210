/*
 * Dialog click handler that does nothing for any button or row, so a choice made with it leaves
 * the recurrence form unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceCountEmptyDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceCountEmptyDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {  }
}
