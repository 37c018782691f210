/*
 * Dialog click handler that ignores every button and row, leaving the yearly "on the" position
 * unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceUnitEmptyDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceUnitEmptyDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {  }
}
