package com.talvevo.vcorganizer;

import android.view.View;

/**
 * The title opens the date picker for typing a date far away.
 */
class CalendarDialogTitleClickListener implements View.OnClickListener {
    final CalendarDialog dialog;

    CalendarDialogTitleClickListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.showDatePicker();
    }
}
