package com.talvevo.vcorganizer;

/**
 * Told by ExtendedGallery about a two-finger pinch: its direction, start and current span, and
 * whether it ended.
 */
public interface OnZoomListener {
    void onTouchEvent(boolean horizontal, int direction, float startSpan, float currentSpan, boolean ended);
}
