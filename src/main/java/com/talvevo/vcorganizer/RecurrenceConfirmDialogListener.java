/*
 * Handles a confirmation dialog: yes finishes the recurrence editor with the pattern, while no
 * changes nothing and leaves the editor open.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceConfirmDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceConfirmDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                recurrence.finishWithPattern();
                break;
            // Kept as an explicit empty case, so the negative button does nothing here.
            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
        }
    }
}
