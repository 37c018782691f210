/*
 * Applies a row chosen from a list to the yearly "on the" option, then selects that option over
 * "on" and rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceUnitDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;
    final CharSequence[] sequences;

    RecurrenceUnitDialogListener(EditRecurrence recurrence, CharSequence[] sequences) {
        this.recurrence = recurrence;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any exception, such as a row past the end of sequences, is swallowed after the tag is
        // already set.
        try {
            // The tag gets the one-based position (row 0 stores 1), while the label gets the row
            // text.
            recurrence.yearlyTheLabel.setTag(which + 1);
            recurrence.yearlyTheLabel.setText(sequences[which]);
            recurrence.yearlyOn.setChecked(false);
            recurrence.yearlyOnThe.setChecked(true);
            recurrence.reloadPattern();
        } catch (Exception err) {
            //trap
        }
    }
}
