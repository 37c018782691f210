/*
 * Applies a month picked from a list to the yearly "on the" option, then checks that option's
 * radio and rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceCountDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceCountDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The zero-based row becomes a one-based month number, e.g. row 2 gives 3 for both the
            // text and the tag.
            recurrence.yearlyMonthLabel.setText(AppUtils.getMonthName(which + 1));
            recurrence.yearlyMonthLabel.setTag(which + 1);
            recurrence.yearlyOn.setChecked(false);
            recurrence.yearlyOnThe.setChecked(true);
            // Any exception is swallowed, so steps after a failing call do not run.
            recurrence.reloadPattern();
        } catch (Exception err) {
            //trap
        }
    }
}
