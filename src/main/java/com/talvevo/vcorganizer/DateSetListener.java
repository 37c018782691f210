package com.talvevo.vcorganizer;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final VCCalendar calendar;

    DateSetListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Only dialogId 0 applies the picked date. month is zero-based, as Calendar.MONTH expects.
        if (calendar.dialogId == 0) {
            //reload page with date
            calendar.currentDate.set(Calendar.YEAR, year);
            calendar.currentDate.set(Calendar.MONTH, month);
            calendar.currentDate.set(Calendar.DATE, day);

            // The adapters are dropped and the week views released before switching to mode 0;
            // in month mode already, switchToMode would go to today, so the month is redrawn instead.
            calendar.diaryAdapter = null;
            if(calendar.weekAdapter !=null){
                calendar.weekAdapter.refreshLastTouchView();
            }
            calendar.weekAdapter = null;
            if(calendar.weekGallery != null){
                calendar.weekGallery.unlock();
            }

            if(calendar.calendarMode == 0){
                calendar.refresh();
            }else{
                calendar.switchToMode(0);
            }

        }


    }
}
