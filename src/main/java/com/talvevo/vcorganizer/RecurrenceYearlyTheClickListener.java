package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceYearlyTheClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceYearlyTheClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.showMonthlyNthDayPicker();
    }
}
