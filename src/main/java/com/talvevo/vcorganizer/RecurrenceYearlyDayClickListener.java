package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceYearlyDayClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceYearlyDayClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.showMonthlyWeekdayPicker();
    }
}
