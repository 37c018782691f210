/*
 * Receives a date from a picker and routes it, by the editor's dialogId, to the start date (201)
 * or the end date (202), then rebuilds the pattern.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class RecurrenceDateSetListener implements DatePickerDialog.OnDateSetListener {
    final EditRecurrence recurrence;

    RecurrenceDateSetListener(EditRecurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from now, so only the year, month and day come from the picker; the time of day
        // stays at the current time.
        Calendar dateValue = Calendar.getInstance();
        dateValue.set(Calendar.YEAR, year);
        // The picker's month is zero-based like Calendar's, so it passes through unchanged.
        dateValue.set(Calendar.MONTH, month);
        dateValue.set(Calendar.DAY_OF_MONTH, day);
        SimpleDateFormat sdf1 = new SimpleDateFormat(AppUtils.longDateFormat);
        SimpleDateFormat shortDF = new SimpleDateFormat("yyyyMMdd");
        //build result
        if (recurrence.dialogId==201)
            recurrence.updateStartDate(dateValue);
        if (recurrence.dialogId==202)
            recurrence.updateEndDate(dateValue);
        // Runs for any dialogId, so any other id only rebuilds the pattern.
        recurrence.reloadPattern();
    }
}
