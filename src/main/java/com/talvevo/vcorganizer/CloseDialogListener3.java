package com.talvevo.vcorganizer;

import android.view.View;

/**
 * A tap outside the calendar closes it without a result.
 */
class CloseDialogListener3 implements View.OnClickListener {
    final CalendarDialog dialog;

    CloseDialogListener3(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.finish();
    }
}
