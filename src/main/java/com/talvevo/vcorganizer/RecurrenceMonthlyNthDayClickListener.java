/*
 * Click handler whose only action is to ask the editor to show its monthly nth-day picker; the
 * clicked view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceMonthlyNthDayClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceMonthlyNthDayClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View v) {
        recurrence.showMonthlyNthDayPicker();
    }
}
