/*
 * Gesture listener for an ExtendedGallery whose onFling returns false, leaving flings unconsumed;
 * other callbacks keep SimpleOnGestureListener defaults.
 */
package com.talvevo.vcorganizer;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GalleryFlingListener extends GestureDetector.SimpleOnGestureListener {
    final ExtendedGallery gallery;

    GalleryFlingListener(ExtendedGallery extendedGallery) {
        gallery = extendedGallery;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }
}
