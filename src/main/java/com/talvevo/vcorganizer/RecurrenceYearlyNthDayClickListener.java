package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the yearly nth-day picker on click; the clicked view is ignored.
 */
class RecurrenceYearlyNthDayClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceYearlyNthDayClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0) {
        recurrence.showYearlyNthDayPicker();
    }
}
