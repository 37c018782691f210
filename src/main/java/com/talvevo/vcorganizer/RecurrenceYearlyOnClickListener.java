/*
 * Selects "on" among the three yearly radios by setting each one explicitly, so exactly one stays
 * checked, then rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceYearlyOnClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceYearlyOnClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.yearlyOn.setChecked(true);
        recurrence.yearlyOnThe.setChecked(false);
        recurrence.yearlyRegenerate.setChecked(false);
        recurrence.reloadPattern();
    }
}
