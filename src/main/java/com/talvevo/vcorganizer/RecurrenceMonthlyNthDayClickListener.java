package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the monthly nth-day picker on click; the clicked view is ignored.
 */
class RecurrenceMonthlyNthDayClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceMonthlyNthDayClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0) {
        recurrence.showMonthlyNthDayPicker();
    }
}
