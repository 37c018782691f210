/*
 * Selects "end after" by setting all three range radios explicitly, so exactly one ends up
 * checked, then rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceRangeEndAfterClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceRangeEndAfterClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.rangeNoEnd.setChecked(false);
        recurrence.rangeEndAfter.setChecked(true);
        recurrence.rangeOnThe.setChecked(false);
        recurrence.reloadPattern();
    }
}
