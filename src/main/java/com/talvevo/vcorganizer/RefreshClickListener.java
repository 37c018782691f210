package com.talvevo.vcorganizer;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final VCCalendar calendar;

    RefreshClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {

        try{
            calendar.selectCategories();
        }catch(Exception e){

        }
    }
}
