/*
 * Handles the confirm dialog for ticking a task: on yes, the stored event is passed to the
 * calendar's checkboxClick together with its image view.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.ImageView;

class CalendarCheckTaskConfirmListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;
    final EventItem event;
    final ImageView imageView;
    final QuickActionPopup callback;
    CalendarCheckTaskConfirmListener(VCCalendar calendar, EventItem event, ImageView imageView, QuickActionPopup callback){
        this.calendar = calendar;
        this.event = event;
        this.imageView = imageView;
        this.callback = callback;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the positive button acts; negative, neutral or any other value leaves the event
        // unchanged.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                calendar.checkboxClick(event, imageView);
                // With no popup callback, no delayed refresh is scheduled.
                if(callback!=null) {
                    // Posted on the image view with a 500 ms delay, so the popup stays open half a
                    // second.
                    imageView.postDelayed(new RefreshRunnable(this), 500);
                }
                break;
        }

    }
}
