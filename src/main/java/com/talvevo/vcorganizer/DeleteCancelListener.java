package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Backing out of the delete question keeps nothing selected for a later delete.
 */
class DeleteCancelListener implements DialogInterface.OnCancelListener {
    final VCCalendar calendar;

    DeleteCancelListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        calendar.selectedRowId = -1L;
        calendar.selectedType = -1;
        calendar.deleteSingleOccurrence = true;
    }
}
