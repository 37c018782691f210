/*
 * Image-bind callback that passes each bound event and its image view to the calendar's
 * confirmCheckTask and reports the binding as handled.
 */
package com.talvevo.vcorganizer;

import android.widget.ImageView;

class RebuiltMonthEventCheckCallback implements OnImageBindListener {

    final VCCalendar calendar;

    RebuiltMonthEventCheckCallback(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public boolean onBindImage(EventItem event, ImageView imgView) {
        calendar.confirmCheckTask(event, imgView, null);
        return true;
    }
}
