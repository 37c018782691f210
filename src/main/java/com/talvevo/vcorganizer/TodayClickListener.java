/*
 * On click, gives the dialog a new Calendar for the current instant, with the time of day
 * included.
 */
package com.talvevo.vcorganizer;

import android.view.View;

import java.util.Calendar;

/**
 * Picks today.
 */
class TodayClickListener implements View.OnClickListener {
    final CalendarDialog dialog;

    TodayClickListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.returnResult(Calendar.getInstance());
    }
}
