/*
 * Selects "on the" by setting all three range radios explicitly, so exactly one ends up checked,
 * then rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceRangeOnTheClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceRangeOnTheClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.rangeNoEnd.setChecked(false);
        recurrence.rangeEndAfter.setChecked(false);
        recurrence.rangeOnThe.setChecked(true);
        recurrence.reloadPattern();
    }
}
