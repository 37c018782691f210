/*
 * Dialog handler holding the calendar screen whose item categories a confirmation prompt may
 * reset.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Yes replaces the categories of the selected items with none.
 */
class ClearCategoriesListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    ClearCategoriesListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            calendar.setItemCategories("", true);
        }
        // Runs for every button, so the dialog closes whether or not the categories were cleared.
        dialog.dismiss();
    }
}
