package com.talvevo.vcorganizer;

/**
 * Reacts to zoom gestures reported by the calendar's gallery.
 */
class ZoomListener implements OnZoomListener {
    final VCCalendar calendar;
    ZoomListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onTouchEvent(boolean end, int numberTouch, float x, float y, boolean abort) {
        try {
            if (calendar.weekAdapter.getLastTouchView() == null)
                return;
            // In day or week view, an aborted gesture applies the span change around the touch point.
            if (calendar.calendarMode != 0 && abort) {
                calendar.weekAdapter.getLastTouchView().zoomBy(calendar.weekGallery.lastSpanX - calendar.weekGallery.spanStartX, calendar.weekGallery.lastSpanY - calendar.weekGallery.spanStartY, calendar.weekGallery.downX, calendar.weekGallery.downY);
            }
            // In month view, a finished gesture refreshes, passing true only for a one-finger
            // touch.
            if (calendar.calendarMode == 0 && !abort) {
                Logger.log("onZoom finished");
                if (numberTouch == 1) {
                    calendar.requestRefresh(true);
                } else {
                    calendar.requestRefresh(false);
                }

            }
        } catch (Exception e) {
            Logger.log("Calendar onZoom Error:" + e.getMessage());
        }
    }
}
