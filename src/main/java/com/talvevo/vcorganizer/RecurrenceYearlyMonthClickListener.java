/*
 * Click handler whose only action is to ask the editor to show its yearly month picker; the
 * clicked view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceYearlyMonthClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceYearlyMonthClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0){
        recurrence.showYearlyMonthPicker();
    }
}
