/*
 * The close button leaves multi-select, or finishes the whole screen when selectLinkMode is set.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarMultiSelectCloseClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    CalendarMultiSelectCloseClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        // Failures in either branch are dropped without logging.
        try{
            if(calendar.selectLinkMode){
                //select link mode
                calendar.finish();
            }else{
                calendar.exitMultiSelect();
            }

        }catch(Exception e){

        }
    }
}
