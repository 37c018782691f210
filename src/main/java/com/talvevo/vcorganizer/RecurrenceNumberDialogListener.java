/*
 * Applies a month chosen from a list to the yearly "on" option: it checks "on", clears "on the"
 * and rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RecurrenceNumberDialogListener implements DialogInterface.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceNumberDialogListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exceptions are swallowed, so a failed month lookup skips every later step.
        try {
            // The zero-based row becomes a one-based month, e.g. row 0 gives 1 for both the label
            // text and the tag.
            recurrence.yearlyOnLabel.setText(AppUtils.getMonthName(which + 1));
            recurrence.yearlyOnLabel.setTag(which + 1);
            recurrence.yearlyOn.setChecked(true);
            recurrence.yearlyOnThe.setChecked(false);
            recurrence.reloadPattern();
        } catch (Exception err) {
            //trap
        }
    }
}
