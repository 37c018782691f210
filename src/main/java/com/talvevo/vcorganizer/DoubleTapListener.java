package com.talvevo.vcorganizer;

/**
 * On a double tap, the gallery is set to skip its next gesture. Touch state and visible hours
 * are reset even if that step throws.
 */
class DoubleTapListener implements GestureListener {

    final VCCalendar calendar;
    DoubleTapListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onDoubleTap() {
        try {
            calendar.weekGallery.pending = true;
            Logger.log("setOnViewDoubleTap, set skip");
        } catch (Exception e1) {
        }
        calendar.weekGallery.unlock();
        calendar.applyHourRange();
    }
}
