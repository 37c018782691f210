package com.talvevo.vcorganizer;

/**
 * Reacts to zoom gestures reported by zoomLayout.
 */
class ZoomListener implements OnZoomListener {
    final VCCalendar calendar;
    ZoomListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onTouchEvent(boolean end, int numberTouch, float x, float y, boolean abort) {
        try {
            if (calendar.viewAdapter.getCurrentView() == null)
                return;
            // In day or week view, an aborted gesture applies the offset lastX-startX,
            // lastY-startY around the focus point.
            if (calendar.viewAdapter.monthPosition < 0 && abort) {
                calendar.viewAdapter.getCurrentView().applyZoom(calendar.zoomLayout.lastX - calendar.zoomLayout.startX, calendar.zoomLayout.lastY - calendar.zoomLayout.startY, calendar.zoomLayout.focusX, calendar.zoomLayout.focusY);
            }
            // In month view, a finished gesture refreshes, passing true only for a one-finger
            // touch.
            if (calendar.viewAdapter.monthPosition >= 0 && !abort) {
                Logger.log("onZoom finished");
                if (numberTouch == 1) {
                    calendar.refreshIfNeeded(true);
                } else {
                    calendar.refreshIfNeeded(false);
                }

            }
        } catch (Exception e) {
            Logger.log("Calendar onZoom Error:" + e.getMessage());
        }
    }
}
