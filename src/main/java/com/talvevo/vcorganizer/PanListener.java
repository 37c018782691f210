/*
 * Forwards each pan gesture to the day grid last touched, scrolling it by the same x and y deltas.
 */
package com.talvevo.vcorganizer;

class PanListener implements OnPanListener {
    final VCCalendar calendar;
    PanListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onScroll(float deltaX, float deltaY) {
        try {
            // Nothing scrolls until a grid has been touched. Errors, such as a missing adapter,
            // are logged.
            if (calendar.weekAdapter.getLastTouchView() == null)
                return;
            calendar.weekAdapter.getLastTouchView().scrollBy(deltaX, deltaY);
        } catch (Exception e) {
            Logger.log("Calendar onZoom Error:" + e.getMessage());
        }
    }
}
