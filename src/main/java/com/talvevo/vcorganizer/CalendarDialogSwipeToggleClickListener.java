package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Switches between paging the months sideways and scrolling them, and keeps the choice.
 */
class CalendarDialogSwipeToggleClickListener implements View.OnClickListener {
    final CalendarDialog dialog;

    CalendarDialogSwipeToggleClickListener(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        boolean horizontal = !AppSettings.isSwipeHorizontal(dialog);
        AppSettings.setSwipeHorizontal(dialog, horizontal);
        if (horizontal)
            dialog.setContentSwipeHor();
        else
            dialog.setContentSwipeVer();
    }
}
