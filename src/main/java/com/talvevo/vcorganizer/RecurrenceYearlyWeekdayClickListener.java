package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the yearly weekday picker on click; the clicked view is ignored.
 */
class RecurrenceYearlyWeekdayClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceYearlyWeekdayClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0){
        recurrence.showYearlyWeekdayPicker();
    }
}
