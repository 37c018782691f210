/*
 * Forwards a double tap on an ExtendedGallery to its gestureListener after setting the gallery's
 * pending flag. The other two double-tap callbacks return false and do not consume their events.
 */
package com.talvevo.vcorganizer;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GalleryDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    final ExtendedGallery gallery;

    GalleryDoubleTapListener(ExtendedGallery extendedGallery) {
        gallery = extendedGallery;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Logger.log("onDoubleTapEvent XXXXXXXXXXX");
        if (gallery.gestureListener != null) {
            gallery.pending = true;
            gallery.gestureListener.onDoubleTap();
        }
        // Returns true even when no gestureListener is set, so the double tap is consumed either
        // way.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }
}
