/*
 * Image bind callback that passes the event and its image view to confirmCheckTask with a null
 * third argument. It returns true on every call that completes.
 */
package com.talvevo.vcorganizer;

import android.widget.ImageView;

class ThumbnailLoadCallback implements OnImageBindListener {

    final VCCalendar calendar;

    ThumbnailLoadCallback(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public boolean onBindImage(EventItem event, ImageView imgView) {
        calendar.confirmCheckTask(event, imgView, null);
        return true;
    }
}
