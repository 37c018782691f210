package com.talvevo.vcorganizer;

/**
 * On dismiss, the swipe detector is set to skip its next gesture. Touch state and visible hours
 * are reset even if that step throws.
 */
class DoubleTapListener implements GestureListener {

    final VCCalendar calendar;
    DoubleTapListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onDismiss() {
        try {
            calendar.swipeDetector.skipNext = true;
            Logger.log("setOnViewDoubleTap, set skip");
        } catch (Exception e1) {
        }
        calendar.zoomLayout.resetTouchState();
        calendar.updateVisibleHours();
    }
}
