/*
 * Selects "no end" by setting all three range radios explicitly, so exactly one ends up checked,
 * then rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceRangeNoEndClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceRangeNoEndClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.rangeNoEnd.setChecked(true);
        recurrence.rangeEndAfter.setChecked(false);
        recurrence.rangeOnThe.setChecked(false);
        recurrence.reloadPattern();
    }
}
