/*
 * Click handler that returns the selected links in select-link mode and otherwise shows the more
 * menu. Exceptions are swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NavClickListener implements View.OnClickListener {

    final VCCalendar calendar;

    NavClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        try{
            if(calendar.selectLinkMode){
                //select link mode
                calendar.returnSelectedLinks();
            }else{
                calendar.showMoreMenu();
            }
        }catch(Exception e){

        }
    }
}
