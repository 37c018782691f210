/*
 * Click handler whose only action is to ask the editor to show its on-month picker.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceOnMonthClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceOnMonthClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0){
        recurrence.showOnMonthPicker();
    }
}
