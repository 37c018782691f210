package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the monthly weekday picker on click; the clicked view is ignored.
 */
class RecurrenceMonthlyWeekdayClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceMonthlyWeekdayClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0){
        recurrence.showMonthlyWeekdayPicker();
    }
}
