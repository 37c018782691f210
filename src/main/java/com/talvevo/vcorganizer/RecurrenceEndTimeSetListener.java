/*
 * Passes the hour and minute from a time picker to the editor's end time. Any exception is logged
 * with its message, and the callback returns normally.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class RecurrenceEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final EditRecurrence recurrence;

    RecurrenceEndTimeSetListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        try {
            recurrence.setEndTime(hour,minute);
        } catch (Exception err) {
            Logger.log("mEndTimeSetListener Error:" + err.getMessage());
        }
    }
}
