package com.talvevo.vcorganizer;

/**
 * Told by ExtendedGallery how far a one-finger drag moved.
 */
public interface OnPanListener {
    void onScroll(float deltaX, float deltaY);
}
