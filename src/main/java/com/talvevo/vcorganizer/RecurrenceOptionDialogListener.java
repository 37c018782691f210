/*
 * Applies a row chosen from a list to the monthly "every" option, then checks that radio, clears
 * "day of" and rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceOptionDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;
    final CharSequence[] sequences;

    RecurrenceOptionDialogListener(EditRecurrence recurrence, CharSequence[] sequences) {
        this.recurrence = recurrence;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The tag holds the one-based position (row 0 stores 1) and is set before the text. If
            // sequences[which] throws, the tag is already new and the exception is swallowed.
            recurrence.monthlyEveryLabel.setTag(which + 1);
            recurrence.monthlyEveryLabel.setText(sequences[which]);
            recurrence.monthlyDayOf.setChecked(false);
            recurrence.monthlyEvery.setChecked(true);
            recurrence.reloadPattern();
        } catch (Exception err) {
            //trap
        }
    }
}
