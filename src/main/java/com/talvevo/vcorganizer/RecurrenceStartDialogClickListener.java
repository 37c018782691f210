/*
 * Opens the start date chooser: the editor's own date picker when enabled, otherwise dialog 201,
 * which the date-set listener maps to the start date.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceStartDialogClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceStartDialogClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0) {
        if (AppUtils.isDatePickerEnabled(recurrence.screenHelper))
            recurrence.openStartDateDialog();
        else
            recurrence.showDialog(201);
    }
}
