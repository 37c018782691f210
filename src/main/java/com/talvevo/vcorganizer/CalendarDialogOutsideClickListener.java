package com.talvevo.vcorganizer;

import android.view.View;

/**
 * A tap outside the calendar closes it without a result.
 */
class CalendarDialogOutsideClickListener implements View.OnClickListener {
    final CalendarDialog dialog;

    CalendarDialogOutsideClickListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.finish();
    }
}
