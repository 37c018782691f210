/*
 * Dialog list handler that reads the calendar id and name at the tapped position from the
 * calendar's list adapter and opens an import preview for them.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CalendarSelectListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    CalendarSelectListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            long calendarId = calendar.calendarListAdapter.getCalendarId(which);
            String calendarName = calendar.calendarListAdapter.getCalendarName(which);

            calendar.showImportPreview(calendarId, calendarName);
        }catch(Exception e){

        }
        // Dismissal sits outside the try, so the dialog closes even when the lookup or the preview
        // throws.
        dialog.dismiss();
    }
}
