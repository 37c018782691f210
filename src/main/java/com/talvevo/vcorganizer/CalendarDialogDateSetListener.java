/*
 * Turns the picker's year, month and day into a Calendar and hands it to the dialog.
 */
package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import java.util.Calendar;

/**
 * The date typed in the picker is returned like a tapped day.
 */
class CalendarDialogDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarDialog dialog;

    CalendarDialogDateSetListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // monthOfYear is zero-based, as Calendar.set expects, so 0 means January; hour and minute
        // keep the current time.
        calendar.set(year, monthOfYear, dayOfMonth);
        dialog.returnResult(calendar);
    }
}
