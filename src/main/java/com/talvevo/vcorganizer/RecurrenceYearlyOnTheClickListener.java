/*
 * Selects "on the" among the three yearly radios by setting each one explicitly, so exactly one
 * stays checked, then rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceYearlyOnTheClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceYearlyOnTheClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.yearlyOn.setChecked(false);
        recurrence.yearlyOnThe.setChecked(true);
        recurrence.yearlyRegenerate.setChecked(false);
        recurrence.reloadPattern();
    }
}
