/*
 * Passes the hour and minute from a time picker to the editor's start time. Any exception is
 * logged with its message, and the callback returns normally.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class RecurrenceStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final EditRecurrence recurrence;

    RecurrenceStartTimeSetListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        try {
            recurrence.setStartTime(hour,minute);
        } catch (Exception err) {
            Logger.log("mStartTimeSetListener Error:" + err.getMessage());
        }
    }
}
