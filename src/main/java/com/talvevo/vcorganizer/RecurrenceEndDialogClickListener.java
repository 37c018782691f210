/*
 * Opens the end date chooser: the editor's own date picker when enabled, otherwise dialog 202.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RecurrenceEndDialogClickListener implements View.OnClickListener {
    final EditRecurrence recurrence;

    RecurrenceEndDialogClickListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onClick(View arg0){
        // A task with a fixed end date ignores the click, so that date cannot be changed here.
        if (AppUtils.parseBoolean(recurrence.ee.fixedEndDate) && recurrence.isTask)
            return;
        if (AppUtils.isDatePickerEnabled(recurrence.screenHelper))
            recurrence.openEndDateDialog();
        else
            recurrence.showDialog(202);
    }
}
