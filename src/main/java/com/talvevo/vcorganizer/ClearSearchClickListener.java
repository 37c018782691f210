/*
 * Click handler that empties the calendar's search field and then schedules a search with the true
 * flag. Any exception is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    ClearSearchClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }


    @Override
    public void onClick(View v) {

        try{
            calendar.searchText.setText("");
            calendar.scheduleSearch(true);
        }catch(Exception e){

        }
    }
}
