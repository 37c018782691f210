/*
 * Handles a yes/no dialog on the recurrence editor: yes finishes the editor with the pattern, no
 * finishes it without, and any other button is ignored.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceButtonDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceButtonDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is a button constant here, not a list row index.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                recurrence.finishWithPattern();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                recurrence.finish();
                break;
        }
    }
}
