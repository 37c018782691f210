/*
 * Hides the calendar's zoom bar and expand-button bar by setting each one that exists to GONE. The
 * zoom bar gets a 250 ms slide when calendarMode is 1 or 2, and the expand bar gets one when
 * calendarMode is 0. Otherwise the bars disappear without animation. Any exception is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

class VCCalendarHideViewsTask implements Runnable {
    final VCCalendar calendar;

    VCCalendarHideViewsTask(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void run() {
        try {
            if(calendar.zoomBar != null) {
                if((calendar.calendarMode == 1) || (calendar.calendarMode == 2)) {
                    // Shifts the view from its place to 100 pixels lower, with an accelerating
                    // curve.
                    TranslateAnimation animG = new TranslateAnimation(0f, 0f, 0f, 100f);
                    animG.setDuration(250);
                    animG.setInterpolator(new AccelerateInterpolator(1f));
                    calendar.zoomBar.setAnimation(animG);
                }

                calendar.zoomBar.setVisibility(View.GONE);
            }

            if(calendar.expandButtonBar != null) {
                if(calendar.calendarMode == 0) {
                    TranslateAnimation animG2 = new TranslateAnimation(0f, 0f, 0f, 100f);
                    animG2.setDuration(250);
                    animG2.setInterpolator(new AccelerateInterpolator(1f));
                    calendar.expandButtonBar.setAnimation(animG2);
                }

                calendar.expandButtonBar.setVisibility(View.GONE);
            }
        } catch(Exception e) {
        }
    }
}
