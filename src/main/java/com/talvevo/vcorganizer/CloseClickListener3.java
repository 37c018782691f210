package com.talvevo.vcorganizer;

import android.view.View;

class CloseClickListener3 implements View.OnClickListener {
    final VCCalendar calendar;
    CloseClickListener3(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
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
