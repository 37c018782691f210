/*
 * Dialog button handler that dismisses the dialog and then starts the VCCategory activity, with
 * the calendar screen as the launching context.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;

class CalendarOpenCategoryListener implements DialogInterface.OnClickListener {

    final VCCalendar calendar;

    CalendarOpenCategoryListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){

        dialog.dismiss();
        Intent intent = new Intent(calendar, VCCategory.class);
        calendar.startActivity(intent);

    }
}
