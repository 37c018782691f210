/*
 * Selects regenerate among the three yearly radios, so exactly one stays checked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceYearlyRegenerateClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceYearlyRegenerateClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.yearlyOn.setChecked(false);
        recurrence.yearlyOnThe.setChecked(false);
        recurrence.yearlyRegenerate.setChecked(true);
        // Reset runs before the reload, so the rebuilt pattern sees the reset range occurrence.
        recurrence.resetRangeOccurrence();
        recurrence.reloadPattern();
    }
}
