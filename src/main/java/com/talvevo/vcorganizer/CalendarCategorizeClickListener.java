/*
 * A tap asks the calendar to show its category selection.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarCategorizeClickListener implements View.OnClickListener {

    final VCCalendar calendar;

    CalendarCategorizeClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {

        // Any exception from the selection is dropped without logging.
        try{
            calendar.selectCategories();
        }catch(Exception e){

        }
    }
}
