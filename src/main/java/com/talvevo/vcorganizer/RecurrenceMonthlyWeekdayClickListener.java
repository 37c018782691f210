/*
 * Click handler whose only action is to ask the editor to show its monthly weekday picker; the
 * clicked view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceMonthlyWeekdayClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceMonthlyWeekdayClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.showMonthlyWeekdayPicker();
    }
}
