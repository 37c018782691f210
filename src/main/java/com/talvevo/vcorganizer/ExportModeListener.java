package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Row 0 exports the events, row 1 exports them and deletes them here; both are confirmed first.
 */
class ExportModeListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    ExportModeListener(VCCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        calendar.confirmExport(which == 1);
    }
}
